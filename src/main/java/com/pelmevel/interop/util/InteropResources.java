/*
 * Static, synchronized access to configuration properties, delegated to the YFCConfigurator
 * singleton, with an integer reader that falls back to -1.
 */
package com.pelmevel.interop.util;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Properties;

public class InteropResources {

	private static Properties props = new Properties();

	protected InteropResources() {

	}

	public static synchronized String getProperty(String name) {

		return YFCConfigurator.getInstance().getProperty(name);

	}

	public static synchronized void setProperty(String name, String value) {

		YFCConfigurator.getInstance().setProperty(name, value);

	}

	/**
	 * A missing property gives null, and Integer.parseInt(null) throws NumberFormatException. So
	 * both missing and non-numeric values print a stack trace and return -1, which looks the same
	 * as a stored -1.
	 */
	public static synchronized int getIntegerProperty(String name) {

		String value = getProperty(name);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return -1;

	}

}
