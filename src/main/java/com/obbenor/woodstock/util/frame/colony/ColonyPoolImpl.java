package com.obbenor.woodstock.util.frame.colony;

/**
 * Table types whose rows are spread over colonies by key are listed in the
 * "colony.keyed.tabletypes" setting (default TRANSACTION); the others are shared.
 */
public class ColonyPoolImpl implements ColonyPool {
	private final String tableType;
	private final String poolId;
	private Colony colony;

	public ColonyPoolImpl(String tableType, String poolId) {
		this.tableType = tableType;
		this.poolId = poolId;
	}

	void setColony(Colony colony) {
		this.colony = colony;
	}

	public String getTableType() {
		return tableType;
	}

	public String getPoolId() {
		return poolId;
	}

	public Colony getColony() {
		return colony;
	}

	public boolean keyDeterminesColony() {
		return ColonyConfig.getInstance().isKeyedTableType(tableType);
	}

	public boolean isShared() {
		return !keyDeterminesColony();
	}

	public String toString() {
		return tableType + ":" + poolId;
	}
}
