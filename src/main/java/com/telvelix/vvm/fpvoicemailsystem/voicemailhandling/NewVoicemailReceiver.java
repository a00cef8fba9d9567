/*
 * Handles a new-voicemail broadcast by logging each extra as "key -> value". It then starts the
 * voicemail download service in "FOR_BACKGROUND" mode, passing true as the third argument.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvelix.vvm.utils.Log;

import java.util.Set;

public class NewVoicemailReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("vvm_receive", "got broadcast for NewVoicemailReceiver");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object dataObject = extras.get(key);
                // A null value is logged as the text null rather than having toString called on
                // it.
                Log.d("new_voicemail_receiver",
                        String.format("%s -> %s", key, dataObject != null ? dataObject.toString() : null));
            }
        }

        VoicemailDownloadService.startDownloadService(
                context, "FOR_BACKGROUND", true);
    }
}
