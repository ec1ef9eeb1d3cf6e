package com.pelmevel.tools.util;

/**
 * Checked error of the developer tools.
 */
public class YToolsException extends Exception {

	public YToolsException(String message) {
		super(message);
	}
}
