/*
 * On resume, launches the voicemail app's launch intent in a new task, then finishes whatever the
 * outcome.
 */
package com.telvelix.phone.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telvelix.phone.R;

public class CommunicationServiceDeleteHelperActivityTwo extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			/* Launches the voicemail app */
			final PackageManager packageManager = this.getPackageManager();
			// Returns null when the package is not installed; the resulting exception is caught
			// and printed so finish still runs.
			Intent newActivity = packageManager.getLaunchIntentForPackage("com.telvelix.vvm");
			newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							 Intent.FLAG_ACTIVITY_SINGLE_TOP |
							 Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(newActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.finish();
	}
}
