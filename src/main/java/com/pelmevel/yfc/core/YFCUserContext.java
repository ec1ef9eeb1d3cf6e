package com.pelmevel.yfc.core;

/**
 * The user the current thread works for; null when none was set.
 */
public class YFCUserContext {

	private static final YFCUserContext _instance = new YFCUserContext();

	private final ThreadLocal<String> userId = new ThreadLocal<String>();

	private YFCUserContext() {
	}

	public static YFCUserContext getInstance() {
		return _instance;
	}

	public String getUserId() {
		return userId.get();
	}

	/**
	 * null clears the user of this thread.
	 */
	public void setUserId(String id) {
		if (id == null) {
			userId.remove();
		} else {
			userId.set(id);
		}
	}
}
