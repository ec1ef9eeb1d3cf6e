/*
 * Static front over one shared Logger named com.obbenor.woodstock: plain-text calls pass the
 * string through, and keyed calls wrap product, subsystem, key and params in a LogMessage at the
 * chosen level. isDebug reads the flag cached on that Logger, so it reflects a change in the log4j
 * configuration only after initialize is called.
 */
package com.obbenor.woodstock.util.frame.log;

import org.apache.log4j.Level;

/**
 * Static entry to the woodstock frame log. Messages are either plain text or keyed by product,
 * subsystem and message key (see LogMessage).
 */
public class LogService {

	public static final Logger out = new Logger("com.obbenor.woodstock");

	private LogService() {
	}

	/**
	 * Re-reads the debug flag from the log4j configuration.
	 */
	public static void initialize() {
		out.refresh();
	}

	public static boolean isDebug() {
		// Cached at the last refresh rather than asked of log4j, so it stays stale until
		// initialize runs.
		return out.debug;
	}

	public static void log(String msg) {
		out.log(msg);
	}

	public static void log(String product, String subsystem, String key, Object[] params) {
		out.log(Level.INFO, product, subsystem, key, params);
	}

	public static void logDebug(String msg) {
		out.logDebug(msg);
	}

	public static void logDebug(String product, String subsystem, String key) {
		logDebug(product, subsystem, key, null);
	}

	public static void logDebug(String product, String subsystem, String key, Object[] params) {
		out.log(Level.DEBUG, product, subsystem, key, params);
	}

	public static void logWarn(String product, String subsystem, String key, Object[] params) {
		out.log(Level.WARN, product, subsystem, key, params);
	}

	public static void logError(String product, String subsystem, String key) {
		// Null params make the message render as the bare key.
		out.log(Level.ERROR, product, subsystem, key, null);
	}

	public static void logException(String msg, Exception e) {
		out.logException(msg, e);
	}

	public static void logException(String product, String subsystem, String key, Exception e) {
		out.logException(product, subsystem, key, e);
	}

	public static void logException(String product, String subsystem, String key, Object[] params, Exception e) {
		// The exception goes to log4j at ERROR along with the keyed message.
		out.logException(product, subsystem, key, params, e);
	}
}
