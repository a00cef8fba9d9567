/*
 * Chooses a concrete keyguard by whether Compatibility.isCompatible(5) holds: Keyguard5 if so,
 * Keyguard3 otherwise. It calls initActivity on the given activity before returning, so callers
 * always receive an instance already applied to that activity.
 */
package com.telvelix.phone.utils.keyguard;

import android.app.Activity;

import com.telvelix.phone.utils.Compatibility;

/**
 * Wrapper used to unlock/lock screen blocker depending on sdk level
 *
 */
public abstract class KeyguardWrapper {

	public abstract void lock();
	public abstract void unlock();
	public abstract void initActivity(Activity activity);

	public static KeyguardWrapper getKeyguardManager(Activity activity){
		KeyguardWrapper keyguard;
		if (Compatibility.isCompatible(5)){
			keyguard = new Keyguard5();
		}else{
			keyguard = new Keyguard3();
		}
		keyguard.initActivity(activity);
		return keyguard;
	}
}
