package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

/**
 * Thrown when a protocol message cannot be serialized or deserialized; carries the reason as an ErrorCode.
 */
public class CodecException extends Exception {
    private final ErrorCode errorCode;

    public CodecException(final ErrorCode errorCode) {
        // The message is String.valueOf(errorCode), which gives "null" rather than throwing for a
        // null code.
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
