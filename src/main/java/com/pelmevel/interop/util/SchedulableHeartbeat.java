package com.pelmevel.interop.util;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.shared.dbclasses.YFS_HeartbeatDBHome;
import com.pelmevel.shared.dbi.YFS_Heartbeat;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Map;
import java.util.TimerTask;

/**
 * The heartbeat of a running server (an integration or agent server's service context, or an
 * application server): createRecord inserts its YFS_HEARTBEAT row with status "00", every run
 * stamps the row again (its MODIFYTS is the last beat), and updateRecord("01") marks the server
 * down when it shuts down.
 */
public class SchedulableHeartbeat extends TimerTask {
	private static YFCLogCategory cat = YFCLogCategory.instance(SchedulableHeartbeat.class);

	public static final String STATUS_UP = "00";

	private final String _serverName;
	private final String _baseServerId;
	private final String _hostName;
	private final Map<String, String> _serviceMap;
	private final String _serverType;
	private String _heartbeatKey;

	public SchedulableHeartbeat(ServiceContext sc, String serverName, String baseServerId, String hostName,
			Map<String, String> serviceMap, String serverType) {
		_serverName = serverName;
		_baseServerId = baseServerId;
		_hostName = hostName;
		_serviceMap = serviceMap;
		_serverType = serverType;
	}

	/**
	 * Inserts this server's heartbeat row and returns its server id (the base id, or the server
	 * name, with the host name), or null when the row could not be written.
	 */
	public String createRecord() {
		String serverId = (YFCCommon.isVoid(_baseServerId) ? _serverName : _baseServerId) + "_" + _hostName;
		YFSContext ctx = null;
		try {
			ctx = new YCPContext("system", "system");
			YFS_Heartbeat hb = YFS_Heartbeat.newInstance(ctx);
			hb.setServer_Id(serverId);
			hb.setServer_Name(_serverName);
			hb.setServer_Type(_serverType);
			hb.setHost_Name(_hostName);
			hb.setStatus(STATUS_UP);
			if (_serviceMap != null)
				hb.setServices(String.join(",", _serviceMap.keySet()));
			YFS_HeartbeatDBHome.getInstance().insert(ctx, hb);
			ctx.commit();
			_heartbeatKey = hb.getHeartbeat_Key();
			return serverId;
		} catch (Exception e) {
			cat.error("Could not create the heartbeat record of " + _serverName, e);
			return null;
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	public String createAppServerRecord() {
		return createRecord();
	}

	public void run() {
		updateRecord(STATUS_UP);
	}

	/**
	 * Writes the status ("00" up, "01" down) and the time of this beat to the heartbeat row.
	 */
	public void updateRecord(String status) {
		if (_heartbeatKey == null) {
			cat.warn("No heartbeat record for " + _serverName);
			return;
		}
		YFSContext ctx = null;
		try {
			ctx = new YCPContext("system", "system");
			YFS_Heartbeat hb = YFS_HeartbeatDBHome.getInstance().selectWithPKForUpd(ctx, _heartbeatKey);
			if (hb == null) {
				cat.warn("Heartbeat record of " + _serverName + " is gone");
				return;
			}
			hb.setStatus(status);
			YFS_HeartbeatDBHome.getInstance().update(ctx, hb);
			ctx.commit();
		} catch (Exception e) {
			cat.error("Could not update the heartbeat record of " + _serverName, e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	public void updateAppServerRecord(String status) {
		updateRecord(status);
	}
}
