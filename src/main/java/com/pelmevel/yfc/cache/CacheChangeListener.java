package com.pelmevel.yfc.cache;

import java.util.EventListener;

/**
 * Told when a cache it registered with is changed or cleared.
 */
public interface CacheChangeListener extends EventListener {

	public void cacheChanged(CacheChangeEvent event);
}
