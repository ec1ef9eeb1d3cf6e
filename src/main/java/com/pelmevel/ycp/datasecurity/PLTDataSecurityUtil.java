package com.pelmevel.ycp.datasecurity;

import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;

/**
 * Tells whether data security runs through extensions. It does as soon as an extension is
 * registered; otherwise the generic data filters apply.
 */
public class PLTDataSecurityUtil {

	private static final PLTDataSecurityUtil instance = new PLTDataSecurityUtil();

	public static PLTDataSecurityUtil getInstance() {
		return instance;
	}

	public boolean isDataSecurityExtensionEnabled() {
		return YFCDSExtensionPointRegistry.getInstance().hasExtensions();
	}
}
