/*
 * Turns a failed Retrofit call into the exception callers receive. A 401 response becomes
 * AuthorizationRequiredException, and an HTTP error whose body parses as TelveLixError goes to
 * TelveLixExceptionProvider. Anything else gets the original RetrofitError back.
 */
package com.telvelix.acl.common;

import com.telvelix.acl.model.TelveLixError;
import com.telvelix.acl.requests.auth.AuthorizationRequiredException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Base retrofit error handler which know how to build some common errors from client - server communication.
 */
public class TelveLixErrorHandler implements ErrorHandler {

    private TelveLixExceptionProvider telveLixExceptionProvider = new TelveLixExceptionProvider();

    @Override
    public Throwable handleError(final RetrofitError cause) {
        // If parsing the body or choosing the exception throws a RuntimeException, control falls
        // through and the original error is returned.
        try {
            if (isAuthorizationError(cause)) {
                return new AuthorizationRequiredException();
            }
            if (cause.getKind() == RetrofitError.Kind.HTTP) {
                final TelveLixError error = (TelveLixError) cause.getBodyAs(TelveLixError.class);
                if (error != null) {
                    return telveLixExceptionProvider.get(cause, error);
                }
            }
        } catch (RuntimeException exp) {
           //silently suppress
        }
        return cause;
    }

    private boolean isAuthorizationError(final RetrofitError error) {
        // Network failures carry no response, so the null check keeps them out of this branch.
        return error.getResponse() != null && error.getResponse().getStatus() == 401;
    }
}
