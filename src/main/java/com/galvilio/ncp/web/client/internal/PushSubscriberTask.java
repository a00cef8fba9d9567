/*
 * Runs the native subscriber push through the project's AsyncTask and drops its outcome.
 * handleTaskResult is empty, so the Boolean success flag reaches no caller.
 */
package com.galvilio.ncp.web.client.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvilio.utilities.AsyncTask;

public class PushSubscriberTask extends AsyncTask<Boolean> {
    private static final String TAG = PushSubscriberTask.class.getName();

    @NonNull
    @Override
    protected Boolean performTask() {
        // Autoboxed from a primitive, so never null.
        return NcpWebClientNative.pushSubscriber();
    }

    @NonNull
    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void handleTaskResult(@Nullable Boolean result) {

    }
}
