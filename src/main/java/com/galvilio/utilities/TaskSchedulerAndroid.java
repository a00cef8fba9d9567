/*
 * Runs Runnables on Android, either through a Handler for plain delays or through AlarmManager for
 * wake-up alarms. Alarm tasks sit in one list sorted by due time, and only the earliest is armed
 * with AlarmManager. That alarm is a one-shot broadcast whose action is unique to this instance.
 * The registered receiver runs every due task and re-arms for the next one. start must be called
 * before alarms can be delivered, and stop unregisters the receiver. Priority processing is a
 * counted partial wake lock.
 */
package com.galvilio.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Iterator;
import java.util.UUID;

public class TaskSchedulerAndroid implements TaskScheduler {
    private static final String TAG = TaskSchedulerAndroid.class.getName();

    /**
     * time is an absolute wall-clock time in milliseconds. The first constructor adds a delay to
     * now, and the second takes the time as given; only the argument order tells them apart.
     * compareTo never returns 0.
     */
    private static class AlarmRunnable implements Comparable {

        public final long time;
        public final Runnable r;

        public AlarmRunnable(long delay, Runnable r) {
            this.time = System.currentTimeMillis() + delay;
            this.r = r;
        }

        public AlarmRunnable(Runnable r, long rtc) {
            this.time = rtc;
            this.r = r;
        }

        @Override
        public int compareTo(Object another) {
            AlarmRunnable o = (AlarmRunnable) another;
            if (this.time <= o.time) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Created on the constructing thread, so it posts to that thread's Looper; the same thread is
     * recorded as applicationThread.
     */
    private Handler handler = new Handler();
    private final Thread applicationThread = Thread.currentThread();
    private final Context context;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Number of enable calls not yet matched by a disable; the wake lock is held while it is above
     * zero.
     */
    private int awakeCount = 0;

    private SortedLinkedList<AlarmRunnable> alarms = new SortedLinkedList<>();
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Captured once, so a task whose time passes while earlier ones run is not run in this
            // pass but handed back to AlarmManager through setAlarm.
            final long runTillTime = System.currentTimeMillis();
            AlarmRunnable ar;
            while (true) {
                synchronized (alarms) {
                    if (!alarms.isEmpty()) {
                        ar = alarms.getFirst();
                        if (runTillTime >= ar.time) {
                            alarms.removeFirst();
                        } else {
                            // This will set a new alarm
                            setAlarm(ar);
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // Run outside synchronized block
                ar.r.run();
            }
        }
    };

    /**
     * The random suffix gives each instance its own broadcast action, so one instance's alarms
     * never reach another's receiver.
     */
    private final String alarmIntent = TAG + ".Alarm." + UUID.randomUUID().toString();

    public TaskSchedulerAndroid(Context context) {
        this.context = context;
    }

    public void start() {
        context.registerReceiver(alarmReceiver, new IntentFilter(alarmIntent));
    }

    public void stop() {
        context.unregisterReceiver(alarmReceiver);
    }

    @Override
    public void queueNow(Runnable r) {
        // Runs inline when already on the thread that created this scheduler, and otherwise posts
        // to it.
        if (Thread.currentThread() == applicationThread) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    @Override
    public void queueLater(Runnable r, long delay) {
        // Handler delays are counted in uptime and do not wake a sleeping device, unlike the
        // alarm-based schedule methods.
        handler.postDelayed(r, delay);
    }

    @Override
    public void cancel(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * Only a new head moves the armed alarm; later entries wait until the receiver reaches them.
     */
    @Override
    public void schedule(Runnable r, long delay) {
        AlarmRunnable ar = new AlarmRunnable(delay, r);
        synchronized (alarms) {
            alarms.add(ar);
            if (alarms.getFirst() == ar) {
                cancelAlarm();
                setAlarm(ar);
            }
        }
    }

    @Override
    public void scheduleRtc(Runnable r, long rtc) {
        AlarmRunnable ar = new AlarmRunnable(r, rtc);
        synchronized (alarms) {
            alarms.add(ar);
            if (alarms.getFirst() == ar) {
                cancelAlarm();
                setAlarm(ar);
            }
        }
    }

    /**
     * Removes every entry for r by identity. If the head was among them, the alarm moves to the
     * new head, or is cancelled when the list is empty.
     */
    @Override
    public void cancelSchedule(Runnable r) {
        synchronized (alarms) {
            if (!alarms.isEmpty()) {
                AlarmRunnable f = alarms.getFirst();
                for (Iterator<AlarmRunnable> it = alarms.iterator(); it.hasNext(); ) {
                    AlarmRunnable tmp = it.next();
                    if (tmp.r == r) {
                        it.remove();
                    }
                }

                if (alarms.isEmpty() || f != alarms.getFirst()) {
                    cancelAlarm();

                    // Set the new alarm if cancelled alarm is not the only one in the list
                    if (!alarms.isEmpty()) {
                        setAlarm(alarms.getFirst());
                    }
                }
            }
        }
    }

    /**
     * RTC_WAKEUP fires at the wall-clock time even if the device is asleep. Only one alarm per
     * instance is ever armed, because every call uses the same PendingIntent.
     */
    private void setAlarm(AlarmRunnable ar) {
        AlarmManager am = getAlarmManager();
        if (am != null) {
            PendingIntent pi = generatePendingIntent();
            if (pi != null) {
                am.set(AlarmManager.RTC_WAKEUP, ar.time, pi);
            }
        }
    }

    private void cancelAlarm() {
        AlarmManager am = getAlarmManager();
        if (am != null) {
            PendingIntent pi = generatePendingIntent();
            if (pi != null) {
                am.cancel(pi);
            }
        }
    }

    private AlarmManager getAlarmManager() {
        if (context == null) {
            return null;
        }
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The same action and request code 0 every time let cancelAlarm match the PendingIntent armed
     * by setAlarm.
     */
    private PendingIntent generatePendingIntent() {
        if (context != null) {
            Intent intent = new Intent(alarmIntent);
            return PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        } else {
            return null;
        }
    }

    /**
     * Only the first call acquires the lock, and later calls just count. Two enables followed by
     * one disable keep it held, and the second disable releases it.
     */
    @Override
    public synchronized void enablePriorityProcessing() {
        if (wakeLock == null) {
            if (context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.acquire();
            }
        }
        awakeCount++;
    }

    @Override
    public synchronized void disablePriorityProcessing() {
        // Extra disables at zero are ignored, so the count never goes negative.
        if (awakeCount > 0) {
            awakeCount--;
            if (awakeCount == 0) {
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        }
    }
}
