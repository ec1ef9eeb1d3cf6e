package com.obbenor.woodstock.util.frame.cache;

/**
 * Loads the value of a named cache on a miss (see CacheManager.setLoader).
 */
public interface ICacheLoader {

	int SUCCESS = 0;
	int FAILURE = 1;

	/** The value for the key, read from its source. */
	Object load(Object key);

	/** Refreshes obj, the cached value of key, in place; FAILURE means it must be loaded again. */
	int refresh(Object key, Object obj);

	/** The key when this loader can load it, else null. */
	Object verifyKey(Object key);
}
