/*
 * One shared table of monitorables keyed by getId. Every access is synchronized on the instance,
 * so threads may add, read and clear it concurrently.
 */
package com.pelmevel.ycp.hm.ui.screens.dao;

import com.pelmevel.ycp.hm.ui.screens.util.YHMMonitorable;

import java.util.HashMap;
import java.util.Map;

/**
 * The monitorables the health monitor currently shows, by id.
 */
public class YHMMonitorRepository {
	private static final YHMMonitorRepository instance = new YHMMonitorRepository();
	private Map monitorables = new HashMap();

	public static YHMMonitorRepository getInstance() {
		return instance;
	}

	public synchronized void addMonitorable(YHMMonitorable m) {
		// A monitorable whose id is already present replaces the earlier one.
		monitorables.put(m.getId(), m);
	}

	public synchronized YHMMonitorable getMonitorable(String id) {
		return (YHMMonitorable) monitorables.get(id);
	}

	public synchronized void clearRepository() {
		monitorables.clear();
	}
}
