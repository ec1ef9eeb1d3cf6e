/*
 * Singleton that answers JDBCProps for a connection or a named pool by passing each lookup
 * straight to JDBCService.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.Connection;

public class SqlUtil {

	private static final SqlUtil instance = new SqlUtil();

	public static SqlUtil getInstance() {
		return instance;
	}

	public JDBCProps getProps(Connection conn) {
		return JDBCService.getProps(conn);
	}

	public JDBCProps getProps(String poolName) {
		return JDBCService.getProps(poolName);
	}
}
