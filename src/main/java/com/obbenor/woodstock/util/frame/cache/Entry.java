package com.obbenor.woodstock.util.frame.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * One named cache of CacheManager: its values, how many there are (count) and their summed size
 * in bytes (objectsize).
 */
public class Entry {

	public long count;
	public long objectsize;
	public boolean enabled = true;
	ICacheLoader loader;

	final Map<Object, Object> values = new HashMap<Object, Object>();
	final Map<Object, Long> sizes = new HashMap<Object, Long>();

	public Entry() {
	}
}
