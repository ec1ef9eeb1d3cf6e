package com.pelmevel.ycp.core;

/**
 * Whether this JVM runs one of the tools rather than a server.
 */
public class YCPToolsSingleton {

	private static volatile boolean toolsJVM;

	public static void setIsToolsJVM(boolean b) {
		toolsJVM = b;
	}

	public static boolean isToolsJVM() {
		return toolsJVM;
	}
}
