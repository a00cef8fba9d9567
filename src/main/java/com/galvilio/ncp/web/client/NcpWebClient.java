package com.galvilio.ncp.web.client;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvilio.ncp.web.client.auto.subscriber.Subscriber;
import com.galvilio.ncp.web.client.internal.FetchHotspotsTask;
import com.galvilio.ncp.web.client.internal.FetchHotspotsTaskListener;
import com.galvilio.ncp.web.client.internal.FetchPoliciesTask;
import com.galvilio.ncp.web.client.internal.FetchPoliciesTaskListener;
import com.galvilio.ncp.web.client.internal.NcpWebClientNative;
import com.galvilio.ncp.web.client.internal.PushSubscriberTask;
import com.galvilio.utilities.AsyncTask;
import com.galvilio.utilities.Listenable;
import com.galvilio.utilities.logger.Logger;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Download policies and hotspots
 * from NCP endpoints using this client.
 */

public class NcpWebClient extends Listenable<NcpWebClientEventListener> {
    /**
     * Loads the native libraries used by the client.
     *
     * @param context A valid Context object.
     */
    public static void initProcess(@NonNull Context context) {
        // Must run before any other client call, since every other operation goes through the
        // native layer.
        NcpWebClientNative.loadLibraries(context);
    }

    private static final String TAG = NcpWebClient.class.getName();

    /**
     * Never null.
     */
    @NonNull
    private final FetchPoliciesTaskListener fetchPoliciesTaskListener =
            new FetchPoliciesTaskListener() {
                @Override
                public void onSuccess(@NonNull JSONArray policies) {
                    Logger.d(TAG, "Policies fetched successfully; Notifying listeners");
                    // getListeners returns an empty set while stopped, so results from a task
                    // finishing after stop reach no one.
                    for (NcpWebClientEventListener listener : getListeners()) {
                        listener.onPoliciesUpdated(policies);
                    }
                }

                @Override
                public void onFailure() {
                    Logger.i(TAG, "Failed to fetch policies");
                    for (NcpWebClientEventListener listener : getListeners()) {
                        listener.onPolicyUpdateFailed();
                    }
                }
            };

    /**
     * Never null.
     */
    @NonNull
    private final AsyncTask fetchPoliciesTask =
            new FetchPoliciesTask(fetchPoliciesTaskListener);

    /**
     * Never null.
     */
    @NonNull
    private final FetchHotspotsTaskListener fetchHotspotsTaskListener =
            new FetchHotspotsTaskListener() {
                @Override
                public void onSuccess(@NonNull JSONArray hotspots) {
                    Logger.d(TAG, "Hotspots fetched successfully; Notifying listeners");
                    for (NcpWebClientEventListener listener : getListeners()) {
                        listener.onHotspotsUpdated(hotspots);
                    }
                }

                @Override
                public void onFailure() {
                    Logger.w(TAG, "Failed to fetch hotspots");
                    for (NcpWebClientEventListener listener : getListeners()) {
                        listener.onHotspotUpdateFailed();
                    }
                }
            };

    /**
     * Never null.
     */
    @NonNull
    private final AsyncTask fetchHotspotsTask =
            new FetchHotspotsTask(fetchHotspotsTaskListener);

    /**
     * Never null.
     */
    @NonNull
    private final AsyncTask pushSubscriberTask =
            new PushSubscriberTask();

    /**
     * Guarded by this object's lock; read in getListeners and the fetch/push methods.
     */
    private boolean running = false;

    /**
     * Configures and starts the client, restarting any task in progress.
     *
     * Will fail if configuration fails.
     *
     * @param ncpWebClientConfig Configuration info for this class.
     * @param pushTokenId Unique identifier for this subscriber.
     * @param subscriber Info about this subscriber.
     */
    public synchronized boolean startWithConfig(@NonNull NcpWebClientConfig ncpWebClientConfig,
                                                @NonNull String pushTokenId,
                                                @NonNull Subscriber subscriber) {
        // On configuration failure the running state and tasks are left unchanged.
        if (!NcpWebClientNative.configurePolicyClient(ncpWebClientConfig, pushTokenId, subscriber)) {
            Logger.i(TAG, "Failed to configure NcpWebClient");
            return false;
        }

        Logger.d(TAG, "NcpWebClient configured successfully");

        // Set before the restarts so callbacks from restarted tasks already see listeners.
        running = true;
        // Only tasks already in progress restart under the new configuration; idle ones wait for
        // an explicit call.
        fetchPoliciesTask.restartIfInProgress();
        fetchHotspotsTask.restartIfInProgress();
        pushSubscriberTask.restartIfInProgress();

        Logger.d(TAG, "NcpWebClient started");
        return true;
    }

    /**
     * Stops the client and its tasks.
     */
    public synchronized void stop() {
        // Cleared first so any callback racing with the stops finds no listeners.
        running = false;
        fetchPoliciesTask.stop();
        fetchHotspotsTask.stop();
        pushSubscriberTask.stop();
    }

    /**
     * Fetches the policies from the NCP endpoint.
     *
     * Will fail if the client is not running.
     */
    public synchronized boolean fetchPolicies() {
        if (running) {
            Logger.d(TAG, "Initiating a fetch policies task");
            fetchPoliciesTask.start();
            return true;
        }
        Logger.i(TAG, "Can't initiate a fetch policies task; Not running");
        return false;
    }

    /**
     * Returns the cached policies in JSONArray form, or null if none are cached.
     */
    @Nullable
    public JSONArray getPolicies() {
        // Reads the native cache directly, so it works even when the client is not running.
        return NcpWebClientNative.getCachedPolicies();
    }

    /**
     * Fetches the hotspots from the NCP endpoint.
     *
     * Will fail if the client is not running.
     */
    public synchronized boolean fetchHotspots() {
        if (running) {
            Logger.d(TAG, "Initiating a fetch hotspots task");
            fetchHotspotsTask.start();
            return true;
        }
        Logger.w(TAG, "Can't initiate a fetch hotspots task; Not running");
        return false;
    }

    /**
     * Returns the cached hotspots in JSONArray form, or null if none are cached.
     */
    @Nullable
    public JSONArray getHotspots() {
        return NcpWebClientNative.getCachedHotspots();
    }

    /**
     * Pushes a new subscriber to the NCP endpoint.
     *
     * Will fail if this client is not running.
     */
    public synchronized boolean pushSubscriber() {
        if (running) {
            Logger.d(TAG, "Initiating a push subscriber task");
            pushSubscriberTask.start();
            return true;
        }
        Logger.w(TAG, "Can't initiate a push subscriber task; Not running");
        return false;
    }

    @NonNull
    @Override
    public synchronized Collection<NcpWebClientEventListener> getListeners() {
        // A fresh empty set while stopped, so callers may iterate it without affecting
        // registration.
        return running ? super.getListeners() : new HashSet<NcpWebClientEventListener>();
    }
}
