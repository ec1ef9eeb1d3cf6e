/*
 * Caches the list of YFS_Resource rows whose PARENT_RESOURCE_ID matches a parent ID, optionally
 * narrowed by application code. Each entry is keyed by a ResourceCollectionCacheKey, which
 * compares on both fields. A miss runs one list query with no row limit; an empty result comes
 * back as null and a non-empty one as a read-only list. Like the primary key cache, it names the
 * resource permission home as a related home and has one instance, reached through accessCache.
 */
package com.pelmevel.yfs.common.jvmcache.entity.resource;

import com.pelmevel.shared.dbclasses.YFS_ResourceBase;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfs.common.jvmcache.entity.YFSEntityCollectionJVMCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class YFSResourceParentIDJVMCache 
	extends YFSEntityCollectionJVMCache<YFSContext, YFSResourceParentIDJVMCache.ResourceCollectionCacheKey, YFS_ResourceBase, YFS_Resource, List<YFS_Resource>> {

    private static final String CACHE_NAME = "YFS_Resource ParentID JVM"; 
	/**
	 * Private, so no subclass exists and INSTANCE is the only object of this class.
	 */
	private YFSResourceParentIDJVMCache() {
		super();
	}
	
    private static final YFSResourceParentIDJVMCache INSTANCE = new YFSResourceParentIDJVMCache();
    
    public static YFSResourceParentIDJVMCache accessCache() {
    	return INSTANCE;
    }
    
    @Override
    public String getUniqueCacheName() {
        return CACHE_NAME;
    }
    
    @Override
    protected YFSResourceParentIDJVMCache instance() {
        return INSTANCE;
    }

	@Override
	protected List<YFS_Resource> retrieveNullableValue(YFSContext oEnv,
			ResourceCollectionCacheKey key) {
		PLTQueryBuilder query = new PLTQueryBuilder(getEntityDBHome(), true) ;
		query.appendString("PARENT_RESOURCE_ID", "=", key.getParentResourceID());
		// A null application code adds no application filter, so the key (P, null) loads every
		// child of P; a non-null code adds AND APPLICATION_CODE = code.
		if (key.getApplicationCode() != null) {
			query.appendAND().
				appendString("APPLICATION_CODE", "=", key.getApplicationCode());
		}
		// Passing Integer.MAX_VALUE as the row limit means every matching child is loaded, not
		// just the first page.
		List<YFS_Resource> list = YFS_ResourceDBHome.getInstance().listWithWhere(oEnv, query, 
				Integer.MAX_VALUE);
		
		// An empty result becomes null rather than an empty list; a resource with no children, for
		// example, yields null.
		if (list.isEmpty()) {
			return null;
		}
		
		// The list is wrapped so callers cannot add or remove rows in the returned list.
		return Collections.unmodifiableList(list);
	}

	@Override
	protected YFCEntityDBHome<YFS_ResourceBase, YFS_Resource> getEntityDBHome() {
		return YFS_ResourceDBHome.getInstance();
	}

	@Override
	protected Collection<YFCEntityDBHome> getCacheChangeRelatedEntityDBHomes() {
		return Collections.unmodifiableList(Arrays.asList(new YFCEntityDBHome[]{ 
				YFS_Resource_PermissionDBHome.getInstance()    
		}));
	}

	
	/**
	 * This is a non-static inner class, so a key can only be created through an outer instance, as
	 * in accessCache().new ResourceCollectionCacheKey(parent, app).
	 */
	public class ResourceCollectionCacheKey {
		private String parentResourceID = null;
		private String applicationCode = null;
		public ResourceCollectionCacheKey(String parentResourceID, String applicationCode) {
			super();
			this.parentResourceID = parentResourceID;
			this.applicationCode = applicationCode;
		}
		public String getParentResourceID() {
			return parentResourceID;
		}
		public String getApplicationCode() {
			return applicationCode;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ResourceCollectionCacheKey)) {
				return false;
			}
			ResourceCollectionCacheKey other = (ResourceCollectionCacheKey) obj;
			// Objects.equals treats two nulls as equal, so (P1, null) equals another (P1, null)
			// but not (P1, APP).
			return Objects.equals(parentResourceID, other.parentResourceID)
					&& Objects.equals(applicationCode, other.applicationCode);
		}
		@Override
		public int hashCode() {
			// The hash is built from the same two fields as equals, so equal keys always hash
			// alike.
			return Objects.hash(parentResourceID, applicationCode);
		}
	}
}
