package com.telvelix.phone.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores each SMS/MMS that arrives by push (FcmListenerService / GCMIntentService broadcast
 * RECEIVED_PUSH_NOTIFICATION) in the messages table, the way the cloud sync stores incoming
 * messages, and updates the home-screen widget's unread counter.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!FcmListenerService.RECEIVED_PUSH_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        // goAsync keeps the broadcast alive past onReceive. finish() sits in the finally block so
        // that it runs on every path, including failures.
        final PendingResult result = goAsync();
        final Context appContext = context.getApplicationContext();
        // MessageDBHelper may wait for the account info, so the work is done off the main thread.
        new Thread(() -> {
            try {
                store(appContext, intent);
            } catch (Exception e) {
                Log.e("PushMessageReceiver", "could not store pushed message", e);
            } finally {
                result.finish();
            }
        }, "push-message-store").start();
    }

    static void store(Context context, Intent intent) {
        String callerId = intent.getStringExtra("caller_id");
        // Without a caller id, nothing is stored and the widget counter is not updated.
        if (TextUtils.isEmpty(callerId)) {
            Log.w("PushMessageReceiver", "pushed message without caller id, not stored");
            return;
        }
        SmsMessage sms = new SmsMessage();
        sms.id = intent.getStringExtra("id");
        sms.body = intent.getStringExtra("body");
        sms.from = callerId;
        sms.groupId = intent.getStringExtra("group_id");
        sms.mediaFileUrl = intent.getStringExtra("media");
        sms.read = false;
        sms.date = new Date(timeStamp(intent.getStringExtra("time_stamp")));

        // The push carries the other parties of a group as "A, B, Sender" (own number left out).
        // The stored form is the server's list of recipients (the other ones, then the own number),
        // from which the group path leaves out the own number and appends the sender.
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        // SipMessage.SELF is used when there is no account info or it has no phone number.
        String self = accountInfo != null && accountInfo.getPhoneNumber() != null ? accountInfo.getPhoneNumber() : SipMessage.SELF;
        List<String> recipients = new ArrayList<>();
        String csl = intent.getStringExtra("recipients");
        if (!TextUtils.isEmpty(csl)) {
            String[] parties = csl.split(",");
            // The loop stops before the last entry, because that entry is the sender. Blank
            // entries are skipped. "A, B, Sender" gives [A, B, self]; a single "Sender" gives just
            // [self].
            for (int i = 0; i < parties.length - 1; i++) {
                if (!parties[i].trim().isEmpty()) {
                    recipients.add(parties[i].trim());
                }
            }
        }
        recipients.add(self);
        sms.recipients = recipients;

        MessageDBHelper.insertIncomingMessage(context, sms, true);
        updateWidgetCounter(context);
    }

    /** The push time stamp in milliseconds (seconds are accepted too); now when absent. */
    static long timeStamp(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                long t = Long.parseLong(value.trim());
                // Values below 100000000000 are taken as seconds, so 1500000000 becomes
                // 1500000000000 ms. Larger values are kept as milliseconds.
                return t < 100000000000L ? t * 1000 : t;
            } catch (NumberFormatException ignored) {
            }
        }
        // An absent or unparseable value gives the current time.
        return System.currentTimeMillis();
    }

    /** Sets the widget counter to the number of unread messages and redraws the widgets. */
    public static void updateWidgetCounter(Context context) {
        int unread = 0;
        // Counts every row with read=0, not just pushed ones. A null cursor leaves the stored
        // counter at 0.
        Cursor c = context.getContentResolver().query(SipMessage.MESSAGE_URI, new String[]{"COUNT(*)"},
                "read=0", null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                unread = c.getInt(0);
            }
            c.close();
        }
        DataStore.put(DataStore.Key.WIDGET_COUNTER, unread);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MessagingAppWidgetProvider.class));
        // The update is broadcast only when at least one widget is placed.
        if (ids != null && ids.length > 0) {
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(context, MessagingAppWidgetProvider.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(update);
        }
    }
}
