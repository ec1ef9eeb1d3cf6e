package com.pelmevel.yfc.ui.backend.activity;

/**
 * Start of activity tracking in a server process: sets up the process-wide activity configuration
 * (PLTActivityConfigManager) that configs and server associations are added to.
 */
public class PLTActivityTrackingHelper {

	public static void initialize() {
		PLTActivityConfigManager.getInstance();
	}
}
