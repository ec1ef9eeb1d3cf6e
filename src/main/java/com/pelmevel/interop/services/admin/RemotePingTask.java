/*
 * Pings the remote manager by fetching its instance, logging a fatal message on failure.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;

import java.util.TimerTask;

/**
 * This class will ping the RemoteManager
 */

public class RemotePingTask extends TimerTask {
	private AdminScheduler _scheduler;

	public RemotePingTask(AdminScheduler scheduler) {
		_scheduler = scheduler;
	}

	public void run() {
		try {
			YFCRemoteManager.getInstance();
		} catch (Exception e) {
			cat.fatal("Could not ping the RemoteManager", e);
			return;
		}
		finally {			
			// This runs even after the return in the catch, so every run schedules the next ping.
			_scheduler.schedulePingTask();						
		}
		

	}

	private YFCLogCategory cat=YFCLogCategory.instance(RemotePingTask.class);
}
