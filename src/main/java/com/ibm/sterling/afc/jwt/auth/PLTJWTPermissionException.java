/*
 * Subclass of PLTJWTException whose constructors pass a message, and optionally a cause, to the
 * parent.
 */
package com.ibm.sterling.afc.jwt.auth;

public class PLTJWTPermissionException extends PLTJWTException {

	private static final long serialVersionUID = 1L;

	public PLTJWTPermissionException(String errorMessage) {
		super(errorMessage);
	}

	public PLTJWTPermissionException(String errorMessage, Throwable e) {
		super(errorMessage, e);
	}
}
