/*
 * Exception for JWT parse and verification failures, carrying a message and, optionally, the
 * underlying jose4j or parsing cause.
 */
package com.ibm.sterling.afc.jwt.auth.verify;

import com.ibm.sterling.afc.jwt.auth.PLTJWTException;

public class PLTJWTVerificationException extends PLTJWTException {
	private static final long serialVersionUID = 1L;

	public PLTJWTVerificationException(String errorMessage) {
		super(errorMessage);
	}
	public PLTJWTVerificationException(String errorMessage, Throwable e) {
		super(errorMessage, e);
	}

}
