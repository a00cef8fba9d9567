/*
 * Starts message-waiting indicator monitoring on the first broadcast this receiver gets, whatever
 * that broadcast carries.
 */
package com.telvelix.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The first broadcast registers a single listener for the message-waiting indicator; later
 * broadcasts reuse it.
 */
public class PhoneStateReceiver  extends BroadcastReceiver {
    /**
     * Static because the system may create a new receiver object for each broadcast; the field
     * lasts only as long as the process.
     */
    private static MyPhoneStateListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (phoneListener != null) {
            return;
        }
        // The application context keeps the long-lived listener from holding on to the receiver's
        // short-lived context.
        phoneListener                             = new MyPhoneStateListener(context.getApplicationContext());
        TelephonyManager tManager                 = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(phoneListener, PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
    }
}
