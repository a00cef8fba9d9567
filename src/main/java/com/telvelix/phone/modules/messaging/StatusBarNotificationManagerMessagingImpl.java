/*
 * Extends the base status bar notification manager to post an ongoing-call notification and to
 * meter calls for data credit. When the notification is shown, it stamps the start time, stores
 * the from and to numbers in the base class's static fields, and starts a one-second timer that
 * counts seconds spent off Wi-Fi. cancelCalls removes the notification and stops the timer. If
 * more than 10 such seconds were counted and both numbers are set, it sends a data-call credit
 * request and resets the counters. All metering state is static and shared across instances, so a
 * credit needs showNotificationForCall to have run before cancelCalls.
 */
package com.telvelix.phone.modules.messaging;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.requests.DataCallCreditRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class StatusBarNotificationManagerMessagingImpl extends StatusBarNotificationManager{

    /**
     * Static so that cancelCalls on any instance, and cancelTimer, can stop the timer started by
     * showNotificationForCall.
     */
    public static Timer phoneCallMonitoringTimer;
    /**
     * Obtained once, when the class is first loaded.
     */
    public static TelveLix mAcl = TelveLixApiService.instance.getService();
    /**
     * Written by the timer thread on each tick, and read and reset by cancelCalls and
     * showNotificationForCall.
     */
    public static int secondsToCredit = 0;

    /**
     * -1 means no call is being metered. It is set to the current millis when the notification is
     * posted and reset to -1 after a credit request is sent.
     */
    public static long callStartTimeStamp = -1;

    public StatusBarNotificationManagerMessagingImpl(Context context){
        super(context);
    }

    /**
     * Nulling the field lets the null checks elsewhere tell that no timer runs, so calling this
     * twice is harmless.
     */
    public static void cancelTimer() {
        if (phoneCallMonitoringTimer != null) {
            phoneCallMonitoringTimer.cancel();
            phoneCallMonitoringTimer = null;
        }
    }
    @Override
    public void cancelCalls(final Activity act, final Context context) {
        // CALL_NOTIF_ID is the id the ongoing-call notification is posted under in showNotificationForCall.
        StatusBarNotificationManager.notificationManager.cancel(StatusBarNotificationManager.CALL_NOTIF_ID);

        // On Q and later, the FcmListenerService instance leaves the foreground; false keeps its
        // notification. Any exception, such as a null instance, is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                FcmListenerService.instance.stopForeground(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The timer stops before the check, so secondsToCredit no longer changes while it is read.
        if (phoneCallMonitoringTimer != null) {
            phoneCallMonitoringTimer.cancel();
            phoneCallMonitoringTimer = null;
        }
        Log.i("-- callStartTimeStamp: " + callStartTimeStamp);
        Log.i("-- secondsToCredit: " + secondsToCredit);
        // A credit needs all four conditions: a started call, at least 11 counted seconds (exactly
        // 10 is not enough), and non-empty from and to numbers. For example, 12 seconds off Wi-Fi
        // qualifies. When the check fails, the timestamp and counter keep their values until the
        // next notification resets them.
        if(callStartTimeStamp > 0 && secondsToCredit > 10 && (!StatusBarNotificationManager.fromNumber.equals("")) && (!StatusBarNotificationManager.toNumber.equals(""))){

            Log.i("-- send the data to server ");

            // The UI-formatted numbers are reformatted for SIP with the current country. The int
            // seconds pass through a String to become a long, so 12 becomes 12L.
            DataCallCreditRequest request = new DataCallCreditRequest(
                    PhoneNumberFormatter.formatForSip(StatusBarNotificationManager.fromNumber, CallsUtils.getCountry()),
                    PhoneNumberFormatter.formatForSip(StatusBarNotificationManager.toNumber, CallsUtils.getCountry()),
                    Long.parseLong(secondsToCredit + ""));

            // The activity is preferred when present; otherwise the plain context supplies token
            // storage and the listener.
            SharedPreferencesAuthTokenStorage shared = new SharedPreferencesAuthTokenStorage(act != null ? act : context);

            // The request runs asynchronously, so its callbacks fire after the reset below has
            // already run.
            Call<Void> dataCallCheck = mAcl.dataCallCredit(shared.getAccessToken(), request.getFrom(), request.getTo(), request.getTime());
            dataCallCheck.enqueue(new BaseRequestListener<Void>(act != null ? act : context) {
                @Override
                public void onFailure(@NotNull Call<Void> call, Throwable t) {
                    // Failure and success both enqueue DataCounter work with the app context and
                    // finish act when it is given; only the tag string differs.
                    DataCounter.enqueueWork(
                            FpopApp.getAppContext(),
                            new Intent(StatusBarNotificationManager.context, DataCounter.class),
                            "StatusBarNotificationManagerMessagingImpl_DataCallCreditRequest_failure");
                    Log.e("--------------------  DataCallCreditRequest - onRequestFailure() --");
                    if (act != null) {
                        act.finish();
                    }
                }

                @Override
                public void onSuccess(Call<Void> call, Response<Void> response) {
                    DataCounter.enqueueWork(
                            FpopApp.getAppContext(),
                            new Intent(StatusBarNotificationManager.context, DataCounter.class),
                            "StatusBarNotificationManagerMessagingImpl_DataCallCreditRequest_success");

                    Log.i("--------------------  DataCallCreditRequest - onRequestSuccess() --");

                    if (act != null) {
                        act.finish();
                    }
                }
            });
            // The timer is already null, so cancelTimer does nothing here. The counters are reset
            // right after enqueueing, without waiting for the reply.
            cancelTimer();
            callStartTimeStamp = -1;
            secondsToCredit = 0;
        }
    }

    @Override
    public void showNotificationForCall(org.linphone.core.Call mCall) {
        CharSequence text = StatusBarNotificationManager.context.getText(R.string.ongoing_call);

        long when = System.currentTimeMillis();

        // On Q and later, incoming calls return at once, so they get no notification, timestamp or
        // timer from this method.
        if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                &&
                (mCall.getDir() == org.linphone.core.Call.Dir.Incoming)
                ){
            return;
        }

        // Everything else happens only on O and later; below O the method posts nothing and starts
        // no metering.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created before the builder refers to the same channel id string from
            // resources.
            super.createNotificationChannel(
                    StatusBarNotificationManager.context,
                    StatusBarNotificationManager.context.getString(R.string.call_channel_name),
                    StatusBarNotificationManager.context.getString(R.string.call_channel_description),
                    StatusBarNotificationManager.context.getString(R.string.call_channel_id),
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationCompat.Builder b = new NotificationCompat.Builder(StatusBarNotificationManager.context);
            b.setSmallIcon(android.R.drawable.stat_sys_phone_call)
                    .setTicker(text)
                    .setWhen(when)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setChannelId(StatusBarNotificationManager.context.getString(R.string.call_channel_id));

            Intent i = new Intent(StatusBarNotificationManager.context, InCallActivity.class);
            // Tapping the notification body and the View action both open InCallActivity.
            PendingIntent contentViewPendingIntent = PendingIntent.getActivity(StatusBarNotificationManager.context, 0, i, PendingIntent.FLAG_IMMUTABLE);

            Intent expandCallIntent = new Intent("com.telvelix.phone.phone.action.ACTION_CALL_END");
            // The implicit ACTION_CALL_END intent is started as an activity. FLAG_CANCEL_CURRENT
            // replaces any earlier matching PendingIntent with request code 0.
            PendingIntent expandCallPendingIntent = PendingIntent.getActivity(StatusBarNotificationManager.context, 0, expandCallIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            b.setContentTitle(StatusBarNotificationManager.context.getResources().getString(R.string.ongoing_call));

            // Set the info for the views that show in the notification panel.
            if (mCall.getDir() == org.linphone.core.Call.Dir.Incoming) {
                // Incoming calls on Q and later returned earlier, so these two buttons appear only
                // on O through P.
                b.addAction(R.drawable.ic_ab_dialer_holo_dark, StatusBarNotificationManager.getContext().getResources().getString(R.string.view), contentViewPendingIntent);
                b.addAction(R.drawable.ic_ab_call_end_holo_dark, StatusBarNotificationManager.getContext().getResources().getString(R.string.end_call), expandCallPendingIntent);
            }

            // The remote party is the callee's username for outgoing calls and the caller's
            // username otherwise.
            String remoteNumber = (mCall.getDir() == org.linphone.core.Call.Dir.Outgoing
                    ? mCall.getCallLog().getToAddress().getUsername()
                    : mCall.getCallLog().getFromAddress().getUsername());

            remoteNumber = PhoneNumberFormatter.formatForUI(remoteNumber, CallsUtils.getCountry());
            String contactName = StatusBarNotificationManager.getContactName(StatusBarNotificationManager.context, remoteNumber);

            // When no contact matches, the formatted number is shown instead.
            if (contactName == null) {
                contactName = remoteNumber;
            }

            b.setContentText(contactName).setContentIntent(contentViewPendingIntent);

            Notification notification = b.build();
            // These flags are set on the built notification on top of setOngoing, so it survives
            // swipes and clear-all.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Posting again under the same CALL_NOTIF_ID replaces the previous call notification.
            StatusBarNotificationManager.notificationManager.notify(StatusBarNotificationManager.CALL_NOTIF_ID, notification);

            callStartTimeStamp = System.currentTimeMillis();
            secondsToCredit = 0;

            // Both numbers are stored UI-formatted; cancelCalls later reformats them for SIP, and
            // its emptiness check reads these values.
            StatusBarNotificationManager.fromNumber = PhoneNumberFormatter.formatForUI(mCall.getCallLog().getFromAddress().getUsername(), CallsUtils.getCountry());
            StatusBarNotificationManager.toNumber = PhoneNumberFormatter.formatForUI(mCall.getCallLog().getToAddress().getUsername(), CallsUtils.getCountry());

            // Any earlier timer is stopped, so only one task counts at a time.
            if (phoneCallMonitoringTimer != null) {
                phoneCallMonitoringTimer.cancel();
                phoneCallMonitoringTimer.purge();
            }
            secondsToCredit = 0;

            phoneCallMonitoringTimer = new Timer();
            // The first tick comes after 1 s and then one every second. For example, 15 s on
            // mobile data adds about 15 to secondsToCredit.
            phoneCallMonitoringTimer.schedule(new PhoneCallMonitoringTimerTask(), 1000, 1000);
        }
    }

    // Counts the call's seconds spent off Wi-Fi, to be credited later.
    public class PhoneCallMonitoringTimerTask extends TimerTask {

        /**
         * The constructor is private, so only the outer class creates tasks. Each task, as an
         * inner class, holds its outer instance.
         */
        private PhoneCallMonitoringTimerTask() {}

        @Override
        public void run() {
            System.out.println(".. tick");

            // Wi-Fi is checked on every tick with the base class's context; ticks while on Wi-Fi
            // add nothing.
            if (!NetworkUtils.isConnectedWifi(StatusBarNotificationManager.context)) {
                secondsToCredit++;
            }
        }
    }
}
