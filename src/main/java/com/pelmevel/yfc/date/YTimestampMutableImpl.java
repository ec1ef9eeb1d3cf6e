/*
 * A YTimestamp built from milliseconds or a string, with nothing added.
 */
package com.pelmevel.yfc.date;

class YTimestampMutableImpl extends YTimestamp {

	YTimestampMutableImpl(long aMillis) {
		super(aMillis);
	}

	YTimestampMutableImpl(String aTimestampStr) {
		super(aTimestampStr);
	}
}
