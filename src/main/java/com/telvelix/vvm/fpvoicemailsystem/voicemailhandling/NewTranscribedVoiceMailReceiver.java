/*
 * Broadcast receiver for transcribed-voicemail events that only writes a debug log line and starts
 * no other work.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.vvm.utils.Log;

public class NewTranscribedVoiceMailReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("vvm_services", "NOT starting transcription");
    }
}
