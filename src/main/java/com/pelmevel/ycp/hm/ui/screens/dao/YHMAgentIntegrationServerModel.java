package com.pelmevel.ycp.hm.ui.screens.dao;

/**
 * An agent or integration server shown by the monitor; entries of sorting type 0 are listed before
 * those of type 1.
 */
public class YHMAgentIntegrationServerModel {
	private String name;
	private int sortingType;

	public YHMAgentIntegrationServerModel(String name, int sortingType) {
		this.name = name;
		this.sortingType = sortingType;
	}

	public String getName() {
		return name;
	}

	public int getSortingType() {
		return sortingType;
	}
}
