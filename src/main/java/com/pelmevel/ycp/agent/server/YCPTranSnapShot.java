package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_SnapshotDBHome;
import com.pelmevel.shared.dbi.YFS_Snapshot;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * Each run stores a snapshot row per service of the server: statistic "UpTime" with the minutes of
 * one period, stamped with the database time, so the rows of a service add up to how long it ran.
 */
public class YCPTranSnapShot extends TimerTask {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTranSnapShot.class);

	private final String _serverName;
	private final String _serverId;
	private final Map _serviceMap;
	private final long _periodMinutes;

	public YCPTranSnapShot(String serverName, String serverId, Map serviceMap, long periodMinutes) {
		_serverName = serverName;
		_serverId = serverId;
		_serviceMap = serviceMap;
		_periodMinutes = periodMinutes;
	}

	public void run() {
		YFSContext ctx = null;
		try {
			ctx = new YCPContext("system", "system");
			YTimestamp now = YTimestamp.newTimestamp(ctx.getDBDate().getTime());
			for (Iterator i = _serviceMap.keySet().iterator(); i.hasNext();) {
				YFS_Snapshot snapshot = YFS_Snapshot.newInstance(ctx);
				snapshot.setStatTimeStamp(now);
				snapshot.setServiceName((String) i.next());
				snapshot.setStatisticsName("UpTime");
				snapshot.setStatisticsValue(_periodMinutes);
				YFS_SnapshotDBHome.getInstance().insert(ctx, snapshot);
			}
			ctx.commit();
		} catch (Exception e) {
			cat.error("Could not store the snapshot of server " + _serverName + " (" + _serverId + ")", e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}
}
