/*
 * A colony with a fixed key, id, pk prefix and status, plus a list of pools that only grows;
 * ColonyConfig builds one and adds a pool per table type, and lookups scan that list.
 */
package com.obbenor.woodstock.util.frame.colony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColonyImpl implements Colony {
	private final String colonyKey;
	private final String colonyId;
	private final String pkPrefix;
	private final String status;
	private final List<ColonyPool> pools = new ArrayList<ColonyPool>();

	public ColonyImpl(String colonyKey, String colonyId, String pkPrefix, String status) {
		this.colonyKey = colonyKey;
		this.colonyId = colonyId;
		this.pkPrefix = pkPrefix;
		this.status = status;
	}

	/**
	 * A ColonyPoolImpl is tied to this colony.
	 */
	public void addColonyPool(ColonyPool pool) {
		if (pool instanceof ColonyPoolImpl) {
			((ColonyPoolImpl) pool).setColony(this);
		}
		pools.add(pool);
	}

	public String getColonyKey() {
		return colonyKey;
	}

	public String getColonyId() {
		return colonyId;
	}

	public String getPkPrefix() {
		return pkPrefix;
	}

	public String getStatus() {
		return status;
	}

	public List<ColonyPool> getColonyPoolList() {
		// A read-only view of the live list, so pools added later show through it.
		return Collections.unmodifiableList(pools);
	}

	public ColonyPool getColonyPool(String tableType) {
		for (ColonyPool pool : pools) {
			// First match wins and case is ignored, so asking for "master" finds a pool added as
			// MASTER; a pool with a null type never matches.
			if (pool.getTableType() != null && pool.getTableType().equalsIgnoreCase(tableType)) {
				return pool;
			}
		}
		return null;
	}
}
