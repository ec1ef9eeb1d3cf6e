/*
 * Orders strings for lookups by the selected sort type: plain compareTo, a case-insensitive order,
 * an alternate order that places lowercase before uppercase and separators before letters and
 * digits, or byte order in a charset. Null strings sort after all non-null ones.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.util.YFCException;

import java.util.Comparator;

class LookupComparator implements Comparator<String> {
	/**
	 * Java bytes are signed, so a byte of 0x80 or above compares lower than any ASCII byte; when
	 * one array is a prefix of the other, the shorter array sorts first.
	 */
	public static Comparator<byte []> bac = new Comparator<byte []>() {
		public int compare(byte b1 [], byte b2 []) {
			int minlen = b1.length < b2.length ? b1.length : b2.length;
			for(int i=0; i<minlen; i++) {
				int delta = b1[i] - b2[i];
				if(delta != 0) {
					return delta;
				}
			}
			return b1.length - b2.length;
		}
	};

	public enum SORT_TYPE {
		NORMAL, IGNORECASE, xIBM834, CUSTOM, ALTERNATE, UNKNOWN
	}

	private SORT_TYPE sortType = SORT_TYPE.NORMAL;

	public void setSortType(SORT_TYPE sortType) {
		this.sortType = sortType;
	}

	public SORT_TYPE getSortType() {
		return this.sortType;
	}

	private String charset = null;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int compare(String o1, String o2) {
		// Nulls sort last: compare(null, "a") is 1.
		if(o1 == null && o2 == null) {
			return 0;
		}
		if(o1 == null) {
			return 1;
		}
		if(o2 == null) {
			return -1;
		}
		switch(sortType) {
			case NORMAL:	return o1.compareTo(o2);
			case IGNORECASE:return compareInsensitive(o1, o2);
			// Encoding failures, such as a charset the platform does not support, are wrapped in
			// YFCException.
			case xIBM834: try {
							byte [] b1 = o1.getBytes("x-IBM834");
							byte [] b2 = o2.getBytes("x-IBM834");
							return bac.compare(b1, b2);
						} catch(Exception e) {
							throw new YFCException(e);
						}
			// Uses the charset from setCharset; a null charset makes getBytes throw, and that
			// error is also wrapped in YFCException.
			case CUSTOM:	try {
							byte [] b1 = o1.getBytes(charset);
							byte [] b2 = o2.getBytes(charset);
							return bac.compare(b1, b2);
						} catch(Exception e) {
							throw new YFCException(e);
						}
			case ALTERNATE:
					return compareAlternate(o1, o2);
			case UNKNOWN: 	return o1.compareTo(o2);
			default:		throw new IllegalArgumentException("SortType: " + sortType);
		}
	}

	/**
	 * Example: "a" against "A" gives -1 because the lowercase letter comes first; "_x" against
	 * "ax" gives -1 because the separator comes first.
	 */
	private static final int compareAlternate(String s1, String s2) {
		int len1 = s1.length();
		int len2 = s2.length();
		int pos = 0;
		while(pos < len1 && pos < len2) {
			char c1 = s1.charAt(pos);
			char c2 = s2.charAt(pos);
			char uc1 = Character.toUpperCase(c1);
			char uc2 = Character.toUpperCase(c2);
			if(uc1 == uc2) {
				if(c1 == uc1 && c2 != uc2) {
					// Uppercase sorts after lowercase
					return 1;
				}
				if(c1 != uc1 && c2 == uc2) {
					// Lowercase sorts before uppercase
					return -1;
				}
				pos++;
				continue;
			}

			// The first test passes unless c1 is '_' or '-' and uc2 is a letter A–Z or a digit;
			// the second applies the same test to c2 and uc1.
			if((c1 != '_' && c1 != '-') || (uc2 < 'A' || uc2 > 'Z') && (uc2 < '0' || uc2 > '9')) {
				if((c2 != '_' && c2 != '-') || (uc1 < 'A' || uc1 > 'Z') && (uc1 < '0' || uc1 > '9')) {
					// Determine difference between upper case characters
					return uc1 - uc2;
				}
				// separator in o2 sorts before a letter or digit in o1
				return 1;
			}

			// separator in o1 sorts before a letter or digit in o2
			return -1;
		}
		// longer string is greater
		return len1 - len2;
	}

	/**
	 * Example: "abc" against "ABD" matches on a and b, then returns 'C' - 'D' = -1.
	 */
	private static final int compareInsensitive(String s1, String s2) {
		int len1 = s1.length();
		int len2 = s2.length();
		for(int pos=0; pos<len1 && pos<len2; pos++) {
			char c1 = s1.charAt(pos);
			char c2 = s2.charAt(pos);
			if (c1 != c2) {
				c1 = Character.toUpperCase(c1);
				c2 = Character.toUpperCase(c2);
				if (c1 != c2) {
					// Determine difference between upper case characters
					return c1 - c2;
				}
			}
		}
		// longer string is greater
		return len1 - len2;
	}
}
