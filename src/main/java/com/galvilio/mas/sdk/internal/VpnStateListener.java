/*
 * Tracks whether the VPN is on and whether an enable or disable request is outstanding, guarded by
 * the object's own lock. At most one pending flag can be set at a time: setPendingEnable and
 * setPendingDisable throw IllegalStateException while either is set, and setVpnEnabled clears both
 * only when the reported state actually changes.
 */
package com.galvilio.mas.sdk.internal;

public class VpnStateListener {
    private boolean isEnabled = false;
    private boolean pendingEnable = false;
    private boolean pendingDisable = false;

    public boolean shouldWait() {
        synchronized (this) {
            return pendingEnable || pendingDisable;
        }
    }

    public synchronized boolean isVpnEnabled() {
        return isEnabled;
    }

    public synchronized void setVpnEnabled(boolean isEnabled) {
        // Reporting the same state again, such as false while an enable is pending, leaves the
        // pending flag set.
        if (this.isEnabled != isEnabled) {
            pendingEnable = false;
            pendingDisable = false;
        }

        this.isEnabled = isEnabled;
    }

    public synchronized boolean isPendingEnable() {
        return pendingEnable;
    }

    public synchronized void setPendingEnable() {
        if (shouldWait()) {
            throw new IllegalStateException("setPendingEnable called in incorrect state; "
                    + "pendingEnable: " + pendingEnable
                    + "; pendingDisable: " + pendingDisable);
        }

        pendingEnable = true;
    }

    public synchronized boolean isPendingDisable() {
        return pendingDisable;
    }

    public synchronized void setPendingDisable() {
        if (shouldWait()) {
            throw new IllegalStateException("setPendingDisable called in incorrect state; "
                    + "pendingEnable: " + pendingEnable
                    + "; pendingDisable: " + pendingDisable);
        }

        pendingDisable = true;
    }
}
