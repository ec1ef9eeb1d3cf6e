package com.pelmevel.yfs.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of rule values by organization and rule field name. init() runs at start-up and empties
 * it, so values are read fresh after a restart of the initializer.
 */
public class YFSRuleCache {
	private static final Map<String, String> rules = new ConcurrentHashMap<String, String>();

	public static void init() {
		rules.clear();
	}
}
