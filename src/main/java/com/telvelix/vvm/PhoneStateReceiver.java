package com.telvelix.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Each broadcast registers a new listener for the message-waiting indicator; earlier listeners are
 * never removed here.
 */
public class PhoneStateReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyPhoneStateListener phoneListener        = new MyPhoneStateListener(context);
        TelephonyManager tManager                 = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(phoneListener, PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
    }
}
