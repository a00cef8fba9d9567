/*
 * Exception raised when an account has no active phone; it forwards the cause, error and
 * description to TelveLixException, and toString shows only error and description.
 */
package com.telvelix.acl.exceptions;

import com.telvelix.acl.TelveLixException;

public class NoActivePhoneOnAccountException extends TelveLixException {
	public NoActivePhoneOnAccountException(Throwable e, String error, String description) {
		super(e, error, description);
	}

	@Override
	public String toString() {
		return "NoActivePhoneOnAccountException{" +
				"error='" + getError() + '\'' +
				", description='" + getDescription() + '\'' +
				'}';
	}
}
