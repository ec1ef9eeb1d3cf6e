/*
 * Caches single YFS_Resource rows in the JVM, keyed by primary key, and loads a missing entry with
 * selectWithPK on the resource home. Its overrides give the YFSEntityJVMCache base the cache name,
 * the loader, the resource home and a list of related homes that names the resource permission
 * home. One instance is built at class load and is returned by both accessCache and instance.
 */
package com.pelmevel.yfs.common.jvmcache.entity.resource;

import com.pelmevel.shared.dbclasses.YFS_ResourceBase;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfs.common.jvmcache.entity.YFSEntityJVMCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class YFSResourcePKJVMCache 
	extends YFSEntityJVMCache<YFSContext, String, YFS_ResourceBase, YFS_Resource> {

    private static final String CACHE_NAME = "YFS_Resource PK JVM"; 
	/**
	 * The constructor is protected so that YFSResourceIDJVMCache can extend this class; other
	 * callers reach the shared object through accessCache.
	 */
	protected YFSResourcePKJVMCache() {
		super();
	}
	
    private static final YFSResourcePKJVMCache INSTANCE = new YFSResourcePKJVMCache();
    
    public static YFSResourcePKJVMCache accessCache() {
    	return INSTANCE;
    }
    
    @Override
    public String getUniqueCacheName() {
        return CACHE_NAME;
    }

    @Override
    protected YFSResourcePKJVMCache instance() {
        return INSTANCE;
    }

	@Override
	protected YFS_Resource retrieveNullableValue(YFSContext ctx,
			String key) {
		return YFS_ResourceDBHome.getInstance().selectWithPK(
				ctx, key);
	}

	@Override
	protected YFCEntityDBHome<YFS_ResourceBase, YFS_Resource> getEntityDBHome() {
		return YFS_ResourceDBHome.getInstance();
	}

	@Override
	protected Collection<YFCEntityDBHome> getCacheChangeRelatedEntityDBHomes() {
		// The result is a fixed, read-only list with one entry, the resource permission home;
		// Collections.unmodifiableList stops callers from adding or removing homes.
		return Collections.unmodifiableList(Arrays.asList(new YFCEntityDBHome[]{ 
				YFS_Resource_PermissionDBHome.getInstance()    
		}));
	}
}
