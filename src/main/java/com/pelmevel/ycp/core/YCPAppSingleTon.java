package com.pelmevel.ycp.core;

/**
 * Whether this JVM runs inside an application server (true until a standalone main says otherwise).
 */
public class YCPAppSingleTon {

	private static volatile boolean inAppServer = true;

	public static void setInAppServer(boolean b) {
		inAppServer = b;
	}

	public static boolean isInAppServer() {
		return inAppServer;
	}
}
