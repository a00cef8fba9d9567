/*
 * Schedules and handles the alarm that periodically starts the voicemail download service. Setup
 * arms an AlarmManager alarm whose PendingIntent, built by genOperation, carries the period and
 * two flags back to onReceive. Each branch in Setup has an on23 version annotated for API level M
 * and a fallback version. onReceive starts a download only when MyUtils.CompareCurrentTime for
 * "VoicemailInquiry" returns a positive value, and re-arms the alarm when SETUP_AGAIN is set.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.telvelix.acl2.util.ManageApiLevel;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;

public class OnPeriodicCheckReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys read back in onReceive: the period in milliseconds, whether to arm the
     * next alarm, and the exact flag for that next Setup.
     */
    public final static String DURATION = "duration";
    public final static String SETUP_AGAIN = "SETUP_AGAIN";
    public final static String ONE_SHOT = "ONE_SHOT";

    public OnPeriodicCheckReceiver() {
    }

    public static void Setup(Context context) {
        // Default period is calcHours(1) = 3600000 ms, scheduled on the non-exact path.
        Setup(context, calcHours(1), false);
    }

    public static void Setup(final Context context, final long duration, boolean exact) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(exact) {
            Log.d("vvm_OnPeriodicCheckReceiver", ": set for " + duration);
            new ManageApiLevel() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public boolean on23() {
                    // SETUP_AGAIN is false in both exact variants, so an exact alarm fires once
                    // and does not arm another.
                    PendingIntent pi = genOperation(context, duration, false, false);
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pi);
                    return true;
                }

                @Override
                public boolean fallback() {
                    PendingIntent pi = genOperation(context, duration, false, false);
                    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pi);
                    return true;
                }
            }.doHighest();
        } else {
            Log.d("vvm_OnPeriodicCheckReceiver", ": inexactRepeating for " + duration);
            new ManageApiLevel() {
                // exact alarms do not repeat, so the receiver schedules the next one itself
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public boolean on23() {
                    // Only this variant sets SETUP_AGAIN, because a one-off exact alarm would
                    // otherwise fire just once.
                    PendingIntent pi = genOperation(context, duration, true, false);
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pi);
                    return true;
                }

                @Override
                public boolean fallback() {
                    PendingIntent pi = genOperation(context, duration, false, false);
                    // The repeating alarm re-fires every duration ms by itself. SETUP_AGAIN is
                    // false, so onReceive does not add another alarm on top of it.
                    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, duration, pi);
                    return true;
                }
            }.doHighest();
        }
    }

    public static long calcHours(long hours) {
        // Converts hours to milliseconds, e.g. 2 hours gives 2 * 3600000 = 7200000.
        return hours * 3600000L;
    }

    public static PendingIntent genOperation(Context context, long duration, boolean isRepeatSetup, boolean isOneShot) {
        Intent intent = new Intent(context, OnPeriodicCheckReceiver.class);
        intent.putExtra(DURATION, duration);
        intent.putExtra(SETUP_AGAIN, isRepeatSetup);
        intent.putExtra(ONE_SHOT, isOneShot);
        // Every call uses request code 0 and the same component, and Android treats intents that
        // differ only in extras as equal. All alarms here therefore share one PendingIntent, and
        // each new Setup replaces the alarm set before it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("vvm_OnPeriodicCheckReceiver", "OnPeriodicCheck triggered");
        long duration = 0;
        boolean setup = intent.getBooleanExtra(SETUP_AGAIN, false);
        boolean isOneShot = intent.getBooleanExtra(ONE_SHOT, false);

        // Without a DURATION extra the period stays 0, and that 0 is what reaches
        // CompareCurrentTime and any rescheduled Setup.
        duration = intent.getLongExtra(DURATION, duration);

        if (MyUtils.CompareCurrentTime(context, "VoicemailInquiry", duration) > 0) {
            Log.d("vvm_OnPeriodicCheckReceiver", "sending request");
            VoicemailDownloadService.startDownloadService(
                    context, "FOR_BACKGROUND", true);
            Log.d("vvm_OnPeriodicCheckReceiver", "sent request");
        } else {
            Log.d("vvm_OnPeriodicCheckReceiver", "did not send request");
        }
        // Rescheduling happens whether or not a request is sent, so a skipped check keeps the
        // self-rescheduling chain. isOneShot is passed as the exact flag.
        if (setup)
            Setup(context, duration, isOneShot);

    }
}
