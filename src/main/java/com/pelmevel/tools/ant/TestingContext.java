package com.pelmevel.tools.ant;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.ant.taskdefs.TestFrameWorkDBDriver;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The context the testing tasks (Build, Install, Truncate) work in: one YCPContext per thread,
 * made on first use for the given user and program id, committed, rolled back or closed by the
 * tasks. The program id names the context only when it is made.
 */
public class TestingContext {

	private static final ThreadLocal<TestingContext> instance = new ThreadLocal<TestingContext>();

	private final YCPContext ycpContext;

	private TestingContext(String userId, String progId) {
		try {
			ycpContext = new YCPContext(userId, progId);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static TestingContext getInstance(String userId, String progId) {
		return getInstance(userId, progId, true);
	}

	/**
	 * With shared false the caller gets a context of its own, not the one of this thread.
	 */
	public static TestingContext getInstance(String userId, String progId, boolean shared) {
		if (!shared) {
			return new TestingContext(userId, progId);
		}
		TestingContext ctx = instance.get();
		if (ctx == null) {
			ctx = new TestingContext(userId, progId);
			instance.set(ctx);
		}
		return ctx;
	}

	public YCPContext getYCPContext() {
		return ycpContext;
	}

	public void commit() throws SQLException {
		ycpContext.commit();
	}

	public void rollback() throws SQLException {
		ycpContext.rollback();
	}

	public void close() {
		if (instance.get() == this) {
			instance.remove();
		}
		ycpContext.close();
	}

	/**
	 * Connections of the default pool (dbPool) through the testing driver that
	 * TestFrameWorkDBDriver.init registers, so that work is only committed in its committing mode.
	 */
	public static DataSource newDataSource() {
		return new DataSource() {
			public Connection getConnection() throws SQLException {
				String pool = Manager.getProperty("dbPool");
				return getConnection(Manager.getProperty("jdbcService", pool + ".user"),
						Manager.getProperty("jdbcService", pool + ".password"));
			}

			public Connection getConnection(String user, String password) throws SQLException {
				String url = Manager.getProperty("jdbcService", Manager.getProperty("dbPool") + ".url");
				Properties props = new Properties();
				if (user != null) {
					props.setProperty("user", user);
				}
				if (password != null) {
					props.setProperty("password", password);
				}
				for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) {
					Driver d = e.nextElement();
					if (Proxy.isProxyClass(d.getClass())
							&& Proxy.getInvocationHandler(d) instanceof TestFrameWorkDBDriver.DriverHandler) {
						return d.connect(url, props);
					}
				}
				return DriverManager.getConnection(url, props);
			}

			public PrintWriter getLogWriter() {
				return DriverManager.getLogWriter();
			}

			public void setLogWriter(PrintWriter out) {
				DriverManager.setLogWriter(out);
			}

			public void setLoginTimeout(int seconds) {
				DriverManager.setLoginTimeout(seconds);
			}

			public int getLoginTimeout() {
				return DriverManager.getLoginTimeout();
			}

			public Logger getParentLogger() throws SQLFeatureNotSupportedException {
				throw new SQLFeatureNotSupportedException();
			}

			public <T> T unwrap(Class<T> iface) throws SQLException {
				throw new SQLException("Not a wrapper");
			}

			public boolean isWrapperFor(Class<?> iface) {
				return false;
			}
		};
	}
}
