package com.pelmevel.ycp.wf.ui.screens.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The workflow definitions the graph screens read, one repository per process type and
 * organization, kept until the configurator starts again (clearCache).
 */
public class YCPWFRepository {

	private static final Map instances = new HashMap();

	private YCPWFRepository() {
	}

	public static synchronized YCPWFRepository getInstance(String processType, String organizationCode) {
		String key = processType + "|" + organizationCode;
		YCPWFRepository repos = (YCPWFRepository) instances.get(key);
		if (repos == null) {
			repos = new YCPWFRepository();
			instances.put(key, repos);
		}
		return repos;
	}

	public static synchronized void clearCache() {
		instances.clear();
	}
}
