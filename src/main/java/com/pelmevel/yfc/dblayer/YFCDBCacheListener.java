package com.pelmevel.yfc.dblayer;

/**
 * Told when the cache of a DB home it registered with has been cleared.
 */
public interface YFCDBCacheListener {

	void dbCacheChanged(YFCDBCacheChangeEvent oEvent);
}
