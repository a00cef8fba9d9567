/*
 * Base for the library's requests: binds each one to the TelveLix Retrofit service and installs a
 * retry policy limited to network errors.
 */
package com.telvelix.acl.requests.auth;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.common.RetryOnlyOnNetworkErrorsPolicy;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class TelveLixRequest<RESPONSE> extends RetrofitSpiceRequest<RESPONSE, TelveLix> {
    public TelveLixRequest(Class<RESPONSE> clazz) {
        super(clazz, TelveLix.class);
        setRetryPolicy(new RetryOnlyOnNetworkErrorsPolicy());
    }
}
