/*
 * Shows the home splash screen once, three minutes after a start command. onStartCommand stores
 * the application context and schedules PopupDisplayingTimerTask for 180000 ms. The task starts
 * the splash action as a new task, then cancels and clears the shared static timer.
 */
package com.telvelix.phone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.phone.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

   public static Timer mTimer;
   public static Context ctx;

   @Override
   public IBinder onBind(Intent arg0) {
      throw new UnsupportedOperationException("Not yet implemented");
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {

      ctx = getApplicationContext();
      mTimer = new Timer();
      mTimer.schedule(new PopupDisplayingTimerTask(), 180000);

      return super.onStartCommand(intent, flags, startId);
   }

   public static class PopupDisplayingTimerTask extends TimerTask {

      /**
       * The private constructor means only code in this class creates the task.
       */
      private PopupDisplayingTimerTask() {}

      @Override
      public void run() {
         Log.i("----  display popup ------");
         displayPopup();
         // The timer is cancelled from inside its own task after the popup, which lets the timer
         // thread end.
         mTimer.cancel();
         mTimer.purge();
         mTimer = null;
      }
   }

   /**
    * Uses the static ctx, so onStartCommand must have run first. NEW_TASK is needed because the
    * start comes from a non-activity context.
    */
   public static void displayPopup() {
      Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
      ctx.startActivity(intent);
   }

}
