/*
 * Wraps the native policy fetch in the project's AsyncTask. performTask calls
 * NcpWebClientNative.fetchPolicies, and handleTaskResult sends a non-null array to the listener's
 * onSuccess and null to onFailure.
 */
package com.galvilio.ncp.web.client.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvilio.utilities.AsyncTask;

import org.json.JSONArray;

public class FetchPoliciesTask extends AsyncTask<JSONArray> {
    @NonNull
    private static final String TAG = FetchPoliciesTask.class.getName();

    @NonNull
    private final FetchPoliciesTaskListener listener;

    public FetchPoliciesTask(@NonNull final FetchPoliciesTaskListener listener) {
        this.listener = listener;
    }
    @Nullable
    @Override
    protected JSONArray performTask() {
        return NcpWebClientNative.fetchPolicies();
    }

    @Override
    protected void handleTaskResult(@Nullable final JSONArray result) {
        // Null means either the fetch failed or the reply was not a valid JSON array, and the
        // listener gets no detail about which.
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
