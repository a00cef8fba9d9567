/*
 * A single thread runs queued Runnables one after another, fed by two delayed queues. The accurate
 * FutureRunner arms its timer through the TaskScheduler's schedule and scheduleRtc; the other uses
 * queueLater and cancel. Each keeps its tasks sorted by due time and arms one timer for the
 * earliest. When that timer fires, it moves every due task into the worker queue and arms the
 * timer for the next one. queueImportant also turns on the scheduler's priority processing until
 * the worker finds its queue empty.
 */
package com.galvilio.utilities;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ServiceWorker extends Thread {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final FutureRunner futureScheduledQueue = new FutureRunner(true);
    private final FutureRunner futureDelayQueue = new FutureRunner(false);

    /**
     * True while priority processing is on; set by queueImportant and cleared by the worker loop,
     * both under this object's lock.
     */
    private boolean runningImportant = false;
    private TaskScheduler taskScheduler = null;

    public ServiceWorker(TaskScheduler taskScheduler) {
        super("ServiceWorker");
        this.taskScheduler = taskScheduler;
    }

    protected TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a task arrives. An interrupt while waiting sets the interrupt flag
                // again so the check below ends the loop.
                Runnable task = queue.take();
                task.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            synchronized (this) {
                // Priority processing is dropped once the queue drains, so a burst of important
                // tasks costs one enable and one disable.
                if (runningImportant) {
                    if (queue.isEmpty() || isInterrupted()) {
                        getTaskScheduler().disablePriorityProcessing();
                        runningImportant = false;
                    }
                }
                // On interrupt, tasks still queued are discarded and the thread ends.
                if (isInterrupted()) {
                    queue.clear();
                    return;
                }
            }
        }
    }

    /**
     * The loop notices the flag after the current task returns, or at once if it is waiting for
     * work.
     */
    public void shutdown() {
        interrupt();
    }

    public void queue(Runnable r) {
        try {
            queue.put(r);
        } catch (InterruptedException e1) {
            // EMPTY
        }
    }

    /**
     * Enqueuing and setting the flag share the lock with the worker's empty check, so the worker
     * cannot find the queue empty and drop priority between these two steps.
     */
    public void queueImportant(Runnable r) {
        synchronized (this) {
            try {
                queue.put(r);
            } catch (InterruptedException e1) {
                // EMPTY
            }
            if (!runningImportant) {
                getTaskScheduler().enablePriorityProcessing();
                runningImportant = true;
            }
        }
    }

    /**
     * delay is in milliseconds from now; accurate selects the queue whose timer uses the
     * scheduler's alarm methods.
     */
    public void schedule(Runnable r, long delay, boolean accurate) {
        if (!accurate) {
            futureDelayQueue.add(r, delay);
        } else {
            futureScheduledQueue.add(r, delay);
        }
    }

    /**
     * Removes every entry whose runnable is r, by identity, from the queue chosen by accurate.
     */
    public void cancel(Runnable r, boolean accurate) {
        if (!accurate) {
            futureDelayQueue.cancel(r);
        } else {
            futureScheduledQueue.cancel(r);
        }
    }

    /**
     * scheduledFor is an absolute wall-clock time in milliseconds. compareTo never returns 0: an
     * equal time compares as earlier.
     */
    private class FutureRunnable implements Comparable {
        public final Runnable r;
        public final long scheduledFor;

        public FutureRunnable(Runnable r, long delay) {
            this.r = r;
            this.scheduledFor = System.currentTimeMillis() + delay;
        }

        @Override
        public int compareTo(Object another) {
            FutureRunnable o = (FutureRunnable) another;
            if (this.scheduledFor <= o.scheduledFor) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private class FutureRunner {
        private final SortedLinkedList<FutureRunnable> queue = new SortedLinkedList<>();
        private final Runnable runner = new Runnable() {
            @Override
            public void run() {
                // Cleared first because scheduleRtc below does nothing while the flag is set, so
                // the timer could not be re-armed.
                setScheduled(false);

                final long now = System.currentTimeMillis();

                synchronized (queue) {
                    // Queue tasks which are done
                    try {
                        // Moves every task due by now into the worker queue in time order. The
                        // loop ends at the first later task, or when getFirst throws
                        // NoSuchElementException on an emptied list.
                        while (queue.getFirst().scheduledFor <= now) {
                            FutureRunnable f = queue.removeFirst();
                            ServiceWorker.this.queue(f.r);
                        }
                    } catch (NoSuchElementException e) {
                        // EMPTY
                    }

                    // Schedule the next alarm
                    if (!queue.isEmpty()) {
                        scheduleRtc(queue.getFirst().scheduledFor);
                    }
                }
            }
        };
        private final boolean accurate;
        /**
         * Whether runner is armed with the scheduler; guarded by this FutureRunner's lock.
         */
        private boolean isScheduled = false;

        public FutureRunner(boolean accurate) {
            this.accurate = accurate;
        }

        /**
         * Re-arms only when the new task became the head. For example, if the list's earliest task
         * is due in 5000 ms and a task is added with a 2000 ms delay, the timer moves to 2000 ms.
         * The non-accurate branch can pass the new delay directly because the new entry is the
         * head.
         */
        public void add(Runnable r, long delay) {
            synchronized (queue) {
                FutureRunnable f;

                if (!queue.isEmpty()) {
                    f = queue.getFirst();
                } else {
                    f = null;
                }

                queue.add(new FutureRunnable(r, delay));

                if (f != queue.getFirst()) {
                    cancel();
                    if (!accurate) {
                        schedule(delay);
                    } else {
                        scheduleRtc(queue.getFirst().scheduledFor);
                    }
                }
            }
        }

        /**
         * If the removed entries included the head, the timer moves to the new head; with nothing
         * left it is disarmed.
         */
        public void cancel(Runnable r) {
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    FutureRunnable f = queue.getFirst();
                    for (Iterator<FutureRunnable> it = queue.iterator(); it.hasNext(); ) {
                        if (r == it.next().r) {
                            it.remove();
                        }
                    }

                    if (!queue.isEmpty()) {
                        if (f != queue.getFirst()) {
                            cancel();
                            scheduleRtc(queue.getFirst().scheduledFor);
                        }
                    } else {
                        cancel();
                    }
                }
            }
        }

        /**
         * Does nothing while runner is armed, so callers must call cancel() first to move the
         * timer.
         */
        private synchronized void schedule(long delay) {
            if (!getScheduled()) {
                setScheduled(true);
                if (!accurate) {
                    ServiceWorker.this.getTaskScheduler().queueLater(runner, delay);
                } else {
                    ServiceWorker.this.getTaskScheduler().schedule(runner, delay);
                }
            }
        }

        /**
         * The non-accurate mode turns the absolute time into a delay from now; a time already past
         * gives a negative delay.
         */
        private synchronized void scheduleRtc(long rtc) {
            if (!getScheduled()) {
                setScheduled(true);
                if (!accurate) {
                    ServiceWorker.this.getTaskScheduler().queueLater(runner,
                            rtc - System.currentTimeMillis());
                } else {
                    ServiceWorker.this.getTaskScheduler().scheduleRtc(runner, rtc);
                }
            }
        }

        private synchronized void cancel() {
            if (getScheduled()) {
                setScheduled(false);
                if (!accurate) {
                    ServiceWorker.this.getTaskScheduler().cancel(runner);
                } else {
                    ServiceWorker.this.getTaskScheduler().cancelSchedule(runner);
                }
            }
        }

        private synchronized boolean getScheduled() {
            return isScheduled;
        }

        private synchronized void setScheduled(boolean isScheduled) {
            this.isScheduled = isScheduled;
        }

    }
}
