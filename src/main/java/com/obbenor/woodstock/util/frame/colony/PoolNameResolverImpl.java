package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the pool from the facts of a context. Facts live in partitions: pushPartition opens one
 * and returns its id, popPartition(id) closes it and every partition opened after it. The latest
 * "ColonyId", "TableType" and "TableName" facts decide; what they leave open comes from the
 * decider.
 */
public class PoolNameResolverImpl implements PoolNameResolver {

	private final DefaultConnectionDecider decider;
	/**
	 * Partition ids, and for each the index in facts where it starts.
	 */
	private final List<String> partitionIds = new ArrayList<String>();
	private final List<Integer> partitionStarts = new ArrayList<Integer>();
	private final List<Fact> facts = new ArrayList<Fact>();
	private int partitionCount = 0;

	public PoolNameResolverImpl(YFCDBContext ctx, DefaultConnectionDecider decider) {
		this.decider = decider;
	}

	public synchronized String pushPartition(String name) {
		String id = name + "#" + (++partitionCount);
		partitionIds.add(id);
		partitionStarts.add(facts.size());
		return id;
	}

	/**
	 * forceRefresh has no effect here: nothing is cached between calls.
	 */
	public String pushPartition(String name, boolean forceRefresh) {
		return pushPartition(name);
	}

	/**
	 * An unknown or null id changes nothing.
	 */
	public synchronized void popPartition(String partitionId) {
		int i = partitionId == null ? -1 : partitionIds.indexOf(partitionId);
		if (i < 0) {
			return;
		}
		int start = partitionStarts.get(i);
		facts.subList(start, facts.size()).clear();
		partitionIds.subList(i, partitionIds.size()).clear();
		partitionStarts.subList(i, partitionStarts.size()).clear();
	}

	public synchronized void addFact(String name, String value) {
		if (name != null && value != null) {
			facts.add(new Fact(name, value));
		}
	}

	public void addAllFacts(PoolNameResolver other) {
		if (other != null && other != this) {
			for (Fact f : other.getFacts()) {
				addFact(f.getName(), f.getValue());
			}
		}
	}

	public synchronized List<Fact> getFacts() {
		return new ArrayList<Fact>(facts);
	}

	public void addColonyPool(ColonyPool pool) {
		if (pool != null) {
			if (pool.getColony() != null) {
				addFact("ColonyId", pool.getColony().getColonyId());
			}
			addFact("TableType", pool.getTableType());
		}
	}

	protected synchronized String latest(String name) {
		for (int i = facts.size() - 1; i >= 0; i--) {
			if (facts.get(i).getName().equals(name)) {
				return facts.get(i).getValue();
			}
		}
		return null;
	}

	public String getColonyId() {
		String colonyId = latest("ColonyId");
		return colonyId != null ? colonyId : decider.getDefaultColonyId();
	}

	public String getTableType() {
		String tableType = latest("TableType");
		if (tableType == null) {
			tableType = ColonyConfig.getInstance().getDefaultTableTypeForTable(latest("TableName"));
		}
		return tableType;
	}

	public String getPoolId() {
		return getPoolIdForTableType(getTableType());
	}

	public String getPoolIdForTableType(String tableType) {
		return ColonyConfig.getInstance().getPoolId(getColonyId(), tableType);
	}

	public ColonyPool getColonyPool() {
		Colony colony = ColonyConfig.getInstance().getColony(null, getColonyId());
		return colony == null ? null : colony.getColonyPool(getTableType());
	}
}
