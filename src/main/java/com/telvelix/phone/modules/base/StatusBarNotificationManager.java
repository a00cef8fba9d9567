package com.telvelix.phone.modules.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telvelix.phone.EnhancedNotification;
import com.telvelix.phone.MarketingNotification;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

/**
 * Posts and cancels the app's status bar notifications: setup progress, calls, missed calls,
 * SMS/MMS, voicemail, enhanced and marketing notifications. The app-type specific managers
 * (StatusBarNotificationManagerFactory) extend it.
 */
public class StatusBarNotificationManager {

    /**
     * Each kind of notification has a single slot. Posting again with the same id replaces the
     * earlier notification of that kind.
     */
    public static final int CONFIG_NOTIF_ID = 1;
    public static final int CALL_NOTIF_ID = 2;
    public static final int MESSAGE_NOTIF_ID = 3;
    public static final int MISSED_CALL_NOTIF_ID = 4;
    public static final int VOICEMAIL_NOTIF_ID = 5;
    public static final int NUMBER_CHANGE_NOTIF_ID = 6;
    public static final int ENHANCED_NOTIF_ID = 7;
    public static final int MARKETING_NOTIF_ID = 8;

    public static final String MESSAGES_CHANNEL_ID = "messages";
    public static final String VOICEMAIL_CHANNEL_ID = "4";
    public static final String SETUP_CHANNEL_ID = "setup";
    public static final String MISSED_CALLS_CHANNEL_ID = "missed_calls";
    public static final String ENHANCED_CHANNEL_ID = "ENHANCED_NOTIFICATIONS_1";

    /**
     * Static and shared. Every constructor call replaces both fields, and the static helpers use
     * whichever context was set last.
     */
    public static Context context;
    public static NotificationManager notificationManager;
    public static String fromNumber = "";
    public static String toNumber = "";

    /** Group id (or number) of the conversation on screen: its new messages are not notified. */
    private static String viewingMessageFrom = null;

    public StatusBarNotificationManager(Context ctx) {
        // Uses the application context so the static field does not keep an activity alive.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Context getContext() {
        return context;
    }

    /** The device contact's display name for the number, or null when no contact matches. */
    public static String getContactName(Context ctx, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        ContentResolver cr = ctx.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable t) {
            Log.w("StatusBarNotificationManager", "contact lookup failed: " + t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void createNotificationChannel(Context ctx, String name, String description, String id, int importance) {
        // Channels exist only from Android O; older versions skip this. Creating an existing
        // channel id again can rename it but does not raise its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    public void onServiceCreate() {
        createNotificationChannel(context, context.getString(R.string.messages_channel_name),
                context.getString(R.string.messages_channel_description), MESSAGES_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * FLAG_IMMUTABLE sets the mutability that Android 12 and later require. With
     * FLAG_UPDATE_CURRENT, a PendingIntent that has the same intent and request code gets its
     * extras replaced.
     */
    private static PendingIntent activityIntent(Intent intent, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent broadcastIntent(Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder builder(String channelId, String channelName, int importance) {
        // Runs on every post, so the channel exists before the notification references it. The
        // name is also used as the description.
        createNotificationChannel(context, channelName, channelName, channelId, importance);
        return new NotificationCompat.Builder(context, channelId).setWhen(System.currentTimeMillis());
    }

    // ---- calls ----

    public void showNotificationForCall(org.linphone.core.Call call) {
        NotificationCompat.Builder b = builder(context.getString(R.string.call_channel_id),
                context.getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_HIGH);
        b.setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle(context.getString(R.string.ongoing_call))
                .setOngoing(true)
                .setAutoCancel(false);
        notificationManager.notify(CALL_NOTIF_ID, b.build());
    }

    public void cancelCalls(Activity act, Context ctx) {
        notificationManager.cancel(CALL_NOTIF_ID);
    }

    public void showNotificationForMissedCall() {
        NotificationCompat.Builder b = builder(MISSED_CALLS_CHANNEL_ID,
                context.getString(R.string.missed_call), NotificationManager.IMPORTANCE_DEFAULT);
        Intent home = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH").setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        b.setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setContentTitle(context.getString(R.string.missed_call))
                .setContentText(TextUtils.isEmpty(fromNumber) ? null : fromNumber)
                .setContentIntent(activityIntent(home, MISSED_CALL_NOTIF_ID))
                .setAutoCancel(true);
        notificationManager.notify(MISSED_CALL_NOTIF_ID, b.build());
    }

    // ---- messages ----

    public void setViewingMessageFrom(String groupIdOrNumber) {
        viewingMessageFrom = groupIdOrNumber;
    }

    private boolean isViewing(SipMessage msg) {
        // Matches either the group id or the sender, so both group and one-to-one screens suppress
        // their own messages.
        return viewingMessageFrom != null
                && (viewingMessageFrom.equals(msg.getGroupId()) || viewingMessageFrom.equals(msg.getFrom()));
    }

    private void showMessage(SipMessage msg, String text, int notifId) {
        if (isViewing(msg)) {
            Log.i("StatusBarNotificationManager", "conversation is on screen, no notification");
            return;
        }
        String number = msg.getFrom();
        String title = getContactName(context, number);
        // Without a matching contact, the title is the number formatted for the current country.
        if (title == null) {
            title = PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry());
        }
        Bundle args = MessageFragment.createBundleForFromContact(number, msg.getFullFrom(), null, msg.getGroupId());
        Intent open = new Intent(context, MessageActivity.class).putExtras(args)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder b = builder(MESSAGES_CHANNEL_ID,
                context.getString(R.string.messages_channel_name), NotificationManager.IMPORTANCE_HIGH);
        b.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(activityIntent(open, notifId))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        notificationManager.notify(notifId, b.build());
    }

    public void showNotificationForMessage(SipMessage msg) {
        showMessage(msg, msg.getBody(), MESSAGE_NOTIF_ID);
    }

    public void showNotificationForMMS(SipMessage msg) {
        String text = TextUtils.isEmpty(msg.getBody()) ? context.getString(R.string.mms_received) : msg.getBody();
        showMessage(msg, text, MESSAGE_NOTIF_ID);
    }

    public void showNotificationForNumberChangeForUnreal(SipMessage msg) {
        showMessage(msg, msg.getBody(), NUMBER_CHANGE_NOTIF_ID);
    }

    public void cancelMessages() {
        notificationManager.cancel(MESSAGE_NOTIF_ID);
        notificationManager.cancel(NUMBER_CHANGE_NOTIF_ID);
    }

    // ---- voicemail ----

    public void showNotificationForVoiceMail(String callerId) {
        NotificationCompat.Builder b = builder(VOICEMAIL_CHANNEL_ID,
                context.getString(R.string.new_voicemail), NotificationManager.IMPORTANCE_HIGH);
        // Opens the separate voicemail app when it is installed, and otherwise the app's home
        // splash.
        Intent vvm = context.getPackageManager().getLaunchIntentForPackage("com.telvelix.vvm");
        if (vvm == null) {
            vvm = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH").setPackage(context.getPackageName());
        }
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // task.
        vvm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        b.setSmallIcon(android.R.drawable.stat_notify_voicemail)
                .setContentTitle(context.getString(R.string.new_voicemail))
                .setContentText(callerId)
                .setContentIntent(activityIntent(vvm, VOICEMAIL_NOTIF_ID))
                .setAutoCancel(true);
        notificationManager.notify(VOICEMAIL_NOTIF_ID, b.build());
    }

    public void cancelVoicemails() {
        notificationManager.cancel(VOICEMAIL_NOTIF_ID);
    }

    // ---- setup ----

    public void showNotificationForConfig(String title, String text, int icon) {
        showNotificationForConfigWithLink(title, text, icon, null);
    }

    public void showNotificationForConfigWithLink(String title, String text, int icon, PendingIntent link) {
        NotificationCompat.Builder b = builder(SETUP_CHANNEL_ID,
                context.getString(R.string.setup_channel_name), NotificationManager.IMPORTANCE_LOW);
        b.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(link != null);
        if (link != null) {
            b.setContentIntent(link);
        }
        notificationManager.notify(CONFIG_NOTIF_ID, b.build());
    }

    // ---- enhanced / marketing ----

    private PendingIntent receiverIntent(Class<?> receiver, int notifId, String ciid, String pageToOpen, int requestCode) {
        Intent i = new Intent(context, receiver)
                .putExtra("notificationId", notifId)
                .putExtra("ciid", ciid)
                .putExtra("pageToOpen", pageToOpen);
        return broadcastIntent(i, requestCode);
    }

    public void showNotificationForEnhancedNotification(EnhancedNotification notif, Boolean foreground, boolean isScreenOn) {
        // The channel takes the notification's title as its name when it is first created.
        NotificationCompat.Builder b = builder(ENHANCED_CHANNEL_ID, notif.getTitle(), NotificationManager.IMPORTANCE_HIGH);
        // The collapsed text prefers the short description, and the expanded style always shows
        // the full one.
        String text = TextUtils.isEmpty(notif.getShortDescription()) ? notif.getDescription() : notif.getShortDescription();
        b.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(notif.getTitle())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notif.getDescription()))
                .setContentIntent(receiverIntent(NotificationTapReceiver.class, ENHANCED_NOTIF_ID, null, notif.getAcceptButtonUrl(), 10))
                .setPriority(Boolean.TRUE.equals(foreground) || !isScreenOn ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(notif.getAcceptButtonLabel())) {
            b.addAction(0, notif.getAcceptButtonLabel(),
                    receiverIntent(AcceptNotificationReceiver.class, ENHANCED_NOTIF_ID, null, notif.getAcceptButtonUrl(), 11));
        }
        if (!TextUtils.isEmpty(notif.getCancelButtonLabel())) {
            b.addAction(0, notif.getCancelButtonLabel(),
                    receiverIntent(CancelNotificationReceiver.class, ENHANCED_NOTIF_ID, null, null, 12));
        }
        notificationManager.notify(ENHANCED_NOTIF_ID, b.build());
    }

    public void showNotificationForMarketingNotification(MarketingNotification notif) {
        NotificationCompat.Builder b = builder(ENHANCED_CHANNEL_ID, notif.getTitle(), NotificationManager.IMPORTANCE_HIGH);
        b.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(notif.getTitle())
                .setContentText(notif.getDescription())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notif.getDescription()))
                .setContentIntent(receiverIntent(NotificationTapReceiver.class, MARKETING_NOTIF_ID, notif.getCiid(), notif.getAcceptButtonUrl(), 20))
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(notif.getAcceptButtonLabel())) {
            b.addAction(0, notif.getAcceptButtonLabel(),
                    receiverIntent(AcceptNotificationReceiver.class, MARKETING_NOTIF_ID, notif.getCiid(), notif.getAcceptButtonUrl(), 21));
        }
        if (!TextUtils.isEmpty(notif.getCancelButtonLabel())) {
            b.addAction(0, notif.getCancelButtonLabel(),
                    receiverIntent(CancelNotificationReceiver.class, MARKETING_NOTIF_ID, notif.getCiid(), null, 22));
        }
        notificationManager.notify(MARKETING_NOTIF_ID, b.build());
    }

    public void clearNotifications() {
        // Cancels every notification of the app, including the ongoing call.
        notificationManager.cancelAll();
    }
}
