package com.telvelix.phone.utils.keyguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keyguard handling for SDK levels before 5: the lock screen is switched off and on again through a
 * keyguard lock.
 */
public class Keyguard3 extends KeyguardWrapper {

	/**
	 * Null until initActivity runs, so lock and unlock do nothing before then.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void lock() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	@Override
	public void unlock() {
		if (keyguardLock != null) {
			keyguardLock.disableKeyguard();
		}
	}

	@Override
	public void initActivity(Activity activity) {
		KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// Each call replaces the previous lock object with a new one.
		keyguardLock = keyguardManager.newKeyguardLock("com.telvelix.phone.incall");
	}

}
