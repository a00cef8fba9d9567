/*
 * Handles the cancel button of a notification. It reports a "notification_cancel" click with the
 * ciid extra to Firebase tracking, removes the notification whose id came in notificationId (0
 * when absent), and broadcasts ACTION_CLOSE_SYSTEM_DIALOGS; it opens no activity.
 */
package com.telvelix.phone.modules.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvelix.phone.utils.tracking.FirebaseTracking;

public class CancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);

        //firebase tracking
        String ciid = intent.getStringExtra("ciid");

        Bundle params = new Bundle();
        params.putString("ciid",ciid);

        FirebaseTracking.reportButtonClick(context, "notification_cancel", params);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Failures while cancelling, including a null manager, are only printed, so the closing
        // broadcast below still goes out.
        try {
            manager.cancel(notificationId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
