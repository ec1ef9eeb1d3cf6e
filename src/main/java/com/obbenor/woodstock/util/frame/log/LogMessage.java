package com.obbenor.woodstock.util.frame.log;

import java.util.Arrays;

/**
 * A keyed log message: product, subsystem, message key and optional parameters. Layouts read the
 * key (see SCICommonLayout); the text is rendered by LogMessageRenderer.
 */
public class LogMessage {

	private final String product;
	private final String subsystem;
	private final String key;
	private final Object[] params;

	public LogMessage(String product, String subsystem, String key) {
		this(product, subsystem, key, null);
	}

	public LogMessage(String product, String subsystem, String key, Object[] params) {
		this.product = product;
		this.subsystem = subsystem;
		this.key = key;
		this.params = params;
	}

	public String getProduct() {
		return product;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public String getKey() {
		return key;
	}

	public Object[] getParams() {
		return params;
	}

	/**
	 * The key, followed by the parameters in brackets when there are any, e.g. "ERR_x [a, 1]".
	 */
	public String toString() {
		if (params == null || params.length == 0) {
			return key;
		}
		return key + " " + Arrays.toString(params);
	}
}
