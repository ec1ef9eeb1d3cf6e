package com.obbenor.woodstock.util.frame.log;

import org.apache.log4j.Level;

/**
 * Logger of the woodstock frame, writing keyed LogMessage objects (or plain text) to a log4j
 * logger. debug mirrors whether that logger has DEBUG enabled, as of the last refresh.
 */
public class Logger {

	private static final String[] LOG_PACKAGES = { "com.obbenor.woodstock.util.frame.log",
			"com.obbenor.woodstock.util.frame.logex", "com.pelmevel.yfc.log", "org.apache.log4j", "java.", "jdk.", "sun." };

	private final org.apache.log4j.Logger log;

	public boolean debug;

	public Logger(String name) {
		log = org.apache.log4j.Logger.getLogger(name);
		refresh();
	}

	public void refresh() {
		debug = log.isDebugEnabled();
	}

	public void log(String msg) {
		log.info(msg);
	}

	public void logDebug(String msg) {
		log.debug(msg);
	}

	public void logError(String msg) {
		log.error(msg);
	}

	public void logException(String msg, Exception e) {
		log.error(msg, e);
	}

	public void logException(String product, String subsystem, String key, Exception e) {
		logException(product, subsystem, key, null, e);
	}

	public void logException(String product, String subsystem, String key, Object[] params, Exception e) {
		log.error(new LogMessage(product, subsystem, key, params), e);
	}

	public void log(Level level, String product, String subsystem, String key, Object[] params) {
		log.log(level, new LogMessage(product, subsystem, key, params));
	}

	public String getlogMessageStr(String product, String subsystem, String key) {
		return getlogMessage(product, subsystem, key, null);
	}

	public String getlogMessage(String product, String subsystem, String key, Object[] params) {
		return new LogMessageRenderer().doRender(new LogMessage(product, subsystem, key, params));
	}

	/**
	 * The class and method ("pkg.Class.method") of the first stack frame outside the logging
	 * classes, or "unknown".
	 */
	public static String getCaller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (StackTraceElement e : stack) {
			String cls = e.getClassName();
			boolean logging = false;
			for (String p : LOG_PACKAGES) {
				if (cls.startsWith(p)) {
					logging = true;
					break;
				}
			}
			if (!logging) {
				return cls + "." + e.getMethodName();
			}
		}
		return "unknown";
	}
}
