package com.obbenor.woodstock.translator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Log of the translation and tuning code, written through the log category of this class.
 */
public class LogService {
	private static final YFCLogCategory cat = YFCLogCategory.instance(LogService.class);

	private LogService() {
	}

	public static boolean isDebug() {
		return cat.isDebugEnabled();
	}

	public static void logDebug(String msg) {
		cat.debug(msg);
	}

	public static void log(String msg) {
		cat.info(msg);
	}

	public static void logException(String msg, Throwable t) {
		cat.error(msg, t);
	}
}
