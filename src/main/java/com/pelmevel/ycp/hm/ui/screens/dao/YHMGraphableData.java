package com.pelmevel.ycp.hm.ui.screens.dao;

/**
 * The data of one graphable statistic of a monitorable, kept under its statistic name.
 */
public class YHMGraphableData {
	private String statName;

	public YHMGraphableData(String statName) {
		this.statName = statName;
	}

	public String getStatName() {
		return statName;
	}
}
