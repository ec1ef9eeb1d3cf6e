package com.pelmevel.yfc.util;

import java.util.Map;

/**
 * Cache that lives for one transaction: objects by cache name and identifier.
 */
public interface YFCTransactionCache {

	public Map getEntityMap(String sCacheName);

	public void addObjectToCache(String sCacheName, String sIdentifier, Object objDB);

	public Object getObjectFromCache(String sCacheName, String sIdentifier);

	public void clear();

	public void clear(String sEntity);

	public void clear(String sEntity, String sKey);
}
