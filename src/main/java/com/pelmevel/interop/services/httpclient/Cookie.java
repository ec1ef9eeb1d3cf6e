package com.pelmevel.interop.services.httpclient;

import java.net.HttpCookie;
import java.util.List;

/**
 * A cookie a server set, with the host and path it goes back to.
 */
public class Cookie {

	private final HttpCookie cookie;

	Cookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	public String getName() {
		return cookie.getName();
	}

	public String getValue() {
		return cookie.getValue();
	}

	/**
	 * The cookies of a set-cookie or set-cookie2 header sent by host; a cookie without domain or
	 * path gets the host and the given path.
	 */
	public static Cookie[] parse(String host, int port, String path, Header setCookie) {
		List<HttpCookie> l = HttpCookie.parse(setCookie.getName() + ":" + setCookie.getValue());
		Cookie[] ret = new Cookie[l.size()];
		for (int i = 0; i < ret.length; i++) {
			HttpCookie c = l.get(i);
			if (c.getDomain() == null) {
				c.setDomain(host);
			}
			if (c.getPath() == null) {
				c.setPath(path);
			}
			ret[i] = new Cookie(c);
		}
		return ret;
	}

	/**
	 * The Cookie request header for the cookies that match host and path and have not expired, or
	 * null when none does.
	 */
	public static Header createCookieHeader(String host, String path, Cookie[] cookies) {
		StringBuilder sb = new StringBuilder();
		for (Cookie c : cookies) {
			HttpCookie hc = c.cookie;
			boolean hostOk = host.equalsIgnoreCase(hc.getDomain()) || HttpCookie.domainMatches(hc.getDomain(), host);
			if (hostOk && path.startsWith(hc.getPath()) && !hc.hasExpired()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(hc.getName()).append('=').append(hc.getValue());
			}
		}
		return sb.length() == 0 ? null : new Header("Cookie", sb.toString());
	}
}
