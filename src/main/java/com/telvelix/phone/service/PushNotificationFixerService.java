/*
 * Sends two heartbeat broadcast actions through the app context on a repeating java.util.Timer.
 * The interval comes from DataStore in seconds, default 300, converted to milliseconds. Each start
 * command cancels any earlier timer before scheduling a new one, and onDestroy cancels it.
 */
package com.telvelix.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PushNotificationFixerService extends Service {

    /**
     * Holds the active schedule; null after destroy.
     */
    public Timer mTimer;

    @Override
    public void onDestroy() {
        mTimer.cancel();
        mTimer = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancelling first ensures repeated starts never leave two timers firing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.i("beat...");
                FpopApp.getAppContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
                FpopApp.getAppContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
            }
        };

        mTimer = new Timer("PushNotificationFixer scheduler");
        // Example: the default 300 becomes 300000 ms, so the first beat comes five minutes after
        // start and then every five minutes.
        long interval = DataStore.get(DataStore.Key.NOTIFICATION_LISTENER_RATE, 300l);
        interval = TimeUnit.SECONDS.toMillis(interval);
        mTimer.schedule(task, interval, interval);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
