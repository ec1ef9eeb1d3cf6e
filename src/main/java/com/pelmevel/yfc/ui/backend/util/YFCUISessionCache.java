package com.pelmevel.yfc.ui.backend.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Values a console page hands to a later request of the same session (e.g. the exception an
 * error page shows under its error id). Kept in a map in the session, so they end with it.
 */
public class YFCUISessionCache {
	private static final String SESSION_ATTRIBUTE = YFCUISessionCache.class.getName();
	private static final YFCUISessionCache instance = new YFCUISessionCache();

	public static YFCUISessionCache getInstance() {
		return instance;
	}

	private Map getCache(HttpSession session) {
		synchronized (session) {
			Map cache = (Map) session.getAttribute(SESSION_ATTRIBUTE);
			if (cache == null) {
				cache = new HashMap();
				session.setAttribute(SESSION_ATTRIBUTE, cache);
			}
			return cache;
		}
	}

	public void setAttribute(HttpServletRequest request, String key, Object value) {
		Map cache = getCache(request.getSession());
		synchronized (cache) {
			cache.put(key, value);
		}
	}

	public Object getAttribute(HttpServletRequest request, String key) {
		HttpSession session = request.getSession(false);
		if (session == null)
			return null;
		Map cache = getCache(session);
		synchronized (cache) {
			return cache.get(key);
		}
	}
}
