package com.pelmevel.interop.services.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies of one client's conversation with a server. A cookie added again under the same
 * name replaces the old one.
 */
public class HttpState {

	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	/** The single raw name=value cookie of the API client, or null. */
	private String cookie;

	public synchronized void addCookies(Cookie[] added) {
		for (Cookie c : added) {
			cookies.put(c.getName(), c);
		}
	}

	public synchronized Cookie[] getCookies() {
		return cookies.values().toArray(new Cookie[0]);
	}

	public synchronized String getCookie() {
		return cookie;
	}

	public synchronized void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
