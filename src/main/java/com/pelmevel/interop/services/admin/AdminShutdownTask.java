package com.pelmevel.interop.services.admin;

import java.util.TimerTask;

/**
 * A <code>TimerTask</code> which will cause the admin scheduler to
 * shutdown the agent
 */

public class AdminShutdownTask extends TimerTask {

	final AdminScheduler scheduler;

	public AdminShutdownTask(AdminScheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Calls annihilate with false, so the server is unregistered directly rather than through
	 * YIFRemoteShutdown.
	 */
	public void run() {
		scheduler.annihilate();
	}

}
