/*
 * Broadcast receiver whose callback does nothing with any intent it receives.
 */
package com.telvelix.phone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    public SmsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
