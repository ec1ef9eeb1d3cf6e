package com.pelmevel.yfc.dblayer;

/**
 * A cached DB home. Homes whose cached results were read through a join with this table register
 * here, and are cleared when this home's cache is cleared.
 */
public interface YFCDBCacheable {

	String getTableCode();

	/** The name the cache is registered and marked dirty under. */
	String getName();

	void registerDBCacheChangeListener(YFCDBCacheable dbHome);
}
