package com.galvilio.mas.sdk.internal;

import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.utilities.ServiceWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for MAS server selection, which provides the selected Wifi and Mobile connection methods.
 */
public abstract class MasSelector {
    private final ServiceWorker serviceWorker;
    private final MasSelectorCallback callback;

    /**
     * Both fields are written only together, on the ServiceWorker, while holding this object's
     * lock, and they are either both null or both set.
     */
    private List<ConnectionMethod> wifiConnMethods;
    private List<ConnectionMethod> mobileConnMethods;

    /**
     * Creates a MAS server selection object.
     *
     * @param callback      Callback that will be called once the server has been selected
     * @param serviceWorker ServiceWorker on which the selection result is stored
     */
    public MasSelector(MasSelectorCallback callback, ServiceWorker serviceWorker) {
        this.callback = callback;
        this.serviceWorker = serviceWorker;
    }

    /**
     * Check if the server selection is in progress.
     *
     * @return True when the server selection is in progress.
     */
    public abstract boolean isInProgress();

    /**
     * Stops the entire server selection process.
     */
    public abstract void stop();

    /**
     * Starts the server selection process.
     */
    public abstract void startSelectNextServer();

    /**
     * Returns Wifi's connection methods.
     *
     * @return Wifi's connection methods. Null if none.
     */
    public synchronized List<ConnectionMethod> getWifiConnMethods() {
        // The caller gets a copy, so later changes on either side do not affect the other.
        return this.wifiConnMethods != null ? new ArrayList<>(this.wifiConnMethods) : null;
    }

    /**
     * Returns mobile's connection methods.
     *
     * @return mobile's connection methods. Null if none.
     */
    public synchronized List<ConnectionMethod> getMobileConnMethods() {
        return this.mobileConnMethods != null ? new ArrayList<>(this.mobileConnMethods) : null;
    }

    /**
     * Sets the lists of wifi and mobile connection methods. If either list is null,
     * both are set to null.
     * <p>
     * The lists are stored in a task queued on the ServiceWorker, which then notifies the callback.
     *
     * @param wifiConnMethods   Wifi connection methods
     * @param mobileConnMethods Mobile connection methods
     */
    protected void setConnMethods(List<ConnectionMethod> wifiConnMethods, List<ConnectionMethod> mobileConnMethods) {

        // A null list on either side clears both, so callers never see one list without the other.
        if (wifiConnMethods == null || mobileConnMethods == null) {
            wifiConnMethods = mobileConnMethods = null;
        }

        final List<ConnectionMethod> wifiConnMethodsF = wifiConnMethods;
        final List<ConnectionMethod> mobileConnMethodsF = mobileConnMethods;

        // The fields are not updated right away, so a getter called immediately after this method
        // can still return the old lists.
        this.serviceWorker.queueImportant(new Runnable() {
            @Override
            public void run() {
                synchronized (MasSelector.this) {
                    MasSelector.this.wifiConnMethods = wifiConnMethodsF;
                    MasSelector.this.mobileConnMethods = mobileConnMethodsF;

                    // The callback runs while the lock is held, so it can read the new lists
                    // through the getters without racing another update.
                    MasSelector.this.callback.masSelectorDone();
                }
            }
        });
    }
}
