package com.telvelix.acl2.common;

import android.content.Context;
import android.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retrofit callback that offers each failure to the handler list in order until one claims it.
 */
public abstract class BaseRequestListener<RESULT> implements Callback<RESULT> {

    public final Context context;
    public List<ExceptionHandler> exceptionHandlers;

    public BaseRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(final Call<RESULT> call, final Throwable t) {
        // With no handler list set, the failure is only logged.
        if (exceptionHandlers != null) {
            for (ExceptionHandler exceptionHandler : exceptionHandlers) {
                if (exceptionHandler.handle(context, t, t.getCause())) {
                    return;
                }
            }
        }
        // Reached only when no handler returned true, including when the list is empty or unset.
        Log.e("ACL", "Unhandled exception", t);
    }
}
