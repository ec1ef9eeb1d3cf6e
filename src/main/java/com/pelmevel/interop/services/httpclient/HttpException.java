/*
 * Checked exception with an optional message and no fields of its own.
 */
package com.pelmevel.interop.services.httpclient;

public class HttpException extends Exception {

	public HttpException() {
	}

	public HttpException(String msg) {
		super(msg);
	}

}
