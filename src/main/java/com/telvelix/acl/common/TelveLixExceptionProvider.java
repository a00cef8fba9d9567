/*
 * Picks a TelveLixException subtype for an HTTP error whose body was parsed into TelveLixError,
 * checking the status code first and the error code second. Every result carries the RetrofitError
 * together with the error code and description.
 */
package com.telvelix.acl.common;

import com.telvelix.acl.TelveLixException;
import com.telvelix.acl.exceptions.InvalidGrantException;
import com.telvelix.acl.exceptions.NoActivePhoneOnAccountException;
import com.telvelix.acl.exceptions.OutOfCreditException;
import com.telvelix.acl.model.TelveLixError;

import retrofit.RetrofitError;

/**
 *
 * Retrofit error converter to appropriate exception.
 */
public class TelveLixExceptionProvider {

    private static final int PAYMENT_REQUIRED = 402;

    public TelveLixException get(final RetrofitError cause, final TelveLixError error) {
        // Status 402 takes precedence over any error code, so 402 with invalid_grant still gives
        // OutOfCreditException.
        switch (cause.getResponse().getStatus()) {
            case PAYMENT_REQUIRED:
                return new OutOfCreditException(cause, error.getError(), error.getDescription());
            default:
                // A switch on a null String throws NullPointerException, which
                // TelveLixErrorHandler catches as a RuntimeException. Any other code falls through
                // to the plain TelveLixException.
                switch (error.getError()) {
                    case "invalid_grant":
                        return new InvalidGrantException(cause, error.getError(), error.getDescription());
                    case "no_active_phone_on_account":
                        return new NoActivePhoneOnAccountException(cause, error.getError(), error.getDescription());
                }
                return new TelveLixException(cause, error.getError(), error.getDescription());
        }
    }
}
