package com.pelmevel.tools.ydk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most the given number of entries; the least recently used one is dropped to
 * make room.
 */
public class YDKSimpleCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public YDKSimpleCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
