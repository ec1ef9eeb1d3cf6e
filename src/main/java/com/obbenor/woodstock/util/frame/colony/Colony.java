package com.obbenor.woodstock.util.frame.colony;

import java.util.List;

public interface Colony {
	public String getColonyKey();

	public String getColonyId();

	public String getPkPrefix();

	public String getStatus();

	public List<ColonyPool> getColonyPoolList();

	/**
	 * Null when the colony has no pool for the table type.
	 */
	public ColonyPool getColonyPool(String tableType);
}
