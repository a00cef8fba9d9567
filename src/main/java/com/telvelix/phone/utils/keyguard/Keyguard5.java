package com.telvelix.phone.utils.keyguard;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keyguard handling for compatible SDK levels: the activity is shown over the lock screen.
 *
 */
public class Keyguard5 extends KeyguardWrapper {

	/**
	 * Nothing to lock here; the window flag set in initActivity is what lets the activity show
	 * over the lock screen.
	 */
	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public void initActivity(Activity activity) {
		// Only sets FLAG_SHOW_WHEN_LOCKED, so this shows over the lock screen without dismissing
		// it.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

}
