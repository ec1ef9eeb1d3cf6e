package com.obbenor.woodstock.ldr;

/**
 * The search path the classes of this program are loaded from.
 */
public class DynamicClassLoader {

	/**
	 * The entries of the class path, separated by File.pathSeparator.
	 */
	public static String getSearchPath() {
		String path = System.getProperty("java.class.path");
		return path == null ? "" : path;
	}
}
