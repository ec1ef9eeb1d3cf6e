package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * This is a singleton, and the table type flag is static, so enableTableTypeResolution affects
 * every caller in the JVM.
 */
public class PoolResolverFactory {

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(PoolResolverFactory.class);

	private static PoolResolverFactory instance = new PoolResolverFactory();

	private PoolResolverFactory() {
	}

	public static PoolResolverFactory getInstance() {
		return instance;
	}

	/**
	 * This flag is consulted only when multischema is disabled. When multischema is enabled, the
	 * full resolver is returned regardless.
	 */
	private static boolean forceTableTypeResolution = false;

	/**
	 * If multischema enabled, return full featured resolver
	 * 
	 * If multischema disabled return a pass thru resolver. If multischema
	 * disabled, and forceTableTypeResolution is enabled, return a table type
	 * resolver impl even if multischema is disabled.
	 */
	public PoolNameResolver newResolver(YFSContext ctx) {
		if (cat.isVerboseEnabled())
			cat.verbose("multischema.enabled = " + ColonyUtil.isEnabled());
		if (ColonyUtil.isEnabled()) {
			return new PoolNameResolverImpl(ctx,
					DefaultConnectionDecider.getInstance(ctx));
		} else if (forceTableTypeResolution) {
			cat.verbose(" using TableTypeResolverImpl ");
			PoolNameResolverImpl resolver = new PoolNameResolverImpl(ctx,
					DefaultConnectionDecider.getInstance(ctx));
			// The full resolver is built exactly as in the multischema case and then wrapped.
			return new TableTypeResolverImpl(resolver);
		} else {
			// This returns a shared instance, not a new resolver per context.
			return SingleSchemaPoolNameResolverImpl.instance();
		}
	}

	/**
	 * Always returns the single schema pass thru resolver.
	 */
	public PoolNameResolver newSingleSchemaResolver(YFSContext ctx) {
		return SingleSchemaPoolNameResolverImpl.instance();
	}

	/**
	 * Enable table type resolution even if multischema is not enabled
	 */
	public void enableTableTypeResolution(boolean force) {
		forceTableTypeResolution = force;
	}

}
