/*
 * Exception for an out-of-credit condition, built like its siblings: cause, error and description
 * go to the base class, and toString reports error and description.
 */
package com.telvelix.acl.exceptions;

import com.telvelix.acl.TelveLixException;

public class OutOfCreditException extends TelveLixException {
	public OutOfCreditException(Throwable e, String error, String description) {
		super(e, error, description);
	}

	@Override
	public String toString() {
		return "OutOfCreditException{" +
				"error='" + getError() + '\'' +
				", description='" + getDescription() + '\'' +
				'}';
	}
}
