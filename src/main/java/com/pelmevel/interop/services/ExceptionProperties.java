/*
 * A plain holder of exception-handling settings for a transport node. It records whether failed
 * messages can be reprocessed, restarted after a delay or sequenced. It also holds the exception
 * queue, type, group name, ErrorSequenceUE value and reference properties. It has no logic: each
 * field keeps its Java default (false, 0 or null) until set.
 */
package com.pelmevel.interop.services;

import java.util.Properties;

/**
 * Exception settings of a transport node, as read by TransportProperties.getExceptionProperties(YFCElement).
 */
public class ExceptionProperties
{
	private boolean reprocessable;
	private boolean restartable;
	/**
	 * Stored as given; nothing here converts units or checks for a negative value.
	 */
	private long restartDelay;
	private boolean sequenceable;
	private String exceptionQueue;
	private String exceptionType;
	private String errorSequenceUE;
	private String exceptionGroupName;
	/**
	 * Kept by reference: the getter returns the same Properties object the setter received, so
	 * changes made through either are shared.
	 */
	private Properties exceptionReferences;

	public boolean getReprocessable() { return reprocessable; }
	public void setReprocessable(boolean b) { reprocessable = b; }

	public boolean getRestartable() { return restartable; }
	public void setRestartable(boolean b) { restartable = b; }

	/** In milliseconds. */
	public long getRestartDelay() { return restartDelay; }
	public void setRestartDelay(long l) { restartDelay = l; }

	public boolean getSequenceable() { return sequenceable; }
	public void setSequenceable(boolean b) { sequenceable = b; }

	public String getExceptionQueue() { return exceptionQueue; }
	public void setExceptionQueue(String s) { exceptionQueue = s; }

	public String getExceptionType() { return exceptionType; }
	public void setExceptionType(String s) { exceptionType = s; }

	public String getErrorSequenceUE() { return errorSequenceUE; }
	public void setErrorSequenceUE(String s) { errorSequenceUE = s; }

	public String getExceptionGroupName() { return exceptionGroupName; }
	public void setExceptionGroupName(String s) { exceptionGroupName = s; }

	public Properties getExceptionReferences() { return exceptionReferences; }
	public void setExceptionReferences(Properties p) { exceptionReferences = p; }
}
