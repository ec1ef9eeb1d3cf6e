/*
 * Wraps remote adapter failures as a YFCException and passes the message twice to the parent
 * constructors.
 */
package com.ibm.sterling.afc.services.remoteadapter.exception;

import com.pelmevel.yfc.util.YFCException;

public class RemoteAdapterException extends YFCException {

	private static final long serialVersionUID = 1L;

	public RemoteAdapterException(final String message, final Exception cause) {
		super(cause, message, message);
	}
	
	public RemoteAdapterException(final String message) {
		super(message, message);
	}
	
	public RemoteAdapterException(final Exception cause) {
		// The message is read from the cause, so a null cause fails here.
		this(cause.getMessage(), cause);
	}
}
