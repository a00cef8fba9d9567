/*
 * Runs on each resume with a transparent layout. It resets the stored voicemail count in the
 * FilterSettings preferences to "0", cancels voicemail notifications, starts the second helper
 * activity and finishes itself.
 */
package com.telvelix.phone.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;

public class CommunicationServiceDeleteHelperActivity extends Activity {
	
	private final static String NUMBER_OF_VOICEMAILS = "NUMBER_OF_VOICEMAILS";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//delete filter notification resource
		SharedPreferences settings = getSharedPreferences("FilterSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NUMBER_OF_VOICEMAILS, "0");
		// commit writes synchronously, so the zeroed count is stored before the notifications are
		// cancelled.
		editor.commit();
		
		StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, this);
		statusBarNotificationManager.cancelVoicemails();
		// Finishing right after this start leaves no visible screen from this activity.
		Intent intent = new Intent(this, CommunicationServiceDeleteHelperActivityTwo.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		
		this.finish();
	}

}
