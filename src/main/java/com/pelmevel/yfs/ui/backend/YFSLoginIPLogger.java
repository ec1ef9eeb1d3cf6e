package com.pelmevel.yfs.ui.backend;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;

/**
 * Logs the client address of console logins and of failed login attempts (the first address of
 * X-Forwarded-For when a proxy sets it, else the remote address).
 */
public class YFSLoginIPLogger {
	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSLoginIPLogger.class);

	static String getClientIPAddress(HttpServletRequest request) {
		if (request == null)
			return null;
		String fwd = request.getHeader("X-Forwarded-For");
		if (!YFCCommon.isVoid(fwd))
			return fwd.split(",")[0].trim();
		return request.getRemoteAddr();
	}

	public static void logClientIPAddress(HttpServletRequest request, String userId) {
		cat.info("Login of user " + userId + " from " + getClientIPAddress(request));
	}

	public static void logLoginFailure(Exception e, HttpServletRequest request, String userId) {
		cat.warn("Failed login of user " + userId + " from " + getClientIPAddress(request) + ": " + e.getMessage());
	}
}
