/*
 * A JDBC Connection that also exposes a pool name string.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.Connection;

public interface IConnectionWrapper extends Connection {
	public String getPoolName();
}
