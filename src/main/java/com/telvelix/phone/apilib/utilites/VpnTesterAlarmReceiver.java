/*
 * A WakefulBroadcastReceiver subclass whose onReceive does nothing with the context or intent it
 * receives.
 */
package com.telvelix.phone.apilib.utilites;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class VpnTesterAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
