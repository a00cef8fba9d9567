package com.galvilio.utilities;

/**
 * Does exponential backoff based on the parameters given in the constructor.
 *
 * This class runs on the <i>serviceWorker</i> given in the constructor.
 *
 * Simply implement <i>exponentialCallback</i> to receive asynchronous
 * callbacks. It will exponentially increase the interval until it reaches the
 * <i>maxInterval</i> given in the constructor, until it is stopped.
 */
public abstract class ExponentialBackoff
{
    private boolean started;

    private final int startingInterval;

    private final int maxInterval;

    private final ScheduledRunnable runner;

    private final double backoffMultiplier;

    private int currentInterval;

    /**
     * Instantiate a new exponential backoff object.
     *
     * @param serviceWorker the service worker to put this exponential backoff on
     * @param startingInterval the starting interval of this object in seconds
     * @param backoffMultiplier the value (at least 1.0) that the current interval is multiplied by after each
     *                          callback
     * @param maxInterval the maximum interval in seconds
     * @throws IllegalArgumentException if the starting interval is less than or equal to 0, the backoff multiplier
     * is less than 1 or the max interval is less than the starting interval
     */
    public ExponentialBackoff(ServiceWorker serviceWorker, int startingInterval, double backoffMultiplier,
                    int maxInterval) throws IllegalArgumentException
    {
        this.started = false;
        if(startingInterval<=0)
        {
            throw new IllegalArgumentException("The starting interval must be greater than 0");
        }
        else if(backoffMultiplier<1)
        {
            throw new IllegalArgumentException("The backoff multiplier must be greater than 1");
        }
        else if(maxInterval<startingInterval)
        {
            throw new IllegalArgumentException("The max interval must be greater than the starting interval");
        }
        this.backoffMultiplier = backoffMultiplier;
        this.startingInterval = startingInterval;
        this.maxInterval = maxInterval;
        this.currentInterval = startingInterval;
        // Each run grows the interval, calls back and reschedules itself until stop clears
        // started.
        this.runner = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run()
            {
                // Guards against a run that was already queued when stop cancelled the runner.
                if(!started)
                {
                    return;
                }
                // Growth is checked in floating point first so the cap applies before the value is
                // truncated to int.
                double newInterval = currentInterval*backoffMultiplier;
                if(newInterval>maxInterval)
                {
                    currentInterval = maxInterval;
                }
                else
                {
                    // Compound assignment truncates; for example, 3 * 1.5 gives 4, and a
                    // multiplier of 1.0 keeps the interval fixed.
                    currentInterval *= backoffMultiplier;
                }
                // The callback runs before rescheduling, so it sees the interval that will be used
                // next.
                exponentialCallback(ExponentialBackoff.this);
                runner.schedule(currentInterval, true);
            }
        };
    }

    /**
     * Starts this ExponentialBackoff object. Does nothing if already started.
     */
    public synchronized void start()
    {
        if(started)
        {
            return;
        }
        // Restarting resets the interval to the starting value.
        currentInterval = startingInterval;
        started = true;
        runner.schedule(currentInterval, true);
    }

    /**
     * Stops this ExponentialBackoff object. Does nothing if already stopped.
     */
    public synchronized void stop()
    {
        if(!started)
        {
            return;
        }
        runner.cancel();
        started = false;
    }

    /**
     * Returns the current interval for this object.
     *
     * @return the current interval in seconds
     */
    public int getCurrentInterval()
    {
        // Not synchronized; the runner changes this field outside the object's lock.
        return this.currentInterval;
    }

    /**
     * Interface method; called when the exponential backoff <i>currentInterval</i> times out
     *
     * @param caller the caller this callback corresponds to
     */
    protected abstract void exponentialCallback(ExponentialBackoff caller);
}
