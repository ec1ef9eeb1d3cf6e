package com.pelmevel.yfc.util;

/**
 * String helpers.
 */
public class YFCStringUtil {

	/** Index of the first occurrence of str in buf, ignoring case, or -1. */
	public static int indexOfIgnoreCase(CharSequence buf, String str) {
		String s = buf.toString();
		for (int i = 0; i + str.length() <= s.length(); i++) {
			if (s.regionMatches(true, i, str, 0, str.length())) return i;
		}
		return -1;
	}
}
