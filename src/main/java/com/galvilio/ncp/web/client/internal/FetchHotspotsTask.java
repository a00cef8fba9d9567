/*
 * Wraps the native hotspot fetch in the project's AsyncTask. performTask calls
 * NcpWebClientNative.fetchHotspots, and handleTaskResult sends a non-null array to the listener's
 * onSuccess and null to onFailure.
 */
package com.galvilio.ncp.web.client.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvilio.utilities.AsyncTask;

import org.json.JSONArray;

public class FetchHotspotsTask extends AsyncTask<JSONArray> {
    @NonNull
    private static final String TAG = FetchHotspotsTask.class.getName();

    @NonNull
    private final FetchHotspotsTaskListener listener;

    public FetchHotspotsTask(@NonNull final FetchHotspotsTaskListener listener) {
        this.listener = listener;
    }
    @Nullable
    @Override
    protected JSONArray performTask() {
        return NcpWebClientNative.fetchHotspots();
    }

    @Override
    protected void handleTaskResult(@Nullable final JSONArray result) {
            // Null covers both a failed fetch and a reply that did not parse as a JSON array, so
            // onFailure cannot tell the two apart.
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFailure();
            }
    }

    @Override
    @NonNull
    public String getTag() {
        return TAG;
    }
}
