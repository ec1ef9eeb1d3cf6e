package com.pelmevel.integration.adapter;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Makes a running server pick up the services added to it in the database: every
 * yfs.server.refresh.interval minutes (0, the default, turns it off) the adapter reloads its
 * configuration and starts the new services.
 */
public class ServerRefreshUtil {

	private static final YFCLogCategory cat = YFCLogCategory.instance(ServerRefreshUtil.class);

	private final IntegrationAdapter adapter;

	public ServerRefreshUtil(IntegrationAdapter adapter) {
		this.adapter = adapter;
	}

	public void init() {
		long minutes = YFCConfigurator.getInstance().getLongProperty("yfs.server.refresh.interval", 0);
		if (minutes <= 0) {
			return;
		}
		long period = minutes * 60 * 1000;
		new Timer("ServerRefresh", true).schedule(new TimerTask() {
			public void run() {
				try {
					adapter.refresh();
				} catch (Exception e) {
					cat.error("Server refresh failed", e);
				}
			}
		}, period, period);
	}
}
