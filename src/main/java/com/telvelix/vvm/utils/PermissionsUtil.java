package com.telvelix.vvm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telvelix.vvm.R;

import java.util.HashSet;
import java.util.Set;

public class PermissionsUtil {

    public final static String ACTION_VOICEMAIL_PERMISSIONS = "com.telvelix.vvm.VOICEMAIL_PERMISSIONS";

    /**
     * Checks permissions needed by the app.
     *
     * @param flipResult If true, inverts the result. Pass false to receive a set of all permissions
     *                   that ARE granted to the user.
     *                  Pass true to receive a set of all permissions that are NOT granted to the user.
     *                  If true and the method returns an empty set then all permissions were granted.
     * @return The set of the permissions that are (flipResult = false) or are not (flipResult = true) granted to the user.
     */
    public static Set<String> checkPermissions(Context context, boolean flipResult, String... permissions) {
        // An empty permissions array yields an empty set, which callers read as "all granted" when
        // flipResult is true.
        Set<String> deniedOrGranted = new HashSet<>(permissions.length);
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            boolean grant = permissionCheck == PackageManager.PERMISSION_GRANTED;
            // With flipResult the test is inverted, so the set then collects denied permissions
            // instead of granted ones.
            grant = flipResult ? !grant : grant;
            if (grant) {
                deniedOrGranted.add(permission);
            }
        }
        return deniedOrGranted;
    }

    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same fixed id as doCheckPermissionsNotificationProtocol, so it removes the
        // notification posted there.
        notificationManager.cancel(1133704324);
    }

    /**
     * Does nothing below Android O, where channels do not exist; on O and above, creating a
     * channel with an existing id is allowed.
     */
    public static void createNotificationChannel(Context context, String name, String description, String id, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Checks the permissions required by the application and, if any are missing,
     * posts an ongoing notification asking the user to grant them.
     *
     * @param permissions The permissions needed by the app.
     * @return The permissions that are not granted.
     */
    public static Set<String> doCheckPermissionsNotificationProtocol(Context context, String... permissions) {
        // The application context is used so the notification and pending intent do not hold on to
        // an activity.
        context = context.getApplicationContext();
        Set<String> result = checkPermissions(context, true, permissions);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once every permission is granted, any earlier prompt is cancelled, so calling this again
        // after a grant clears the notification.
        if (result.isEmpty()) {
            notificationManager.cancel(1133704324);
        } else {
            // Channel "3" is passed to the builder on every version; below O it is ignored.
            String channelId = "3";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "Configuration Notification Channel";
                String description = "Channel for configuration notifications";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                createNotificationChannel(context, name, description, channelId, importance);
            }

            String shortText = "Visual Voicemail cannot work without your action!";
            String contentTitle = context.getString(R.string.app_name);
            String longText = "Messages can't be downloaded without your action!\n" +
                    "Please tap to grant permissions to receive your messages. Tap this to begin.";
            Intent intent = new Intent(ACTION_VOICEMAIL_PERMISSIONS);

            // Ongoing and auto-cancel together: the user cannot swipe it away, but tapping it
            // removes it.
            Notification note = new NotificationCompat.Builder(context, channelId)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_launcher_vvm)
                    .setAutoCancel(true)
                    .setTicker(shortText)
                    .setContentTitle(contentTitle)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(longText))
                    .setContentInfo("Messages cannot be downloaded without your action! Tap this to begin")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(context,
                            0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build(); ///Android O requires a notification channel.

            // Posting with the same fixed id replaces an earlier prompt instead of adding a second
            // one.
            notificationManager.notify(1133704324, note);
        }
        return result;
    }

    /**
     * True only when no requested permission is denied; an empty list counts as true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        Set<String> result = checkPermissions(context, true, permissions);
        return result.isEmpty();
    }
}
