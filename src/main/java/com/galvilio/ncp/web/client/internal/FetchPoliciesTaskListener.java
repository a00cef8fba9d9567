package com.galvilio.ncp.web.client.internal;

import android.support.annotation.NonNull;

import org.json.JSONArray;

/**
 * Receives the outcome of FetchPoliciesTask; onSuccess is only called with a non-null array.
 */
public interface FetchPoliciesTaskListener {
    /**
     * Called when the task finished successfully
     * @param policies Fetched policies from the policy server
     */
    void onSuccess(@NonNull JSONArray policies);

    /**
     * Called when the task failed
     */
    void onFailure();
}
