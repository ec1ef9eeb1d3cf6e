package com.pelmevel.yfc.core;

/**
 * Base class with the common void and equality checks. A String is void when null or made up
 * of whitespace; any other object only when null.
 */
public class YFCObject {

	private static final int DEBUG_LEVEL = Integer.getInteger("yfc.debug.level", 0).intValue();

	public static boolean isVoid(Object o) {
		if (o == null) return true;
		if (o instanceof String) return ((String)o).trim().length() == 0;
		return false;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/** Two void values are equal, so equals(null, " ") is true. */
	public static boolean equals(Object op1, Object op2) {
		return !isVoid(op1) ? op1.equals(op2) : isVoid(op2);
	}

	public static boolean equals(long l1, long l2) {
		return l1 == l2;
	}

	/** Equal when they differ by less than 0.0001. */
	public static boolean equals(double d1, double d2) {
		return Math.abs(d2 - d1) < 0.0001;
	}

	public static void assertThat(boolean condition, String message) {
		if (!condition) throw new IllegalStateException(message);
	}

	/** Prints msg when the system property yfc.debug.level is at least level. */
	public static void debugStmt(int level, String msg) {
		if (level <= DEBUG_LEVEL) System.err.println(msg);
	}
}
