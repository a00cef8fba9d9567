/*
 * Lets a subclass's run() be scheduled on a ServiceWorker at most once at a time, and cancelled.
 * Each schedule call gives the worker a fresh token, and a token runs the subclass only while it
 * is still the pending one. A token that was cancelled but still fires later therefore does
 * nothing.
 */
package com.galvilio.utilities;

public abstract class ScheduledRunnable implements Runnable {

    private final ServiceWorker serviceWorker;
    private boolean isScheduled = false;
    private boolean requireAccurate = false;
    private Runnable pending = null;
    /**
     * Clears the scheduled flag before calling run(), so run() may schedule itself again.
     */
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            synchronized (ScheduledRunnable.this) {
                ScheduledRunnable.this.isScheduled = false;
            }
            ScheduledRunnable.this.run();
        }
    };

    public ScheduledRunnable(ServiceWorker serviceWorker) {
        this.serviceWorker = serviceWorker;
    }

    public final boolean schedule(long delay, boolean requireAccurate) {
        final Runnable token = new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledRunnable.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                r.run();
            }
        };
        synchronized (this) {
            // Returns false when a run is already pending, leaving that token in place.
            if (isScheduled) {
                return false;
            }
            isScheduled = true;
            pending = token;
        }
        // Remembered so that cancel removes the token from the same worker queue it went into.
        this.requireAccurate = requireAccurate;
        serviceWorker.schedule(token, delay, requireAccurate);
        return true;
    }

    public final boolean cancel() {
        final Runnable token;
        synchronized (this) {
            if (!isScheduled || pending == null) {
                return false;
            }
            isScheduled = false;
            token = pending;
            pending = null;
        }
        serviceWorker.cancel(token, requireAccurate);
        return true;
    }

    public final synchronized boolean isScheduled() {
        return isScheduled;
    }

}
