package com.galvilio.utilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvilio.utilities.logger.Logger;

/**
 * Simple (!) asynchronous task class. Once started, it will perform its work in a separate thread.
 * When it's done, it will pass the result to the handler method that must be implemented.
 *
 * Note: All the methods that modify this class' state are synchronized, but only between other
 * modifying methods. Generally this is used by the same object that uses it as every implementation
 * is likely to need some internal states and thus will need synchronization.
 *
 * @param <T> Type of object returned by performTask, and accepted by handleTaskResult.
 */
public abstract class AsyncTask<T> {
    @Nullable
    private Thread taskThread;

    /**
     * Starts the task in another thread. If the task was already started, the call is ignored.
     */
    public synchronized void start() {
        if (taskThread != null) {
            Logger.d(getTag(), "Can't start task - already in progress");
            return;
        }

        // The thread passes itself to onComplete so a result from a stopped or replaced run can be
        // recognised and dropped.
        Thread thread = new Thread() {
            @Override
            public void run() {
                onComplete(this, performTask());
            }
        };

        thread.setName(getClass().getName());

        taskThread = thread;
        taskThread.start();
    }

    /**
     * Stops the task.
     */
    public synchronized void stop() {
        if (taskThread == null) {
            return;
        }

        // Interrupt only requests a stop; performTask may still finish, and its result is then
        // discarded because taskThread no longer refers to it.
        taskThread.interrupt();
        taskThread = null;
    }

    /**
     * Stops the task if it was already started and re-starts it.
     */
    public synchronized void restartIfInProgress() {
        if (taskThread == null) {
            return;
        }

        Logger.d(getTag(), "Restarting task");
        // stop clears taskThread, which lets the following start create a new thread instead of
        // being ignored.
        stop();
        start();
    }

    private void onComplete(@NonNull Thread thread, @Nullable T result) {
        boolean wasThisTaskActive;

        synchronized (this) {
            // Comparison and clearing happen under the lock so stop or restart cannot race with
            // completion.
            wasThisTaskActive = (thread == taskThread);

            if (wasThisTaskActive) {
                taskThread = null;
            }
        }

        // handleTaskResult runs outside the lock so a long handler does not block start or stop.
        if (!wasThisTaskActive) {
            Logger.d(getTag(), "The task that completed was previously stopped; Dropping the result");
            return;
        }

        Logger.d(getTag(), "task completed");
        handleTaskResult(result);
    }

    @NonNull
    protected abstract String getTag();

    /**
     * Implementations of this method will perform the task that's meant to be performed by the
     * instance of this class.
     *
     * @return The task result (a reference that can be passed to the handleTaskResult method).
     *     If the operation didn't succeed the result should be null.
     */
    @Nullable
    protected abstract T performTask();

    /**
     * This method will be called when the task is completed (only if the task was not stopped
     * by stop() or restartIfInProgress()).
     *
     * This method is called by the internal task thread, so it should not perform too much
     * work or it will block the target thread for too long. If necessary, it can spawn a new
     * thread to do some work.
     *
     * @param result The task result (can be null).
     */
    protected abstract void handleTaskResult(@Nullable T result);
}
