/*
 * Looks up one YFS_Resource by its RESOURCE_ID column instead of its primary key. It inherits the
 * entity home and the related permission home from the primary key cache, and accessCache hands
 * out a single shared instance.
 */
package com.pelmevel.yfs.common.jvmcache.entity.resource;

import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YFSResourceIDJVMCache extends YFSResourcePKJVMCache {

    private static final String CACHE_NAME = "YFS_Resource ID JVM";
    protected YFSResourceIDJVMCache() {
        super();
    }

    private static final YFSResourceIDJVMCache INSTANCE = new YFSResourceIDJVMCache();
    
    public static YFSResourceIDJVMCache accessCache() {
    	return INSTANCE;
    }
    
    @Override
    public String getUniqueCacheName() {
        return CACHE_NAME;
    }

    @Override
    protected YFSResourceIDJVMCache instance() {
        return INSTANCE;
    }

    @Override
    protected YFS_Resource retrieveNullableValue(YFSContext ctx, String key) {
        PLTQueryBuilder query = new PLTQueryBuilder(getEntityDBHome(), true)
        .appendString("RESOURCE_ID", "=", key);

        return YFS_ResourceDBHome.getInstance().selectWithWhere(ctx, query);
    }
}
