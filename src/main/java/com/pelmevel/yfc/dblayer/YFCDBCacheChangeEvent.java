package com.pelmevel.yfc.dblayer;

import java.util.EventObject;

/**
 * The clearing of a DB home's cache; the source is that home.
 */
public class YFCDBCacheChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public YFCDBCacheChangeEvent(Object source) {
		super(source);
	}
}
