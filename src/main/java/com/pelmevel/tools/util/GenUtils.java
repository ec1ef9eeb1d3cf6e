package com.pelmevel.tools.util;

/**
 * Name helpers of the code generators.
 */
public class GenUtils {

	public static String lcaseFirst(String s) {
		if (s == null || s.length() == 0)
			return s;
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	public static String ucaseFirst(String s) {
		if (s == null || s.length() == 0)
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Turns a column name into a Java name that keeps the underscores: each word is lower case with
	 * an upper case first letter, so ORGANIZATION_CODE gives Organization_Code (organization_Code
	 * when capitalizeFirst is false).
	 */
	public static String getVarName(String columnName, boolean capitalizeFirst) {
		if (columnName == null)
			return null;
		StringBuilder sb = new StringBuilder(columnName.length());
		boolean wordStart = true;
		for (char c : columnName.toCharArray()) {
			if (c == '_') {
				sb.append(c);
				wordStart = true;
			} else {
				sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				wordStart = false;
			}
		}
		return capitalizeFirst ? sb.toString() : lcaseFirst(sb.toString());
	}

	public static String stripUnderScores(String s) {
		return s == null ? null : s.replace("_", "");
	}

	/** The shadow column that holds the upper-case copy of a case-insensitive search column. */
	public static String generateCaseInsenstitveSearchColumnName(String columnName) {
		return columnName == null ? null : "UPPER_" + columnName;
	}
}
