package com.galvilio.ncp.web.client.internal;

import android.support.annotation.NonNull;

import org.json.JSONArray;

/**
 * Receives the outcome of FetchHotspotsTask; onSuccess is only called with a non-null array.
 */
public interface FetchHotspotsTaskListener {
    /**
     * Called when the task finished successfully
     * @param hotspots Fetched hotspots from the policy server
     */
    void onSuccess(@NonNull JSONArray hotspots);

    /**
     * Called when the task failed
     */
    void onFailure();
}
