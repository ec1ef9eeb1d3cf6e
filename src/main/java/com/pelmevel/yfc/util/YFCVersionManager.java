package com.pelmevel.yfc.util;

import com.pelmevel.ycp.common.VersionManager;

/**
 * Version checks for the data layer, answered by the application's VersionManager.
 */
public class YFCVersionManager {

	private static final YFCVersionManager _instance = new YFCVersionManager();

	private YFCVersionManager() {
	}

	public static YFCVersionManager getInstance() {
		return _instance;
	}

	public boolean isStagedRollOutInstance() {
		return VersionManager.isStagedRollOutInstance();
	}

	public boolean isFeatureEnabled(String version) {
		return VersionManager.isFeatureEnabled(version);
	}
}
