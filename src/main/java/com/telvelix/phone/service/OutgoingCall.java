package com.telvelix.phone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

/**
 * Receives the system's NEW_OUTGOING_CALL broadcast: a call dialled on the phone is taken over by the
 * app (OutgoingCallManager decides how it is made) and the carrier call is cancelled. The number in
 * ignoreNext, which the app itself hands to the carrier (premium voice), goes through once.
 * Emergency numbers always go through, and so does everything before the app is set up.
 */
public class OutgoingCall extends BroadcastReceiver {
    public static String ignoreNext = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) return;
        // Another receiver earlier in the ordered broadcast may have rewritten the number, so its
        // result data comes first. The original extra is used only when none has been set.
        String number = getResultData();
        if (number == null) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        if (TextUtils.isEmpty(number)) return;

        String dialled = PhoneNumberUtils.stripSeparators(number);
        // Numbers are compared without separators, so "555-0100" matches "5550100". ignoreNext is
        // cleared on a match, so only the next call to that number reaches the carrier.
        if (!TextUtils.isEmpty(ignoreNext) && dialled.equals(PhoneNumberUtils.stripSeparators(ignoreNext))) {
            Log.i("OutgoingCall: letting " + number + " through to the carrier");
            ignoreNext = "";
            return;
        }
        if (PhoneNumberUtils.isEmergencyNumber(dialled)) {
            Log.i("OutgoingCall: emergency number, the carrier places it");
            return;
        }
        // Every early return leaves the result data untouched, so the carrier places the call.
        if (DataStore.get(DataStore.Key.REGISTRATION_STATE) != RegistrationState.SETUP_COMPLETE) {
            Log.i("OutgoingCall: app not set up, the carrier places the call");
            return;
        }

        Log.i("OutgoingCall: taking over the call to " + number);
        // A null result cancels the carrier call. The app places it instead.
        setResultData(null);
        ServiceConnectionManager.callStartedInApp = false;
        OutgoingCallManager.startCall(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dialled, null)));
    }
}
