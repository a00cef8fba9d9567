package com.telvelix.acl.common;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import retrofit.RetrofitError;

/**
 * Retry policy which retry using number of retry and its retry policy
 * but it gives up if it's not a network exception from retrofit
 */
public class RetryOnlyOnNetworkErrorsPolicy extends DefaultRetryPolicy {
    private boolean dontRetry = false;

    @Override
    public int getRetryCount() {
        // Once a non-network failure is seen, the retry count drops to zero for the rest of this
        // policy's life.
        return dontRetry ? 0 : super.getRetryCount();
    }

    @Override
    public void retry(SpiceException e) {
        // Only network-kind retrofit failures keep retries alive; HTTP, conversion and unexpected
        // errors stop them.
        if (!(e.getCause() instanceof RetrofitError) || (((RetrofitError) e.getCause()).getKind() != RetrofitError.Kind.NETWORK)) {
            dontRetry = true;
        }
        super.retry(e);
    }
}
