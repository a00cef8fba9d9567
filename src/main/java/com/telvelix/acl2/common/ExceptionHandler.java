package com.telvelix.acl2.common;

import android.content.Context;

/**
 * Handlers are tried in list order; returning true stops the rest from seeing the failure.
 */
public interface ExceptionHandler {

    /**
     * @param context - ui context
     * @param t       - the exception that occurred
     * @param cause   - the cause of that exception, may be null
     * @return true - on handle
     */
    boolean handle(Context context, Throwable t, Throwable cause);
}
