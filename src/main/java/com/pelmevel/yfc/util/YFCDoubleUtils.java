/*
 * Compares and rounds doubles with a tolerance: each comparison rounds both operands to SCALE
 * decimal places, half-up, so values differing only beyond the eighth place count as equal. Every
 * comparison first asks useCompareTo, and when an operand is infinite or NaN, which BigDecimal
 * cannot hold, falls back to Double.compare or Double.equals. The roundOff methods use
 * BigDecimal.valueOf, the double's shortest decimal string, so roundOff(2.675) gives 2.68 rather
 * than 2.67.
 */
package com.pelmevel.yfc.util;

import java.math.BigDecimal;

public class YFCDoubleUtils {

	/**
	 * SCALE and ROUNDING are non-final and package-visible, and every comparison here reads them,
	 * so changing either changes the tolerance of all of them.
	 */
	static int SCALE = 8;
	static int ROUNDING = BigDecimal.ROUND_HALF_UP;
	
	public static boolean equal(double d1, double d2) {
		return equals(d1, d2);
	}
	
	public static boolean equals(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			// Double.equals treats NaN as equal to NaN, unlike ==.
			return Double.valueOf(d1).equals(Double.valueOf(d2));
		}
		// new BigDecimal(d) keeps the exact binary value, then rounds it; for example 0.1 + 0.2
		// (0.30000000000000004) and 0.3 (0.29999999999999998...) both become 0.30000000, so they
		// compare equal.
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		// Both sides were set to the same scale, so BigDecimal.equals, which also compares scale,
		// agrees with compareTo here.
		return B1.equals(B2);
	}
	
	public static boolean equalDoubles(Double d1, Double d2) {
	    if(null == d1) {
	        return null == d2;
	    }
	    else if(null == d2) {
	        return false;
	    }
	    return equals(d1.doubleValue(), d2.doubleValue());
	}

	public static int getScale(double d1) {
		if (Double.isInfinite(d1) || Double.isNaN(d1)) {
			return 0;
		}
		// Trailing zeros are dropped first, e.g. 1.2500 gives 2; 100.0 strips to 1E+2 with scale
		// -2, which Math.max lifts to 0.
		return Math.max(0, BigDecimal.valueOf(d1).stripTrailingZeros().scale());
	}

	/**
	 * Return the min value.
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static double min(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) > 0 ? d2 : d1;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		// When the rounded values tie, d2 is returned, in both min and max.
		return B1.compareTo(B2) < 0 ? d1 : d2;
	}

	/**
	 * Return the max value.
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static double max(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) > 0 ? d1 : d2;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		return B1.compareTo(B2) > 0 ? d1 : d2;
	}

	public static boolean lessThan(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) < 0;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		return B1.compareTo(B2) < 0;
	}

	public static boolean greaterThan(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) > 0;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		return B1.compareTo(B2) > 0;
	}

	public static boolean greaterThanEqualTo(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) >= 0;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		return B1.compareTo(B2) >= 0;
	}

	public static boolean lessThanEqualTo(double d1, double d2) {
		if (useCompareTo(d1, d2)) {
			return Double.compare(d1,d2) <= 0;
		}
		BigDecimal B1 = new BigDecimal(d1);
		B1 = B1.setScale(SCALE, ROUNDING);
		BigDecimal B2 = new BigDecimal(d2);
		B2 = B2.setScale(SCALE, ROUNDING);
		return B1.compareTo(B2) <= 0;
	}

	public static double roundOff(double d1, int precision ){
		if (Double.isInfinite(d1) || Double.isNaN(d1)) {
			return d1;
		}
		return BigDecimal.valueOf(d1).setScale(precision,ROUNDING).doubleValue();
	}

	public static double roundOff(double d1){
		return roundOff(d1, 2);
	}
	/**
	 * @param d1
	 * @return d1 rounded to 6th precision
	 */
	public static double roundOffPrice(double d1){
		return roundOff(d1, 6);
	}

	/**
	 * True when either value is infinite or NaN, which BigDecimal cannot
	 * represent.
	 * @param d1
	 * @param d2
	 * @return
	 */
	private static boolean useCompareTo(double d1, double d2) {
		return (Double.isInfinite(d1) || Double.isInfinite(d2) || Double.isNaN(d1) || Double.isNaN(d2));
	}
}
