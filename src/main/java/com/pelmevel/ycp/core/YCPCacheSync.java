package com.pelmevel.ycp.core;

import com.obbenor.woodstock.util.frame.cache.CacheHandlerStruct;
import com.pelmevel.yfc.cache.YFCCacheManager;

import java.util.List;
import java.util.Set;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * The cache work of one commit: the database caches of the entities the transaction changed are
 * refreshed and the external cache changes handled everywhere. Registered with an enclosing
 * transaction it runs once that transaction has committed; otherwise the context calls
 * refreshCache itself after its commit.
 */
class YCPCacheSync implements Synchronization {

	private final Set<String> dirtyCache;
	private final List<CacheHandlerStruct> cacheHandlerList;

	YCPCacheSync(Set<String> dirtyCache, List<CacheHandlerStruct> cacheHandlerList) {
		this.dirtyCache = dirtyCache;
		this.cacheHandlerList = cacheHandlerList;
	}

	void refreshCache() {
		YFCCacheManager.getInstance().refreshEverywhere(dirtyCache, "Database");
		YFCCacheManager.getInstance().handleCacheEverywhere(cacheHandlerList);
	}

	public void beforeCompletion() {
	}

	public void afterCompletion(int status) {
		if (status == Status.STATUS_COMMITTED) {
			refreshCache();
		}
	}
}
