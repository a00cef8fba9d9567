/*
 * Exception for an invalid-grant failure, passing the cause, error code and description to
 * TelveLixException; toString prints the error and description but not the cause.
 */
package com.telvelix.acl.exceptions;

import com.telvelix.acl.TelveLixException;

public class InvalidGrantException extends TelveLixException {
	public InvalidGrantException(Throwable throwable, String error, String description) {
		super(throwable, error, description);
	}

	@Override
	public String toString() {
		return "InvalidGrantException{" +
				"error='" + getError() + '\'' +
				", description='" + getDescription() + '\'' +
				'}';
	}
}
