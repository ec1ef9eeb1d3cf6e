package com.pelmevel.yfc.date;

/**
 * A date that cannot be changed once built.
 */
class YDateImmutableImpl extends YDate {

	// false while the super constructors set the value
	private final boolean built;

	YDateImmutableImpl(long aMillis) {
		super(aMillis);
		built = true;
	}

	YDateImmutableImpl(String sDateStr) {
		super(sDateStr);
		built = true;
	}

	public void setTime(long time) {
		if (built) throw new UnsupportedOperationException();
		super.setTime(time);
	}
}
