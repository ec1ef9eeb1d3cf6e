package com.pelmevel.interop.services.security.util;

import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * Whether API security (user tokens, API authorization) is in force: it is, unless the property
 * api.security.enabled is false.
 */
public class APIAuthorizationHelper {

	public static boolean isSecurityAvailable() {
		return YFCConfigurator.getInstance().getBooleanProperty("api.security.enabled", true);
	}
}
