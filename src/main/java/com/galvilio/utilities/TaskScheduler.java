package com.galvilio.utilities;

/**
 * Runs tasks now, after a delay, or at a wall-clock time (the latter two also while the device
 * sleeps, see TaskSchedulerAndroid).
 */
public interface TaskScheduler {
    void start();

    void stop();

    /** Runs the task as soon as possible. */
    void queueNow(Runnable r);

    /** Runs the task after 'delay' ms (not waking the device). */
    void queueLater(Runnable r, long delay);

    /** Cancels a task given to queueNow / queueLater. */
    void cancel(Runnable r);

    /** Runs the task after 'delay' ms, waking the device if needed. */
    void schedule(Runnable r, long delay);

    /** Runs the task at the wall-clock time 'rtc' (ms), waking the device if needed. */
    void scheduleRtc(Runnable r, long rtc);

    /** Cancels a task given to schedule / scheduleRtc. */
    void cancelSchedule(Runnable r);

    /** Keeps the device awake while important work is processed. */
    void enablePriorityProcessing();

    /**
     * Undoes enablePriorityProcessing, so the device may sleep again.
     */
    void disablePriorityProcessing();
}
