package com.pelmevel.interop.services;

/**
 * A callback that wants to hear of the exception a message's flow failed with.
 */
public interface ExceptionNotificationCallback {

	public void notifyException(Exception e);
}
