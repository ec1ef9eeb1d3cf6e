/*
 * Contract for loggers that take keyed LogMessage objects, with one method per level, including
 * timer, communication trace and forced output, plus two checks for whether debug or verbose
 * output is on.
 */
package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.LogMessage;

/**
 * Logger that takes keyed LogMessage objects at each level.
 */
public interface ISCILogger {

	public boolean isDebugEnabled();

	public boolean isVerboseEnabled();

	public void errorLogMessage(LogMessage message);

	/**
	 * Also records the throwable with the error.
	 */
	public void errorLogMessage(LogMessage message, Throwable t);

	public void fatalLogMessage(LogMessage message);

	public void timerLogMessage(LogMessage message);

	public void debugLogMessage(LogMessage message);

	public void warnLogMessage(LogMessage message);

	public void commTraceLogMessage(LogMessage message);

	public void infoLogMessage(LogMessage message);

	public void forceLogMessage(LogMessage message);
}
