package com.telvelix.acl2.exceptions;

import com.telvelix.acl2.TelveLixException;

/**
 * Returned by ErrorUtils.parseError for every HTTP 402 response, whatever the body's error code,
 * because that check runs before the error-code switch; toString reports error, description and
 * status.
 */
public class OutOfCreditException extends TelveLixException {
    public OutOfCreditException(Throwable t, int statusCode, String error, String errorDescription) {
        super(t, statusCode, error, errorDescription);
    }

    @Override
    public String toString() {
        return "OutOfCreditException{" +
                "error='" + getMessage() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", statusCode='" + getStatusCode() + '\'' +
                '}';
    }
}
