/*
 * Specialises the Optional-wrapping cache for data read from one database entity table, sizing it
 * from a per-table property and wiring invalidation to changes in that table and in any related
 * tables. If the entity's home is itself cached, a listener on its change events is used;
 * otherwise extensions on the insert, update and delete extension points are registered. In both
 * routes any change empties the whole cache rather than dropping single keys.
 */
package com.pelmevel.yfs.common.jvmcache.entity;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.common.jvmcache.YFSOptionalJVMCache;

import java.util.Collection;

public abstract class YFSAbstractEntityJVMCache<CONTEXT, KEY, DATA> extends YFSOptionalJVMCache<CONTEXT, KEY, DATA> {
	protected YFSAbstractEntityJVMCache() {
		super();
	}
	
	/**
	 * Read from "yfs.jvmcache.size." plus the table code, falling back to the base default of
	 * 10000; zero or less turns caching off.
	 */
	private final int maxSize = YFCConfigurator.getInstance().getIntProperty("yfs.jvmcache.size." + getEntityDBHome().getTableCode(), super.getMaximumSize());
	private final Collection<YFCEntityDBHome> cacheChangeRelatedEntityDBHomes = getCacheChangeRelatedEntityDBHomes();
	
	@Override
	public int getMaximumSize() {
		return maxSize;
	}
	
	protected abstract YFCEntityDBHome getEntityDBHome();
	
	protected abstract Collection<YFCEntityDBHome> getCacheChangeRelatedEntityDBHomes();
	
	@Override
	protected void registerCacheChangeListeners() {
		if(getEntityDBHome().isBeingCached()) {
			registerAgainstCacheChangeListener();
		} else {
			registerAgainstDBEPs();
		}
	}
	
	private void registerAgainstCacheChangeListener() {
		CacheChangeListener listener = getCacheChangeListener();
		getEntityDBHome().registerCacheChangeListener(listener);
		
		// A null collection means there are no related tables to watch.
		if(cacheChangeRelatedEntityDBHomes != null) {
			for(YFCEntityDBHome dbHome : cacheChangeRelatedEntityDBHomes) {
				dbHome.registerCacheChangeListener(listener);
			}
		}
	}
	
	private void registerAgainstDBEPs() {
		YCPExtension extension = getExtensionPoint();
		YCPExtensionPointRegistry.getInstance().registerExtension(getEntityDBHome().getBeforeDBInsertEPName(), extension);
		YCPExtensionPointRegistry.getInstance().registerExtension(getEntityDBHome().getBeforeDBUpdateEPName(), extension);
		YCPExtensionPointRegistry.getInstance().registerExtension(getEntityDBHome().getBeforeDBDeleteEPName(), extension);
		
		if(cacheChangeRelatedEntityDBHomes != null) {
			for(YFCEntityDBHome dbHome : cacheChangeRelatedEntityDBHomes) {
				YCPExtensionPointRegistry.getInstance().registerExtension(dbHome.getBeforeDBInsertEPName(), extension);
				YCPExtensionPointRegistry.getInstance().registerExtension(dbHome.getBeforeDBUpdateEPName(), extension);
				YCPExtensionPointRegistry.getInstance().registerExtension(dbHome.getBeforeDBDeleteEPName(), extension);
			}
		}
	}
	
	private CacheChangeListener getCacheChangeListener() {
		return new CacheChangeListener() {
			@Override
			public void cacheChanged(CacheChangeEvent event) {
				// The event is not mapped to keys, so every entry is dropped.
				handleCacheChange();
			}
		};
	}
	
	private YCPExtension getExtensionPoint() {
		return new YCPExtension() {
			@Override
			public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
				// Same as the listener route: any insert, update or delete empties the whole
				// cache.
				handleCacheChange();
			}
		};
	}
}
