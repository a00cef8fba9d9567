package com.telvelix.acl2.exceptions;

import com.telvelix.acl2.TelveLixException;

/**
 * Returned by ErrorUtils.parseError when the error body's "error" field is "invalid_grant" and the
 * status is not 402; toString reports error, description and status code.
 */
public class InvalidGrantException extends TelveLixException {

    public InvalidGrantException(Throwable t, int statusCode, String error, String errorDescription) {
        super(t, statusCode, error, errorDescription);
    }

    @Override
    public String toString() {
        return "InvalidGrantException{" +
                "error='" + getMessage() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", statusCode='" + getStatusCode() + '\'' +
                '}';
    }
}
