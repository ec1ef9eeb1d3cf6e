package com.pelmevel.yfs.common.jvmcache.entity;

import com.google.common.base.Optional;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Collections;

public abstract class YFSEntityJVMCache<CONTEXT extends YFCDBContext, KEY, BASE extends YFCEntity, DBI extends BASE>
		extends YFSAbstractEntityJVMCache<CONTEXT, KEY, DBI> {
	protected YFSEntityJVMCache() {
		super();
	}
	
	@Override
	public Optional<DBI> get(CONTEXT ctx, KEY key) {
		Optional<DBI> retval = super.get(ctx, key);
		// Every caller gets its own copy of the cached instance, in the caller's DB context, so
		// no caller works in another's context.
		if(retval.isPresent()) {
			retval = Optional.of((DBI) YFCEntityDBHome.clone(Collections.singletonList(retval.get()), ctx).get(0));
		}
		
		return retval;
	}
	
	@Override
	protected abstract YFCEntityDBHome<BASE, DBI> getEntityDBHome();
}
