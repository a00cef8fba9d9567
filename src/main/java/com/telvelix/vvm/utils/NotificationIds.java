/*
 * Posts one summary notification for new voicemail, skipped while the static app-open flag is set,
 * and keeps a set of notification ids in shared preferences whose size becomes the count in the
 * text and on the launcher badge. showNotification reads the count of "new" messages from
 * MessageDB and the stored set through fetchIds, then formats the text, applies the badge, ensures
 * channel "4" on Android O and later, and posts under the fixed NOTIFICATION_ID. clearNotification
 * cancels that same id, empties the stored set through clearIds and commitIds, and removes the
 * badge. The icon and the app-open flag are static, so every instance shares them.
 */
package com.telvelix.vvm.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.telvelix.vvm.R;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

// This class keeps track of when the app is being used so we don't show push notifications.
// It also keeps track of the number of push notifications that have not been viewed or cleared
// so we can display the number to the user.
public class NotificationIds {

    /**
     * Action set on the notification's content intent; the intent names no component, so a tap
     * opens whichever activity declares this action.
     */
    public static String ACTION_VOICEMAIL_NOTIFICATION_OPEN = "com.telvelix.vvm.NOTIFICATION";
    public static String EXTRAS_VOICEMAIL_NOTIFICATION = "from_vvm_noti";

    /**
     * Checked first in showNotification; while it is true nothing is posted and the badge is left
     * as it is.
     */
    public static boolean sAppIsOpen = false;
    public static boolean getAppIsOpen() { return sAppIsOpen; }
    public static void setAppIsOpen(boolean appIsOpen) { sAppIsOpen = appIsOpen; }

    /**
     * One id for every post, so each showNotification replaces the previous notification instead
     * of stacking, and one cancel removes it.
     */
    public static final int NOTIFICATION_ID = 0;

    /**
     * Used as the small icon; being static, a setNotificationIcon call affects every later
     * notification from any instance.
     */
    @DrawableRes
    public static int sNotificationIconId = R.drawable.ic_launcher_vvm;

    @DrawableRes
    public static int getNotificationIcon() {
        return sNotificationIconId;
    }

    public static void setNotificationIcon(@DrawableRes int iconId) {
        sNotificationIconId = iconId;
    }

    public NotificationIds() {
    }

    public void clearIds(Context context) {
        commitIds(context, new HashSet<>());
    }

    /**
     * Cancels the notification, empties the stored id set and removes the badge, so the next
     * showNotification counts from zero.
     */
    public void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        clearIds(context);

        ShortcutBadger.removeCount(context);
    }

    /**
     * Replaces the whole set under key "noti_ids" in the "fpvvm" preferences; fetchIds must use
     * the same file and key.
     */
    public void commitIds(final Context context, final Set<String> ids) {
        // Commit synchronously to prevent concurrency issues.
        SharedPreferences sp = context.getSharedPreferences("fpvvm", Activity.MODE_PRIVATE);
        sp.edit().putStringSet("noti_ids", ids).commit();
    }

    /**
     * Returns an empty set when nothing is stored; the returned set should not be edited in place,
     * so changes go through commitIds.
     */
    public Set<String> fetchIds(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("fpvvm", Activity.MODE_PRIVATE);
        return sp.getStringSet("noti_ids", new HashSet<String>());
    }

    public void showNotification(final Context incomingContext) {

        // Don't show any notifications if the user is currently in our app.
        if (getAppIsOpen()) return;

        // Switches to the application context so MessageDB and the system services are not tied to
        // the caller's component.
        Context context = incomingContext.getApplicationContext();
        MessageDB messageDB = new MessageDB(context);
        Integer totalMessages = messageDB.getMessageCount("new");
        messageDB.getMessagesOfType("new");
        messageDB.close();

        int notificationCount = fetchIds(context).size();

        final Bitmap[] thumbnail = {null};

        VoiceMail.InfoAssistant assistant = new VoiceMail.InfoAssistant() {
            @Override
            public void shortDate(String date) {

            }

            @Override
            public void fullDate(String date, String time, String weekDay) {

            }

            @Override
            public void duration(int duration, String formattedDuration) {

            }

            @Override
            public void messageType(String type) {

            }

            @Override
            public void hasThumbnail(Uri thumbnail_uri) {
                if (thumbnail_uri == null) {
                    thumbnail[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default);
                } else {
                    try {
                        thumbnail[0] = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(thumbnail_uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void hasName(String name) {

            }

            @Override
            public void hasNumber(String number, String formattedNumber) {


            }

            @Override
            public void hasTranscription(String transcription) {

            }

            @Override
            public void noContact(String phoneNumber) {

            }

            @Override
            public void contactUri(Uri contactUri) {

            }

            @Override
            public void workData(Object data) {

            }

            @Override
            public void confidenceScore(boolean hasScore, float confidence, int confidenceInt) {

            }
        };

        String unreadMsg;

        // With new messages both numbers are shown, e.g. 2 stored ids and 5 new messages format
        // voicemail_noti_new_unread with 2 and 5; with none, only the id count goes into
        // voicemail_noti_new.
        if (totalMessages > 0) {
            unreadMsg = String.format(Locale.getDefault(), context.getString(R.string.voicemail_noti_new_unread), notificationCount, totalMessages);
        } else {
            unreadMsg = String.format(Locale.getDefault(), context.getString(R.string.voicemail_noti_new), notificationCount);
        }

        Log.d("vvm_noti", unreadMsg);

        String contentTitle = context.getResources().getString(R.string.app_name);

        ShortcutBadger.applyCount(context, notificationCount);

        PackageManager packageManager = context.getPackageManager();

        NotificationCompat.Builder mBuilder;
        // Below Android O we don't need to worry about channels so long as we use the proper constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the setChannelId call below; creating a channel that already exists keeps
            // its importance, so repeating this on every post is harmless.
            String myChannelId = "4";
            CharSequence name = "Voicemail Notification Channel";
            String description = "Notification Channel for TelveLix Voicemails";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(myChannelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(context, myChannelId);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        Log.d("vvm-nofi package name", context.getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setAction(ACTION_VOICEMAIL_NOTIFICATION_OPEN);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // intent and issues a new one; FLAG_IMMUTABLE stops receivers from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification when tapped, but the stored id set stays until
        // clearIds or clearNotification runs.
        mBuilder.setContentTitle(contentTitle)
                .setContentText(unreadMsg)
                .setTicker(unreadMsg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(thumbnail[0])
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId("4");

        Notification note = mBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id replaces any notification already shown.
        notificationManager.notify(NOTIFICATION_ID, note);

        Log.d("vvm_noti", "notification finished");
    }
}
