package com.pelmevel.yfc.date;

/**
 * A timestamp that cannot be changed once built.
 */
class YTimestampImmutableImpl extends YTimestamp {

	// false while the super constructors set the value
	private final boolean built;

	YTimestampImmutableImpl(long aMillis) {
		super(aMillis);
		built = true;
	}

	YTimestampImmutableImpl(String aTimestampStr) {
		super(aTimestampStr);
		built = true;
	}

	public boolean isMutable() {
		return false;
	}

	public void setTime(long time) {
		if (built) throw new UnsupportedOperationException();
		super.setTime(time);
	}
}
