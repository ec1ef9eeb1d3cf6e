package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.core.YFCUserContext;

/**
 * Per-thread values that statistics are collected under.
 */
public class YFCThreadLocalRegistry {

	private static final YFCThreadLocalRegistry _instance = new YFCThreadLocalRegistry();

	private YFCThreadLocalRegistry() {
	}

	public static YFCThreadLocalRegistry getInstance() {
		return _instance;
	}

	/**
	 * The user of the current thread, as held by YFCUserContext.
	 */
	public String getUserId() {
		return YFCUserContext.getInstance().getUserId();
	}
}
