package com.obbenor.woodstock.util;

public class BaseUtil {

	/** Does nothing; marks a branch that is left empty on purpose. */
	public static void noop() {
	}

	/** Ends the JVM with the given code even when non-daemon threads are still running. */
	public static void exitForJVMBug(int rc) {
		System.out.flush();
		System.err.flush();
		System.exit(rc);
	}
}
