package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * The user exits of one context. A user exit is registered by setting its property (for example
 * "ycp.ue.tokenAuthentication.class") to the class that implements it; the instance is made on
 * first use and kept until clearUEMap. With no class set, getUserExit returns null and the caller
 * takes its default path.
 */
class YCPUserExitManager {

	private final Map<String, Object> ueMap = new HashMap<String, Object>();

	Object getUserExit(YFSContext ctx, String userExitPropName) {
		return getUserExit(ctx, userExitPropName, false);
	}

	/**
	 * With isRequired, a user exit that is not registered is an error instead of null.
	 */
	Object getUserExit(YFSContext ctx, String userExitPropName, boolean isRequired) {
		if (userExitPropName == null || userExitPropName.length() == 0) {
			return null;
		}
		Object ue = ueMap.get(userExitPropName);
		if (ue == null) {
			String className = YFSSystem.getProperty(userExitPropName);
			if (className == null || className.trim().length() == 0) {
				if (isRequired) {
					YFCException ex = new YFCException("UserExitNotRegistered", "No class is set for the user exit");
					ex.setAttribute("UserExit", userExitPropName);
					throw ex;
				}
				return null;
			}
			ue = YFSSystem.createInstance(className);
			ueMap.put(userExitPropName, ue);
		}
		return ue;
	}

	void clearUEMap() {
		ueMap.clear();
	}
}
