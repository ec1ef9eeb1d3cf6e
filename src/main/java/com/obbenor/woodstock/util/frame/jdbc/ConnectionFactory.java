package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.pool.CreateException;
import com.obbenor.woodstock.util.frame.pool.IFactory;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Implementation of the IFactory interface for creating java.sql.Connection instances for use in
 * JDBCConnectionPool.<BR>
 * This factory uses java.sql.DriverManager.getConnection() in order to obtain a java.sql.Connection
 * instance each time that a request is made to create one.
 */
public class ConnectionFactory implements IFactory {

	/**
	 * The first 3 consecutive failures are logged with their exception, the 4th logs one summary
	 * error, and later ones log nothing until a success resets the count.
	 */
	private static int MAX_CONSECUTIVE_LOG_MESSAGES = 3;

	/**
	 * The count is static, so it is shared by every factory instance.
	 */
	private static int _consecutiveLogMessages = 0;
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ConnectionFactory.class);
	private String _url = null;
	private Properties _connectionProperties = null;
	private String _driverClassName = null;
	private boolean _isDriverRegistered = false;
	private Map _testOnReserveIntervalMap = new HashMap();
	private boolean _executeTestOnReserve = false;
	private String _testOnReserveQuery = null;
	/**
	 * Default is 60000 ms. A negative configured value becomes 0, which runs the test on every
	 * verify once the query is enabled.
	 */
	private long _testOnReserveInterval = 60 * 1000;

	public String getTestOnReserveQuery() {
		return _testOnReserveQuery;
	}

	public long getTestOnReserveInterval() {
		return _testOnReserveInterval;
	}

	public boolean executeTestOnReserveQuery() {
		return _executeTestOnReserve;
	}

	/**
	 * Creates a new ConnectionFactory instance using the supplied parameters. This constructor
	 * attempts to register the JDBCDriver with DriverManager if the "minimumsize" property is set
	 * and not "0".
	 * 
	 * @param url Const for the JDBC URL indicating what database that the jdbc connection should
	 *            connect to.
	 * @param connectionProperties Properties object used to store parameters to be passed to
	 *            DriverManager.getConnection.
	 * @param driverClassName The class name of JDBC driver used to obtain a connection with.
	 */
	public ConnectionFactory(String url, Properties connectionProperties,
			String driverClassName) {

		_url = url;
		_connectionProperties = connectionProperties;
		_driverClassName = driverClassName;
		// Attempt to register driver if minimumsize is not 0.
		String minimumSize = _connectionProperties.getProperty("minimumsize");
		// Drivers are registered eagerly only when a minimum pool size other than "0" is set.
		// Otherwise create() registers them lazily.
		if (minimumSize != null && !minimumSize.equals("0")
				&& driverClassName != null) {
			registerDriver();
		}

		String executeTestOnReserve = _connectionProperties
				.getProperty("executeTestOnReserve");
		// Only "TRUE", in any case, turns the test on. Any other value or a missing value leaves
		// it off.
		if (executeTestOnReserve != null
				&& executeTestOnReserve.equalsIgnoreCase("TRUE")) {
			_executeTestOnReserve = true;
		} else {
			_executeTestOnReserve = false;
		}
		String testQuery = _connectionProperties
				.getProperty("testOnReserveQuery");
		// An empty query is treated the same as an unset one.
		if (testQuery != null && testQuery.equals("")) {
			testQuery = null;
		}
		_testOnReserveQuery = testQuery;

		String testOnReserveInterval = _connectionProperties
				.getProperty("testOnReserveInterval");
		if (testOnReserveInterval != null) {
			try {
				_testOnReserveInterval = Long.parseLong(testOnReserveInterval);
				// Don't allow a negative interval.
				if (_testOnReserveInterval < 0) {
					_testOnReserveInterval = 0;
				}
			} catch (NumberFormatException nfe) {
				LogService.logException("UTIL", "FRAME_JDBC",
						"ERR_ConnectionFactory", nfe);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.obbenor.woodstock.util.frame.pool.IFactory#create()
	 */
	public Object create() throws CreateException {

		Object connection = null;
		String password = (String) _connectionProperties.get("password");
		try {

			// Register the driver lazily if that has not been done yet,
			// then obtain a new connection from DriverManager.
			if (!_isDriverRegistered) {
				// If registration failed earlier, the flag is still false, so every create() tries
				// again.
				registerDriver();
			}
			connection = DriverManager.getConnection(_url,
					_connectionProperties);

		} catch (Exception e) {
			// if no previous passwords, throw exception
			if (_connectionProperties.get("prevPassword") == null) {
				CreateException ce = new CreateException(
						"The driver manager could not obtain a database connection.");
				if (_consecutiveLogMessages < MAX_CONSECUTIVE_LOG_MESSAGES) {
					_consecutiveLogMessages++;
					LogService.logException("UTIL", "FRAME_JDBC",
							"ERR_ConnectionFactory_create", e);
				} else {
					if (_consecutiveLogMessages == MAX_CONSECUTIVE_LOG_MESSAGES) {
						_consecutiveLogMessages++;
						LogService.logError("UTIL", "FRAME_JDBC",
								"ERR_ConnectionFactory_create1");
					}
				}
				throw ce;
			}
			// retry with the previous password, then restore the current one
			try {
				String effDate = " ";
				if (_connectionProperties.getProperty("prevEffectiveDate") != null) {
					effDate = " with effective date "
							+ _connectionProperties
									.getProperty("prevEffectiveDate");
				}
				String prevPassword = (String) _connectionProperties
						.get("prevPassword");
				LogService
						.logDebug("Current password incorrect so trying with previous password"
								+ effDate);
				if (JDBCLogger.isDebugEnabled(cat)) {
					JDBCLogger
							.logDebug(cat,
									"Current password incorrect so trying with previous password"
											+ effDate);
				}
				// The previous password is swapped in only for this one attempt. Both paths below
				// put the current password back, so later creates try the current one first.
				_connectionProperties.setProperty("password", prevPassword);
				connection = DriverManager.getConnection(_url,
						_connectionProperties);
				_connectionProperties.setProperty("password", password);
			} catch (Exception ne) {
				_connectionProperties.setProperty("password", password);
				CreateException ce = new CreateException(
						"The driver manager could not obtain a database connection.");
				if (_consecutiveLogMessages < MAX_CONSECUTIVE_LOG_MESSAGES) {
					_consecutiveLogMessages++;
					LogService.logException("UTIL", "FRAME_JDBC",
							"ERR_ConnectionFactory_create", e);
				} else {
					if (_consecutiveLogMessages == MAX_CONSECUTIVE_LOG_MESSAGES) {
						_consecutiveLogMessages++;
						LogService.logError("UTIL", "FRAME_JDBC",
								"ERR_ConnectionFactory_create1");
					}
				}
				throw ce;
			}
		}

		// fail if no connection was obtained
		if (connection == null) {
			CreateException ce = new CreateException(
					"Could not successfully obtain a database connection.");
			if (_consecutiveLogMessages < MAX_CONSECUTIVE_LOG_MESSAGES) {
				_consecutiveLogMessages++;
				LogService.logException("UTIL", "FRAME_JDBC",
						"ERR_ConnectionFactory_create3", ce);
			} else {
				if (_consecutiveLogMessages == MAX_CONSECUTIVE_LOG_MESSAGES) {
					_consecutiveLogMessages++;
					LogService.logError("UTIL", "FRAME_JDBC",
							"ERR_ConnectionFactory_create11");
				}
			}
			throw ce;
		} else {
			// Only connections made here get a timestamp. verify() reports any connection without
			// one as unverified.
			_testOnReserveIntervalMap.put(connection, new Long(System
					.currentTimeMillis()));
		}

		// reset
		if (_consecutiveLogMessages > MAX_CONSECUTIVE_LOG_MESSAGES) {
			LogService.logError("UTIL", "FRAME_JDBC",
					"ERR_ConnectionFactory_create2");
		}
		_consecutiveLogMessages = 0;

		return connection;

	}

	/*
	 * (non-Javadoc)
	 * @see com.obbenor.woodstock.util.frame.pool.IFactory#verify(java.lang.Object)
	 */
	public boolean verify(Object item) {

		boolean verified = false;

		// If testOnReserve is active and the configured interval has elapsed, run the test query.
		if (_executeTestOnReserve) {

			try {

				Long lastTested = (Long) _testOnReserveIntervalMap.get(item);

				if (lastTested != null) {
					// Example: last tested at 1000 with an interval of 60000, the query runs once
					// the time reaches 61000. Before that, the connection counts as verified.
					if (System.currentTimeMillis() >= (lastTested.longValue() + _testOnReserveInterval)) {

						Connection conn = (Connection) item;

						PreparedStatement ps = null;
						ResultSet rs = null;

						try {
							ps = conn.prepareStatement(_testOnReserveQuery);
							// If there are any '?' characters in the test statement, then substitute
							// in a dummy string as these will always parse.
							if (_testOnReserveQuery != null
									&& _testOnReserveQuery.indexOf('?') >= 0) {
								ps.clearParameters();
								ps.setString(1, "DUMMY");
							}
							rs = ps.executeQuery();
							verified = true;
						} catch (SQLException sqle) {
							// When an exception is thrown, indicate verification failure.
							verified = false;
						} finally {
							if (rs != null) {
								try {
									rs.close();
								} catch (SQLException sqle) {
									LogService.logException("UTIL",
											"FRAME_JDBC",
											"ERR_ConnectionFactory", sqle);
								}
							}
							if (ps != null) {
								try {
									ps.close();
								} catch (SQLException sqle) {
									LogService.logException("UTIL",
											"FRAME_JDBC",
											"ERR_ConnectionFactory", sqle);
								}
							}
						}

						// The timestamp is refreshed even when the test failed, so the next test
						// waits a full interval.
						_testOnReserveIntervalMap.put(conn, new Long(System
								.currentTimeMillis()));
					} else {
						// Test interval not yet elapsed so consider it verified.
						verified = true;
					}
				} else {
					// No last tested entry for this item, so it is not verified.
					verified = false;
				}
			} catch (ClassCastException cce) {
				verified = false;
			}
		} else {
			// By default everything is verified
			verified = true;
		}

		return verified;

	}

	/**
	 * @see IFactory
	 * @param item
	 */
	public void destroy(Object item) {

		// Make sure Object is not null for what follows
		if (item != null) {

			if (item instanceof Connection) {

				try {

					// The tracking entry is removed before closing, so it is dropped even if close
					// throws.
					_testOnReserveIntervalMap.remove(item);
					// Sanity check - clean up the connection
					Connection connection = (Connection) item;
					if (!connection.isClosed()) {
						connection.close();
					}

				} catch (SQLException sqle) {
					LogService.logException("UTIL", "FRAME_JDBC",
							"ERR_ConnectionFactory", sqle);
				}
			}
		}

		item = null;

	}

	private void registerDriver() {
		try {
			Driver driver = (Driver) Class.forName(_driverClassName)
					.newInstance();
			DriverManager.registerDriver(driver);
			_isDriverRegistered = true;
		} catch (ClassNotFoundException cnfe) {
			LogService
					.logException("UTIL", "FRAME_JDBC",
							"ERR_ConnectionFactory1",
							new Object[] { "" + _driverClassName }, cnfe);
		} catch (InstantiationException ie) {
			LogService.logException("UTIL", "FRAME_JDBC",
					"ERR_ConnectionFactory11",
					new Object[] { "" + _driverClassName }, ie);
		} catch (IllegalAccessException iae) {
			LogService.logException("UTIL", "FRAME_JDBC",
					"ERR_ConnectionFactory12",
					new Object[] { "" + _driverClassName }, iae);
		} catch (SQLException sqle) {
			LogService.logException("UTIL", "FRAME_JDBC",
					"ERR_ConnectionFactory13",
					new Object[] { "" + _driverClassName }, sqle);
		}

	}

}
