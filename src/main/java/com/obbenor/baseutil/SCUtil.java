package com.obbenor.baseutil;

/**
 * Common checks and formatting.
 */
public class SCUtil {

	/** A String is void when null or only whitespace; any other object only when null. */
	public static boolean isVoid(Object o) {
		if (o == null) return true;
		return o instanceof String && ((String) o).trim().length() == 0;
	}

	/** Fills the %s style placeholders of message with args. */
	public static String fmt(String message, Object[] args) {
		return String.format(message, args);
	}
}
