/*
 * When its broadcast arrives, re-arms the hourly periodic voicemail check, then starts one
 * background voicemail download straight away.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.vvm.utils.Log;

public class OnBootReceiver extends BroadcastReceiver {

    public OnBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("vvm_receiver", "OnBootReceiver");

        // Schedules the periodic voicemail check
        OnPeriodicCheckReceiver.Setup(context);

        // Uses the two-argument form, while the other receivers pass an extra true.
        VoicemailDownloadService.startDownloadService(
                context, "FOR_BACKGROUND");
    }
}
