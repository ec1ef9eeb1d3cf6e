package com.obbenor.woodstock.util.frame.colony;

/**
 * Resolves the table type like the resolver it wraps but always in the default colony, for
 * multischema off.
 */
public class TableTypeResolverImpl extends PoolNameResolverImpl {

	private final PoolNameResolverImpl resolver;

	public TableTypeResolverImpl(PoolNameResolverImpl resolver) {
		super(null, DefaultConnectionDecider.getInstance(null));
		this.resolver = resolver;
	}

	public String pushPartition(String name) {
		return resolver.pushPartition(name);
	}

	public void popPartition(String partitionId) {
		resolver.popPartition(partitionId);
	}

	public void addFact(String name, String value) {
		resolver.addFact(name, value);
	}

	public java.util.List<Fact> getFacts() {
		return resolver.getFacts();
	}

	protected String latest(String name) {
		return "ColonyId".equals(name) ? null : resolver.latest(name);
	}
}
