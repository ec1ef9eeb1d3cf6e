package com.pelmevel.yfc.cache;

import java.util.Map;

/**
 * An object cache managed by YFCCacheManager: configured through init, emptied by refresh, and
 * reporting its use.
 */
public interface YFCCacheable {

	public void init(Map properties);

	public void refresh();

	public long getAccessCount();

	public long getHitCount();

	public long getCachedCount();

	public long getCachedSize();

	public void clearCounts();
}
