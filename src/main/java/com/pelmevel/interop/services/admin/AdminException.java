package com.pelmevel.interop.services.admin;

/**
 * The admin exception class
 */

public class AdminException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public AdminException(String str) {
		super(str);
	}
}
