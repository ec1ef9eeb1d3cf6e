package com.pelmevel.interop.services.admin;

/**
 * A <code>Thread</code>, registered as JVM shutdown hook, which runs the server shutdown work.
 */
public class ShutdownTask extends Thread {

	final ShutdownUtil util;

	public ShutdownTask(ShutdownUtil util) {
		this.util = util;
	}

	public void run() {
		util.shutdown();
	}
}
