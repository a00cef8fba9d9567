package com.telvelix.acl.common;

import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * Base Request listener which handle SpiceExceptions by given exception handlers
 */
public abstract class BaseRequestListener<RESULT> implements RequestListener<RESULT> {

    private final Context context;
    private List<ExceptionHandler> exceptionHandlers;


    protected BaseRequestListener(Context context) {
        this.context = context;
    }

    public void setExceptionHandlers(final List<ExceptionHandler> exceptionHandlers) {
        this.exceptionHandlers = exceptionHandlers;
    }

    /**
     * Handlers are tried in list order and the first to return true consumes the failure; with
     * none set, or none handling it, the failure is only logged.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        //check if any handler can handle :)
        if (exceptionHandlers != null) {
            for (ExceptionHandler exceptionHandler : exceptionHandlers) {
                // Handlers get both the wrapper and its cause, since the typed API exception is
                // usually the cause.
                if(exceptionHandler.handle(context, spiceException, spiceException.getCause())){
                    //handled by this handler nothing should be done anymore
                    return;
                }
            }
        }

        Log.e("ACL","Unhandled exception", spiceException);

    }
}
