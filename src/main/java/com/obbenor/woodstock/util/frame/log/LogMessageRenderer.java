package com.obbenor.woodstock.util.frame.log;

import org.apache.log4j.or.ObjectRenderer;

/**
 * Renders LogMessage objects for log4j and gives the log code of a message key.
 */
public class LogMessageRenderer implements ObjectRenderer {

	public String doRender(Object o) {
		return String.valueOf(o);
	}

	/**
	 * Error messages (keys starting with "ERR_") carry their key as log code; other keys have none.
	 */
	public String getErrorCode(String key) {
		if (key != null && key.startsWith("ERR_")) {
			return key;
		}
		return null;
	}
}
