package com.ibm.sterling.afc.jwt.auth;

/**
 * Runtime exception thrown by the JWT authentication library.
 */

public class PLTJWTException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. PLTJWTConfigException extends it.
	 */
	public PLTJWTException(final String errorMessage) {
		super(errorMessage);
	}

	public PLTJWTException(final String errorMessage, Throwable e) {
		super(errorMessage, e);
	}
}
