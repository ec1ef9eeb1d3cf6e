/*
 * Caches collections of entity rows for a key, treating an empty collection the same as null: both
 * are stored as absent, so callers cannot tell no rows from a null result.
 */
package com.pelmevel.yfs.common.jvmcache.entity;

import com.google.common.base.Optional;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Collection;

public abstract class YFSEntityCollectionJVMCache<CONTEXT, KEY, BASE extends YFCEntity, DBI extends BASE, COLLECTION extends Collection<DBI>>
		extends YFSAbstractEntityJVMCache<CONTEXT, KEY, COLLECTION> {
	protected YFSEntityCollectionJVMCache() {
		super();
	}
	
	@Override
	protected abstract YFCEntityDBHome<BASE, DBI> getEntityDBHome();
	
	@Override
	protected Optional<COLLECTION> retrieveValue(CONTEXT ctx, KEY key) {
		COLLECTION ret = retrieveNullableValue(ctx, key);
		
		return null != ret && !ret.isEmpty() ? Optional.of(ret) : Optional.<COLLECTION>absent();
	}
}
