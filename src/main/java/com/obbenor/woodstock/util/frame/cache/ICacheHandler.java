package com.obbenor.woodstock.util.frame.cache;

import java.io.Serializable;

/**
 * Handler of an external cache, told of one cache change (operation on key and value) at a time.
 */
public interface ICacheHandler {

	public void handleCache(String cacheName, Serializable key, Serializable value, String operation);
}
