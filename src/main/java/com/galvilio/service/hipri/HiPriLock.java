package com.galvilio.service.hipri;

/**
 * Class used to request the use of HiPri connection.
 * It can be used to temporary (or permanently if needed) request an HiPri connection.
 */
public class HiPriLock {
    private final HiPriMaintainer hiPriMaintainer;
    /**
     * Makes acquire and release idempotent, so each lock adds at most one reference to the
     * maintainer.
     */
    private boolean acquired = false;

    protected HiPriLock(final HiPriMaintainer hiPriMaintainer) {
        this.hiPriMaintainer = hiPriMaintainer;
    }

    /**
     * Overriding finalize to make sure the lock is freed when the object is removed.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // A lock that is still held when the object is collected gives its reference back, so
            // the maintainer can stop.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Acquires the lock.
     * After acquiring it the maintainer will keep at least one HiPri connection.
     */
    public synchronized void acquire() {
        if (acquired) {
            return;
        }

        hiPriMaintainer.ref();
        acquired = true;
    }

    /**
     * Releases the lock.
     */
    public synchronized void release() {
        if (!acquired) {
            return;
        }

        acquired = false;
        hiPriMaintainer.deref();
    }

    /**
     * Requests to release the lock after the specified number of ms.
     * @param delay Number of ms to keep the connection open.
     */
    public synchronized void releaseAfter(final long delay) {
        if (!acquired) {
            return;
        }

        // Cleared now even though the reference is dropped later, so a release or acquire
        // afterwards does not count this reference twice.
        acquired = false;
        hiPriMaintainer.derefAfter(delay);
    }

    /**
     * Indicates if the lock is held by this object.
     * @return True if the lock is held by this object.
     */
    public synchronized boolean isHeld() {
        return acquired;
    }
}
