package com.galvilio.utilities;

/**
 * A task that can be pending on a ServiceWorker at most once; run() is invoked through the wrapper
 * r, so the same instance can be scheduled again from inside run().
 */
public abstract class ScheduledRunnable implements Runnable {

    private final ServiceWorker serviceWorker;
    private boolean isScheduled = false;
    private boolean requireAccurate = false;
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            synchronized (ScheduledRunnable.this) {
                // Cleared before run() so that run() may schedule itself again.
                ScheduledRunnable.this.isScheduled = false;
            }
            ScheduledRunnable.this.run();
        }
    };

    public ScheduledRunnable(ServiceWorker serviceWorker) {
        this.serviceWorker = serviceWorker;
    }

    public final boolean schedule(long delay, boolean requireAccurate) {
        synchronized (this) {
            if (isScheduled) {
                return false;
            }
            isScheduled = true;
        }
        // Kept so that cancel() goes to the same queue the task was scheduled on.
        this.requireAccurate = requireAccurate;
        serviceWorker.schedule(r, delay, requireAccurate);
        return true;
    }

    public final boolean cancel() {
        synchronized (this) {
            if (!isScheduled) {
                return false;
            }
            isScheduled = false;
        }
        serviceWorker.cancel(r, requireAccurate);
        return true;
    }

    public final synchronized boolean isScheduled() {
        return isScheduled;
    }

}
