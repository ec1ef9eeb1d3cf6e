package com.pelmevel.yfs.common.jvmcache.entity;

import com.google.common.base.Optional;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

public abstract class YFSEntityJVMCache<CONTEXT extends YFCDBContext, KEY, BASE extends YFCEntity, DBI extends BASE>
		extends YFSAbstractEntityJVMCache<CONTEXT, KEY, DBI> {
	protected YFSEntityJVMCache() {
		super();
	}
	
	@Override
	public Optional<DBI> get(CONTEXT ctx, KEY key) {
		Optional<DBI> retval = super.get(ctx, key);
		// Every caller gets the same cached instance, so its DB context is reset to the caller's
		// on each hit.
		if(retval.isPresent()) {
			retval.get().setDBContext(ctx);
		}
		
		return retval;
	}
	
	@Override
	protected abstract YFCEntityDBHome<BASE, DBI> getEntityDBHome();
}
