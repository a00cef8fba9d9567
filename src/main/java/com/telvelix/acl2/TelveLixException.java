/*
 * Unchecked exception carrying a status code, a message and a description. Its own message field
 * takes the place of Throwable's, so getMessage returns that field rather than text derived from
 * the cause.
 */
package com.telvelix.acl2;

public class TelveLixException extends RuntimeException {

    public String message;

    public String description;

    public int statusCode;

    public TelveLixException(Throwable throwable, int statusCode, String message, String description) {
        super(throwable);
        this.message = message;
        this.statusCode = statusCode;
        this.description = description;
    }

    /**
     * Leaves message and description null and statusCode at 0.
     */
    public TelveLixException() {
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TelveLixException{");
        sb.append("message='").append(message).append('\'');
        sb.append(", description='").append(description).append('\'');
        // statusCode is wrapped in quotes like the string fields, so a code of 404 prints as
        // statusCode='404'.
        sb.append(", statusCode='").append(statusCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
