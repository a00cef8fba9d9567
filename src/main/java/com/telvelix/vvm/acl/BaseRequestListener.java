package com.telvelix.vvm.acl;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.exceptions.ErrorUtils;
import com.telvelix.vvm.utils.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the voicemail module's API calls: a 2xx answer goes to onSuccess, anything else to
 * onFailure as the server's error (a TelveLixException), like a network failure. The default
 * onFailure only logs and reports; callers that must react override it and call super.
 */
public abstract class BaseRequestListener<RESULT> implements Callback<RESULT> {
    /**
     * Held for the listener's lifetime, so a context passed here stays reachable until the call
     * completes.
     */
    public final Context mContext;

    public BaseRequestListener(Context context) {
        mContext = context;
    }

    public abstract void onSuccess(Call<RESULT> call, Response<RESULT> response);

    @Override
    public void onResponse(Call<RESULT> call, Response<RESULT> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            // The server's error reaches the same onFailure as network errors, so overrides handle
            // both in one place.
            onFailure(call, ErrorUtils.parseError(response));
        }
    }

    @Override
    public void onFailure(Call<RESULT> call, Throwable t) {
        // The call can be null when onFailure is invoked directly; the url is then left out of the
        // log.
        Log.e("Request failed: " + (call != null ? call.request().url() : ""), t);
        Crashlytics.logException(t);
    }
}
