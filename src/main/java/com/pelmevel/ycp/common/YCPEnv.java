package com.pelmevel.ycp.common;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's settings of a client JVM, taken from the attributes of the user information
 * element the server returns (UserName, LocaleCode, OrganizationCode, LoginID, ...).
 */
public class YCPEnv {

	private static final Map<String, String> systemProperties = new ConcurrentHashMap<String, String>();

	protected YCPEnv() {
	}

	/** Replaces the settings by the attributes of the element. */
	public static void setSystemProperties(YFCElement userInfo) {
		systemProperties.clear();
		systemProperties.putAll(userInfo.getAttributes());
	}

	/** The setting, or null. */
	public static String getSystemProperty(String name) {
		return name == null ? null : systemProperties.get(name);
	}

	private static String getFirst(String name, String other) {
		String value = getSystemProperty(name);
		return value != null ? value : getSystemProperty(other);
	}

	public static String getUserId() {
		return getFirst("LoginID", "Loginid");
	}

	public static String getOrganizationCode() {
		return getFirst("OrganizationCode", "OrganizationKey");
	}

	public static String getLocaleCode() {
		return getSystemProperty("LocaleCode");
	}
}
