package com.pelmevel.yfs.ui.backend;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delegated login: the user the servlet container has already authenticated on the request
 * (container security) is taken as the console user when the console session has timed out.
 */
public class DLSSOHelper {
	private static final YFCLogCategory cat = YFCLogCategory.instance(DLSSOHelper.class);

	/** The container-authenticated user of the request, or null. */
	public static String getUser(HttpServletRequest request) {
		String user = request.getRemoteUser();
		return YFCCommon.isVoid(user) ? null : user;
	}

	/** Called after a console login; notes when it differs from the container's user. */
	public static void newLogin(HttpServletRequest request, HttpServletResponse response, String userId) {
		String user = getUser(request);
		if (user != null && userId != null && !user.equals(userId)) {
			cat.warn("Console login " + userId + " differs from container user " + user);
		}
	}
}
