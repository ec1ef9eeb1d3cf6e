/*
 * Keeps one transaction cache object per module name, created by reflection from a static registry
 * of module to class name that starts with only the YCP entry and grows through
 * addTransactionCacheClass. getTransactionCache returns the existing instance or builds it under
 * the manager's lock. The context given to setContext is pushed into the YCP cache whenever it
 * exists. Both clear methods reach every created module cache and then the entity caches, if any
 * were created.
 */
package com.pelmevel.ycp.core.cache;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCTransactionCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YCPTransactionCacheManager {
	/**
	 * Map from module name to its created instance, wrapped as synchronized because
	 * getTransactionCache reads it before taking the lock.
	 */
	private Map cacheMap   = Collections.synchronizedMap(new HashMap());
	/**
	 * Map from module name to implementation class name, shared by all managers.
	 */
	private static Map classMap = null; 
	private EntityTransactionCaches entityTransactionCaches = null;

	static {
		classMap = new HashMap();
		classMap.put("YCP", "com.pelmevel.ycp.core.cache.YCPTransactionCacheImpl");
	}


	public static void addTransactionCacheClass(String module, String className) {
		classMap.put(module, className);
	}


	public YCPTransactionCacheManager()  {
	}

	public EntityTransactionCaches getEntityTransactionCaches() {
		if (null == entityTransactionCaches)
			entityTransactionCaches = new EntityTransactionCaches();	
		return entityTransactionCaches;
	}

	private void setContextInYCPCache() {
		if (cacheMap.containsKey("YCP")) {
			YCPTransactionCacheImpl oObj = (YCPTransactionCacheImpl)cacheMap.get("YCP");
			oObj.setContext(ctx);
		}
	}

	public Object getTransactionCache(String sModuleName) {
		if (cacheMap.containsKey(sModuleName))
			return cacheMap.get(sModuleName);
		// The map is checked again under the lock so two threads asking for the same missing
		// module create one instance. An unknown module or any reflection failure becomes YCP0135.
		synchronized (this) {
			if (cacheMap.containsKey(sModuleName))
				return cacheMap.get(sModuleName);
			if (!classMap.containsKey(sModuleName))
				throw new YFCException("YCP0135");
			try {				
				Object obj = Class.forName((String)classMap.get(sModuleName)).newInstance();
				cacheMap.put(sModuleName, obj);
				// If setContext has not run yet, ctx is still null here.
				setContextInYCPCache() ;
				return obj;
			} catch (Exception ex) {
				throw new YFCException(ex, "YCP0135");
			}
		}
	}

	public void clear() {
		Iterator i = cacheMap.keySet().iterator();
		while (i.hasNext()) {
			String module = (String) i.next();
			YFCTransactionCache oCache = (YFCTransactionCache)cacheMap.get(module);
			oCache.clear();
		}

		if (entityTransactionCaches != null)
			entityTransactionCaches.clearAll();

	}

	public void clear(String entityName, String key) {
		Iterator i = cacheMap.keySet().iterator();
		while (i.hasNext()) {
			String module = (String) i.next();
			YFCTransactionCache oCache = (YFCTransactionCache)cacheMap.get(module);
			oCache.clear(entityName, key);
		}

		// No entity and no key clears all entity caches, and an entity without a key clears that
		// entity. Otherwise only that key's entry is cleared.
		if (entityTransactionCaches != null) {
			if (YFCCommon.isVoid(entityName) && YFCCommon.isVoid(key))
				entityTransactionCaches.clearAll();
			else if (YFCCommon.isVoid(key)) 
				entityTransactionCaches.clear(entityName);
			else 
				entityTransactionCaches.clearPKCache (entityName, key);
		}
	}

	YFSContext ctx = null;
	public void setContext(YFSContext oCtx) {
		ctx = oCtx;
		setContextInYCPCache();
	}
}
