package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSException;

/**
 * Thrown by an API when the outside system it needs cannot be reached, so that the service is
 * suspended and retried later instead of the message failing.
 */
public class ServiceSuspendException extends YFSException {
	public ServiceSuspendException(String message) {
		super(message);
	}
}
