package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.Manager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connections of the default pool, the one the "dbPool" setting names.
 */
public class ConnectionService {

	private static final ConnectionService instance = new ConnectionService();

	private static final String[] VENDOR_NAMES = new String[15];
	static {
		VENDOR_NAMES[3] = "oracle";
		VENDOR_NAMES[4] = "mysql";
		VENDOR_NAMES[5] = "mssql";
		VENDOR_NAMES[6] = "db2";
		VENDOR_NAMES[9] = "db2iseries";
		VENDOR_NAMES[11] = "informix";
		VENDOR_NAMES[13] = "soliddb";
		VENDOR_NAMES[14] = "derby";
	}

	private ConnectionService() {
	}

	public static ConnectionService getInstance() {
		return instance;
	}

	public static String getPoolName() {
		return Manager.getProperty("dbPool");
	}

	/**
	 * True once the default pool has been set up by a first use.
	 */
	public static boolean isInitialized() {
		return JDBCService.isPoolSetUp(getPoolName());
	}

	public Connection getConnection() throws JDBCConnectionException {
		try {
			return JDBCService.getConnection(getPoolName());
		} catch (JDBCConnectionException e) {
			throw e;
		} catch (SQLException e) {
			throw new JDBCConnectionException(e.getMessage(), e);
		}
	}

	public void freeConnection(Connection conn) {
		JDBCService.freeConnection(conn);
	}

	/**
	 * The "dbvendor" setting of the default pool, else the name of the vendor its URL names
	 * ("derby", "oracle", ...); null when the default pool has no settings.
	 */
	public String getDBType() {
		JDBCProps props = JDBCService.getProps(getPoolName());
		if (props == null) {
			return null;
		}
		if (props.dbNameStr != null && props.dbNameStr.length() > 0) {
			return props.dbNameStr;
		}
		return props.dbVendor < VENDOR_NAMES.length ? VENDOR_NAMES[props.dbVendor] : null;
	}

	/**
	 * Runs the test query of the connection's pool; throws when it fails. A connection without a
	 * test query is not tested.
	 */
	public void testConnection(Connection conn) throws SQLException {
		JDBCProps props = JDBCService.getProps(conn);
		if (props == null || props.testQuery == null) {
			return;
		}
		PreparedStatement ps = conn.prepareStatement(props.testQuery);
		try {
			if (props.testQuery.indexOf('?') >= 0) {
				ps.setString(1, "DUMMY");
			}
			ResultSet rs = ps.executeQuery();
			rs.close();
		} finally {
			ps.close();
		}
	}
}
