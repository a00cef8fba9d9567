/*
 * Subclasses the support library WakefulBroadcastReceiver; onReceive starts no service, so no wake
 * lock is held.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class VpnTesterAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Receiving the alarm does nothing.
    }
}
