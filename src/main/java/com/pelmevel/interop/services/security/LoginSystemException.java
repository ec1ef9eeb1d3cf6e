package com.pelmevel.interop.services.security;

/**
 * The login system itself failed (no usable login configuration, a login module that cannot be
 * loaded), as opposed to credentials being refused. Servlets answer it with 503.
 */
public class LoginSystemException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoginSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
