/*
 * Unchecked mapping failure raised by the user mappers, with or without a cause, built on the
 * shared JWT exception base.
 */
package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.ibm.sterling.afc.jwt.auth.PLTJWTException;

public class PLTJWTUserMappingException extends PLTJWTException {
	private static final long serialVersionUID = 1L;

	public PLTJWTUserMappingException(String errorMessage) {
		super(errorMessage);
	}

	public PLTJWTUserMappingException(String errorMessage, Throwable th) {
		super(errorMessage, th);
	}
}
