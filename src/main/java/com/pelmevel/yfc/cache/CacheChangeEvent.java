package com.pelmevel.yfc.cache;

import java.util.EventObject;

/**
 * A cache changed; the source is the cache.
 */
public class CacheChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public CacheChangeEvent(Object source) {
		super(source);
	}
}
