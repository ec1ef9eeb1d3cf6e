/*
 * Lazily built, size-bounded in-memory caches on Guava: get returns the cached value for a key or
 * loads it through the subclass's retrieveValue, and put stores one directly. The cache is created
 * on first use, which is also when the subclass registers whatever will later invalidate entries
 * through handleCacheChange. A maximum size of zero or less disables caching, so every get loads
 * afresh and put does nothing.
 */
package com.pelmevel.yfs.common.jvmcache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class YFSJVMCache<CONTEXT, KEY, DATA> {
	protected static final int DEF_CACHE_MAX_SIZE = 10000;
	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSJVMCache.class);

	private Cache<KEY, DATA> cache = null;
	
	protected YFSJVMCache() { }
	
	protected abstract YFSJVMCache<CONTEXT, KEY, DATA> instance();
	
	/**
	 * Synchronized so concurrent first calls build, and register listeners for, only one cache.
	 */
	protected synchronized Cache<KEY, DATA> getCache() {
		if(null == cache && isEnabled()) {
			cache = createCache();
		}
		
		return cache;
	}
	
	protected Cache<KEY, DATA> createCache() {
		registerCacheChangeListeners();
		return CacheBuilder.newBuilder().maximumSize(getMaximumSize()).build();
	}
	
	public boolean isEnabled() {
		return getMaximumSize() > 0;
	}
	
	public int getMaximumSize() {
		return DEF_CACHE_MAX_SIZE;
	}
	
	public abstract String getUniqueCacheName();
	
	protected abstract void registerCacheChangeListeners();
	
	protected void handleCacheChanges(Collection<KEY> keys) {
		for(KEY key : keys) {
			handleCacheChange(key);
		}
	}
	
	protected void handleCacheChange(KEY key) {
		cat.debug("Dropping cache entry from " + getUniqueCacheName() + " cache for key: " + key);
		getCache().invalidate(key);
	}
	
	protected void handleCacheChange() {
		cat.debug("Dropping all data from the " + getUniqueCacheName() + " cache.");
		getCache().invalidateAll();
	}
	
	public DATA get(CONTEXT ctx, KEY key) {
		Cache<KEY, DATA> c = getCache();
		if(null == c) {
			return instance().retrieveValue(ctx, key);
		}
		try {
			// Guava runs the loader only on a miss, and concurrent callers for the same key wait
			// for a single load; the loader must not return null, which Guava rejects.
			return c.get(key, new YFSJVMCacheKey(ctx, key));
		} catch (ExecutionException e) {
			throw new YFCException(e);
		}
	}
	
	/**
	 * Loads the value to be cached for the given key when it is not yet in the cache.
	 */
	protected abstract DATA retrieveValue(CONTEXT ctx, KEY key);
	
	public void put(KEY key, DATA data) {
		Cache<KEY, DATA> c = getCache();
		if(null != c) {
			c.put(key, data);
		}
	}
	
	private class YFSJVMCacheKey implements Callable<DATA> {
		public YFSJVMCacheKey(CONTEXT ctx, KEY key) {
			this.ctx = ctx;
			this.key = key;
		}
		
		CONTEXT ctx = null;
		KEY key = null;
		
		@Override
		public DATA call() throws Exception {
			return instance().retrieveValue(ctx, key);
		}
	}
}
