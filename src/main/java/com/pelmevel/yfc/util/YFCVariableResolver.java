package com.pelmevel.yfc.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces each ${name} in a string by the value of name: a system property (YFCConfigurator),
 * else a JVM system property, else an environment variable. Values are resolved in turn; a
 * reference that cannot be resolved, or that refers back to itself, stays as written unless
 * the caller asks for strict resolution.
 */
public class YFCVariableResolver {

	private YFCVariableResolver() {
	}

	public static String getResolvedString(String value) {
		return getResolvedString(value, false);
	}

	/**
	 * @param strict true to throw an IllegalArgumentException for a reference that cannot be resolved
	 */
	public static String getResolvedString(String value, boolean strict) {
		return resolve(value, strict, new HashSet<String>());
	}

	private static String resolve(String value, boolean strict, Set<String> inProgress) {
		if (value == null || value.indexOf("${") < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int start = value.indexOf("${", pos);
			int end = start < 0 ? -1 : value.indexOf('}', start + 2);
			if (end < 0) {
				sb.append(value, pos, value.length());
				return sb.toString();
			}
			sb.append(value, pos, start);
			String name = value.substring(start + 2, end);
			String replacement = null;
			if (inProgress.add(name)) {
				replacement = resolve(lookup(name), strict, inProgress);
				if (replacement != null && replacement.contains("${" + name + "}")) {
					replacement = null;
				}
				inProgress.remove(name);
			}
			if (replacement == null) {
				if (strict) {
					throw new IllegalArgumentException("Cannot resolve ${" + name + "} in " + value);
				}
				replacement = value.substring(start, end + 1);
			}
			sb.append(replacement);
			pos = end + 1;
		}
	}

	private static String lookup(String name) {
		String value = YFCConfigurator.getInstance().getRawProperty(name);
		if (value == null) {
			value = System.getProperty(name);
		}
		if (value == null) {
			value = System.getenv(name);
		}
		return value;
	}
}
