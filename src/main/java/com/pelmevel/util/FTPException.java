package com.pelmevel.util;

public class FTPException extends Exception {
	private String message = "";

	/**
	 * Package-private, so only classes in com.pelmevel.util can construct it.
	 */
	FTPException(String message) {
		this.message = message;
	}

	/**
	 * Returns the message associated with the exception.
	 */
	public String getMessage() {
		return this.message;
	}

}
