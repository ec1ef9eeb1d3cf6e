package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Class which creates appropriate PoolNameResolver instance depending on ColonyUtil.isEnabled().
 */
public class PoolResolverFactory {
	
	private static final YFCLogCategory cat = YFCLogCategory.instance(PoolResolverFactory.class);
	
	/**
	 * Created eagerly when the class loads, so getInstance() never returns null.
	 */
	private static PoolResolverFactory instance = new PoolResolverFactory();
	
	/**
	 * Hidden constructor.
	 */
	private PoolResolverFactory() 
	{ }

	
	/**
	 * Return singleton instance of factory.
	 */
	public static PoolResolverFactory getInstance() {
		return instance;
	}
	
	
	/**
	 * One decider is shared by every multi-schema resolver this factory creates.
	 */
	private static final ConnectionDecider defaultSchemaDecider = new DefaultConnectionDecider();

	
	/**
	 * Provide instance of PoolNameResolver whichever is appropriate for multi-schema mode.
	 * @param ctx  context passed to the multi-schema resolver.
	 */
	public PoolNameResolver newResolver(YFSContext ctx) {
		
		if (cat.isDebugEnabled()) {
		   cat.debug("multischema.enabled = " + ColonyUtil.isEnabled());
		}
		// Checked on every call, so a change to ColonyUtil.isEnabled() affects only resolvers
		// created afterwards.
		if (ColonyUtil.isEnabled()) {
			return new PoolNameResolverImpl(ctx, defaultSchemaDecider);
		}
		return SingleSchemaPoolNameResolverImpl.instance();
	}
	
	/**
	 * Provide single-schema instance of PoolNameResolver.
	 * @param ctx  Unused.
	 */
	public PoolNameResolver newSingleSchemaResolver(YFSContext ctx) {
		// Always single-schema, whatever ColonyUtil.isEnabled() reports.
		return SingleSchemaPoolNameResolverImpl.instance();
	}
	
}
