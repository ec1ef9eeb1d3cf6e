package com.pelmevel.yfc.dblayer;

/**
 * Stands in a select cache for "no row matched", so that a miss is cached too.
 */
public final class NullYFCEntity {

	private static final NullYFCEntity INSTANCE = new NullYFCEntity();

	private NullYFCEntity() {
	}

	public static NullYFCEntity getInstance() {
		return INSTANCE;
	}
}
