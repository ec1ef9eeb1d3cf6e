package com.ibm.sterling.afc.jwt.auth;

/**
 * Runtime exception thrown when the JWT issuer configuration is missing or invalid.
 */
public class PLTJWTConfigException extends PLTJWTException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so configuration failures propagate out of JWTIssuerConfig.getConfig without
	 * throws clauses.
	 */
	public PLTJWTConfigException(final String errorMessage) {
		super(errorMessage);
	}

	public PLTJWTConfigException(final String errorMessage, Throwable e) {
		super(errorMessage, e);
	}

}
