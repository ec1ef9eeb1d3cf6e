/*
 * A YDate built from milliseconds or a date string that reports itself mutable.
 */
package com.pelmevel.yfc.date;

class YDateMutableImpl extends YDate {

	YDateMutableImpl(long aMillis) {
		super(aMillis);
	}

	YDateMutableImpl(String sDateStr) {
		super(sDateStr);
	}

	public boolean isMutable() {
		return true;
	}
}
