/*
 * Reacts to a broadcast carrying a data string. When that string contains com.telvelix, it reruns
 * the periodic-check setup and then starts the voicemail download service in background mode.
 */
package com.telvelix.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.OnPeriodicCheckReceiver;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.utils.Log;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getDataString();

        Log.i("fpvvm AppUpdate"," called with: " + packageName);

        // A null data string is skipped. Because matching uses contains, a string that holds the
        // text anywhere qualifies.
        if (packageName != null && packageName.contains("com.telvelix")) {
            Log.i("fpvvm AppUpdate", " starting setup");
            OnPeriodicCheckReceiver.Setup(context);
            VoicemailDownloadService.startDownloadService(context, "FOR_BACKGROUND", true);
            Log.i("fpvvm AppUpdate", " ending setup");
        }
    }
}
