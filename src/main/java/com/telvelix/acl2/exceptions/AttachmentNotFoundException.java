/*
 * Raised by ErrorUtils.parseError when the error code is "attachment_not_found", including a
 * non-JSON 404 "Not Found" reply; toString prints getMessage, getDescription and getStatusCode.
 */
package com.telvelix.acl2.exceptions;

import com.telvelix.acl2.TelveLixException;

public class AttachmentNotFoundException extends TelveLixException {
    public AttachmentNotFoundException(Throwable t, int statusCode, String error, String errorDescription) {
        super(t, statusCode, error, errorDescription);
    }

    @Override
    public String toString() {
        return "AttachmentNotFoundException{" +
                "error='" + getMessage() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", statusCode='" + getStatusCode() + '\'' +
                '}';
    }
}
