package com.pelmevel.yfs.common.jvmcache;

import com.google.common.base.Optional;

/**
 * Lets derived implementations retrieve nullable values while the underlying
 * cache stores them wrapped in an Optional.
 */
public abstract class YFSOptionalJVMCache<CONTEXT, KEY, DATA> extends YFSJVMCache<CONTEXT, KEY, Optional<DATA>> {
	protected YFSOptionalJVMCache() {
		super();
	}
	
	protected abstract DATA retrieveNullableValue(CONTEXT ctx, KEY key);
	
	@Override
	protected Optional<DATA> retrieveValue(CONTEXT ctx, KEY key) {
		return Optional.fromNullable(retrieveNullableValue(ctx, key));
	}
}
