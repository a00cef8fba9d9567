package com.telvelix.acl2.exceptions;

import com.telvelix.acl2.TelveLixException;

/**
 * Returned by ErrorUtils.parseError when the error body's "error" field is
 * "no_active_phone_on_account" and the status is not 402; toString reports error, description and
 * status.
 */
public class NoActivePhoneOnAccountException extends TelveLixException {

    public NoActivePhoneOnAccountException(Throwable t, int statusCode, String error, String errorDescription) {
        super(t, statusCode, error, errorDescription);
    }

    @Override
    public String toString() {
        return "NoActivePhoneOnAccountException{" +
                "error='" + getMessage() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", statusCode='" + getStatusCode() + '\'' +
                '}';
    }
}
