/*
 * Answers pool questions from ColonyConfig alone, always with a null context, so each result
 * depends only on configuration. The partition and fact methods keep no state: pushPartition
 * returns null and the others do nothing, so a push/pop pair has nothing to undo. getPoolId and
 * getColonyPool both start from getTableType, the default table type looked up for a null table.
 */
package com.obbenor.woodstock.util.frame.colony;

import java.util.Collections;
import java.util.List;

/**
 * One shared resolver for multischema off: facts are ignored and every table type goes to the
 * default colony's pool.
 */
public class SingleSchemaPoolNameResolverImpl implements PoolNameResolver {

	private static final SingleSchemaPoolNameResolverImpl instance = new SingleSchemaPoolNameResolverImpl();

	public static SingleSchemaPoolNameResolverImpl instance() {
		return instance;
	}

	/**
	 * Both overloads ignore their arguments; the null id they return is what popPartition later
	 * receives and ignores.
	 */
	public String pushPartition(String name) {
		return null;
	}

	public String pushPartition(String name, boolean forceRefresh) {
		return null;
	}

	public void popPartition(String partitionId) {
	}

	public void addFact(String name, String value) {
	}

	public void addAllFacts(PoolNameResolver other) {
	}

	public List<Fact> getFacts() {
		return Collections.emptyList();
	}

	public void addColonyPool(ColonyPool pool) {
	}

	public String getColonyId() {
		return ColonyConfig.getInstance().getDefaultColony(null).getColonyId();
	}

	public String getTableType() {
		return ColonyConfig.getInstance().getDefaultTableTypeForTable(null);
	}

	public String getPoolId() {
		return getPoolIdForTableType(getTableType());
	}

	public String getPoolIdForTableType(String tableType) {
		return ColonyConfig.getInstance().getPoolId(null, tableType);
	}

	public ColonyPool getColonyPool() {
		return ColonyConfig.getInstance().getDefaultColony(null).getColonyPool(getTableType());
	}
}
