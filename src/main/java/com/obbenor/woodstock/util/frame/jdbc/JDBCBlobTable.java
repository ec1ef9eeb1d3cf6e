package com.obbenor.woodstock.util.frame.jdbc;

/**
 * The two blob stores: data of running transactions and configuration data.
 */
public enum JDBCBlobTable {
	TRANSACTIONAL_DATA(0), CONFIGURATION_DATA(1);

	private final int value;

	private JDBCBlobTable(int value) {
		this.value = value;
	}

	public int getIntegerValue() {
		return value;
	}
}
