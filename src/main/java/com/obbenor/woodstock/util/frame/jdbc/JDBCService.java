package com.obbenor.woodstock.util.frame.jdbc;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * The connection pools by name. A pool is set up on first use from its jdbcService settings
 * (see JDBCProps). When an external DataSource is set, every pool name gets its connections from
 * it instead.
 */
public class JDBCService {

	private static final YFCLogCategory cat = YFCLogCategory.instance(JDBCService.class);

	private static final Map<String, JDBCConnectionPool> pools = new ConcurrentHashMap<String, JDBCConnectionPool>();
	private static volatile DataSource externalDataSource = null;

	public static void setExternalDataSource(DataSource ds) {
		externalDataSource = ds;
	}

	/**
	 * Null when the pool has no settings. A pool whose props were marked deleted is set up again
	 * from its settings.
	 */
	static JDBCConnectionPool getPool(String poolName) {
		if (poolName == null) {
			return null;
		}
		JDBCConnectionPool pool = pools.get(poolName);
		if (pool != null && pool.getProps().isDeleted) {
			pools.remove(poolName, pool);
			pool.shutdown();
			pool = null;
		}
		if (pool == null) {
			synchronized (pools) {
				pool = pools.get(poolName);
				if (pool == null) {
					JDBCProps props = JDBCProps.load(poolName);
					if (props == null) {
						return null;
					}
					pool = new JDBCConnectionPool(props);
					pools.put(poolName, pool);
				}
			}
		}
		return pool;
	}

	static boolean isPoolSetUp(String poolName) {
		return poolName != null && pools.containsKey(poolName);
	}

	public static Connection getConnection(String poolName) throws SQLException {
		return getConnection(poolName, false);
	}

	/**
	 * With noWait set, a pool whose connections are all in use fails at once instead of waiting.
	 */
	public static Connection getConnection(String poolName, boolean noWait) throws SQLException {
		DataSource ds = externalDataSource;
		if (ds != null) {
			return ds.getConnection();
		}
		JDBCConnectionPool pool = getPool(poolName);
		if (pool == null) {
			throw new JDBCConnectionException("No settings for pool " + poolName);
		}
		return pool.getConnection(noWait);
	}

	/**
	 * Gives the connection back (a pooled one to its pool, any other is closed). Failures are
	 * logged.
	 */
	public static void freeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			JDBCLogger.logSimpleError(cat, "Could not free connection", e);
		}
	}

	public static void freeConnection(String poolName, Connection conn) {
		freeConnection(conn);
	}

	public static JDBCProps getProps(String poolName) {
		JDBCConnectionPool pool = getPool(poolName);
		return pool == null ? null : pool.getProps();
	}

	/**
	 * Null for a connection that did not come from a pool.
	 */
	public static JDBCProps getProps(Connection conn) {
		return conn instanceof ConnectionWrapper ? ((ConnectionWrapper) conn).getProps() : null;
	}

	/**
	 * A stream that writes a new blob of the table; its connection comes from the pool of
	 * ownerTable (the table that will hold the token). With blobTracking the row is marked as
	 * tracked.
	 */
	public static JDBCOutputStreamWrapper getOutputStream(long wfId, JDBCBlobTable table, String ownerTable) {
		return getOutputStream(wfId, table, ownerTable, false);
	}

	public static JDBCOutputStreamWrapper getOutputStream(long wfId, JDBCBlobTable table, String ownerTable, boolean blobTracking) {
		return new JDBCOutputStreamWrapper(null, wfId, table, ownerTable, blobTracking);
	}

	/**
	 * A stream that appends to the blob of the token.
	 */
	public static JDBCOutputStreamWrapper getOutputStreamForAppend(String token, long wfId, JDBCBlobTable table, String ownerTable) {
		return new JDBCOutputStreamWrapper(token, wfId, table, ownerTable, false);
	}
}
