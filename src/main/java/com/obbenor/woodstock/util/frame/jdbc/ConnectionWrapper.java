/*
 * Wraps one driver connection lent by a JDBCConnectionPool and forwards nearly every Connection
 * call to it through conn(), which throws once the wrapper is closed. close() hands the connection
 * back to the pool through release, and a repeated close does nothing, so later calls cannot reach
 * a connection that another borrower may already hold. Not every member passes through that check:
 * getConnection, getPoolName, getProps, unwrap and isWrapperFor for the wrapper's own types, and
 * both setClientInfo methods work after close.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled connection as callers get it. close() gives the connection back to its pool once;
 * after that every call but close and isClosed fails.
 */
public class ConnectionWrapper implements IConnectionWrapper {

	/**
	 * The pool tracks in-use connections in an IdentityHashMap, and release removes the entry for
	 * this exact object.
	 */
	private final Connection connection;
	private final JDBCConnectionPool pool;
	/**
	 * It is volatile so that a close on one thread is seen by conn() on another.
	 */
	private volatile boolean closed = false;

	/**
	 * Only pool code in this package creates wrappers, and it does so after the connection is in
	 * the pool's in-use map.
	 */
	ConnectionWrapper(Connection connection, JDBCConnectionPool pool) {
		this.connection = connection;
		this.pool = pool;
	}

	/**
	 * The driver's connection.
	 */
	public Connection getConnection() {
		// This is the same object the pool lends out again after close, and calls made on it skip
		// the closed check.
		return connection;
	}

	public String getPoolName() {
		return pool.getName();
	}

	/**
	 * Package-private access to the owning pool's settings.
	 */
	JDBCProps getProps() {
		return pool.getProps();
	}

	/**
	 * Every forwarded call goes through this gate. After close it throws an SQLException that
	 * names the pool instead of reaching the driver.
	 */
	private Connection conn() throws SQLException {
		if (closed) {
			throw new SQLException("Connection has been returned to pool " + getPoolName());
		}
		return connection;
	}

	/**
	 * Only the first call reaches release. The pool rolls back uncommitted work, restores
	 * autocommit and writability, keeps or destroys the connection, and wakes borrowers waiting
	 * for a slot.
	 */
	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			pool.release(connection);
		}
	}

	/**
	 * This is true after close even though the driver connection itself may still be open and idle
	 * in the pool.
	 */
	public boolean isClosed() throws SQLException {
		return closed || connection.isClosed();
	}

	/**
	 * A request for a type that the wrapper itself implements returns the wrapper without the
	 * closed check. Other types go to the driver through conn().
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return iface.isInstance(this) ? iface.cast(this) : conn().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || conn().isWrapperFor(iface);
	}

	public Statement createStatement() throws SQLException {
		return conn().createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return conn().prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return conn().prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return conn().nativeSQL(sql);
	}

	/**
	 * Autocommit turned off here is undone on close: release rolls back any open work and sets
	 * autocommit back on.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		conn().setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn().getAutoCommit();
	}

	public void commit() throws SQLException {
		conn().commit();
	}

	public void rollback() throws SQLException {
		conn().rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conn().getMetaData();
	}

	/**
	 * A read-only flag set here does not outlive the borrow, because release clears it before the
	 * connection idles.
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		conn().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return conn().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		conn().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return conn().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		conn().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return conn().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		conn().clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn().createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		conn().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		conn().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return conn().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return conn().setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		conn().rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		conn().releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return conn().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return conn().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return conn().prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return conn().createClob();
	}

	public Blob createBlob() throws SQLException {
		return conn().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return conn().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn().createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return conn().isValid(timeout);
	}

	/**
	 * This uses the field directly because conn() throws SQLException, which this signature
	 * (limited to SQLClientInfoException) cannot declare. Both setters therefore still reach the
	 * driver after close.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	/**
	 * The getters, unlike the setters above, throw once the wrapper is closed.
	 */
	public String getClientInfo(String name) throws SQLException {
		return conn().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return conn().getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return conn().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return conn().createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		conn().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return conn().getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		conn().abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		conn().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return conn().getNetworkTimeout();
	}
}
