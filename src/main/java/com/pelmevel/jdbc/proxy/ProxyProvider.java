package com.pelmevel.jdbc.proxy;

import java.sql.Connection;

/**
 * Wraps a JDBC connection in a proxy (for tracing or checking of the statements run on it). While
 * the provider is enabled, the connection holders hand out the proxy instead of the connection.
 */
public interface ProxyProvider {

	public boolean isEnabled();

	public boolean isProxyConnection(Connection conn);

	public Connection getProxyConnection(Connection conn);
}
