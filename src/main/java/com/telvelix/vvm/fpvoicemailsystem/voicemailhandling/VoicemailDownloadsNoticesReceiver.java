/*
 * Receives a broadcast carrying a system DownloadManager id and queries the system download
 * service for that single entry.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VoicemailDownloadsNoticesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // When the extra is absent, getLong returns 0, so the query then filters on id 0.
        long dFileId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        DownloadManager.Query downloadClause = new DownloadManager.Query().setFilterById(dFileId);
        downloader.query(downloadClause);
        new DownloadManager.Query();
    }
}
