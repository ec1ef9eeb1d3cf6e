/*
 * Installs a proxy JDBC driver so that test connections are wrapped, and turns their commit,
 * rollback and close into savepoint moves that can be undone instead of persisted. init builds the
 * proxy over one shared DriverHandler, registers it with DriverManager and points JDBCService at
 * TestingContext's data source. On the first call, DriverHandler loads the real driver, either
 * from realdriver or from the dbPool and jdbcService properties. The first connection a thread
 * opens is cached in a ThreadLocal unless committing is on, and every connect returns it inside a
 * fresh InstanceConnectionHandler layer that keeps its own autocommit value. The static commiting
 * flag, read by every handler, lets commit, autocommit calls and some closes reach the real
 * connection.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.tools.ant.TestingContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * This class understands the setup the DB connections pooling needed for the
 * testing frame work...
 * 
 * 
 */
public class TestFrameWorkDBDriver {

	static private YFCLogCategory cat = YFCLogCategory
			.instance(TestFrameWorkDBDriver.class);

	/**
	 * The single handler behind the proxy driver and the static getWrappedConnection; its
	 * ThreadLocal is also cleared by ConnectionHandler.close.
	 */
	static private DriverHandler _driverHandler = new DriverHandler();

	static private Driver _driverProxy = null;

	/**
	 * Volatile so threads other than the one that ran init see the flag;
	 * getWrappedConnection(Connection) refuses to work until it is true.
	 */
	volatile static private boolean isEnabled = false;

	/**
	 * Static and shared by all threads; when true, new connections are not cached, and commit and
	 * autocommit calls go through to the real connection.
	 */
	static private boolean commiting;

	/**
	 * Class name of the real driver; if empty when the driver is first needed, loadProxiedDriver
	 * fills it from properties.
	 */
	static private String realdriver;

	/**
	 * Registers the proxy driver and installs the testing data source.
	 */
	static public void init() {

		// The proxy implements only Driver, so every Driver method call lands in
		// DriverHandler.invoke.
		_driverProxy = (Driver) Proxy.newProxyInstance(Driver.class
				.getClassLoader(), new Class[] { java.sql.Driver.class },
				_driverHandler);

		try {
			// Registration lets DriverManager offer the proxy for any URL; a failure is rethrown
			// unchecked.
			DriverManager.registerDriver(_driverProxy);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		isEnabled = true;

		JDBCService.setExternalDataSource(TestingContext.newDataSource());

		isEnabled = true;

	}

	static public final boolean isEnabled() {
		return isEnabled;
	}

	/*
	 * Invocation handler behind the proxy driver: loads the real driver named
	 * in the properties and hands out per-thread wrapped connections.
	 */

	static public class DriverHandler implements java.lang.reflect.InvocationHandler {

		/**
		 * The real driver, null until the first invoke loads it.
		 */
		java.sql.Driver _driver;
		String proxyLogDir = null;

		public DriverHandler() {

		}

		/**
		 * Reads the pool name from dbPool, then the class from the jdbcService key built from it,
		 * for example pool "main" gives "main.driver", and instantiates it by reflection; any
		 * failure becomes a RuntimeException.
		 */
		public void loadProxiedDriver() {

			try {
				if (YFCObject.isVoid(realdriver)) {
					String dbpool = Manager.getProperty("dbPool");
					String driverclass = Manager.getProperty("jdbcService", dbpool
							+ ".driver");
					System.out.println("Using driver class: " + driverclass
							+ " from pool " + dbpool);
					TestFrameWorkDBDriver.setRealdriver(driverclass);
				}

				_driver = (java.sql.Driver) Class.forName(realdriver)
						.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}

		/**
		 * Per-thread cache holding the ConnectionHandler proxy, so repeated connects on one thread
		 * share one real connection.
		 */
		ThreadLocal _connectionHolder = new ThreadLocal();

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {

			if (_driver == null) {
				loadProxiedDriver();
			}

			try {
				cat.debug("Received messge on driver " + method.getName());

				// Of Driver's methods, only connect returns a Connection; once a thread has a
				// cached connection, the URL and properties of later calls are ignored.
				if (method.getReturnType().isAssignableFrom(Connection.class)) {

					cat.debug(getStackTrace());

					Connection thConnection = (Connection) _connectionHolder
							.get();

					if (thConnection == null) {
						Connection realConnection = (Connection) method
								.invoke(_driver, args);
						// connect returns null for a URL the real driver does not accept, and that
						// null is passed on unwrapped.
						if (realConnection == null) {
							return null;
						}
						thConnection = (Connection) Proxy.newProxyInstance(
								Connection.class.getClassLoader(),
								new Class[] { Connection.class },
								new ConnectionHandler(realConnection));
						// While committing, the connection is handed out uncached, so its close
						// goes through the uncached branch instead of rolling back to a savepoint.
						if (!isCommiting()) {
							_connectionHolder.set(thConnection);
						}
					}

					// Each call adds a new savepoint and outer layer, so two connects on one
					// thread give distinct proxies over the same cached connection.
					thConnection = getWrappedConnection(thConnection, false);

					return thConnection;
				} else {
					return method.invoke(_driver, args);
				}
			} catch (InvocationTargetException e) {

				// Rethrows the driver's own exception, such as a SQLException, instead of the
				// reflection wrapper.
				Throwable cause = e.getCause();
				throw cause;
			}
		}

		/**
		 * With needsExtraWrap, a ConnectionHandler is put around the given connection first;
		 * getMethod throws NoSuchMethodException if no public setSavepoint() exists.
		 */
		private Connection getWrappedConnection(Connection thConnection,
				boolean needsExtraWrap) throws NoSuchMethodException,
				SQLException {
			if (needsExtraWrap) {
				thConnection = (Connection) Proxy.newProxyInstance(
						Connection.class.getClassLoader(),
						new Class[] { Connection.class }, new ConnectionHandler(
								thConnection));

			}

			cat.debug("Connection is proxied to " + thConnection
					+ " an instance of " + thConnection.getClass());

			cat.debug("isCommiting() " + isCommiting());

			// On a ConnectionHandler proxy, the no-argument call moves currSavePoint to a new
			// savepoint, so a later rollback or close undoes only work done after this hand-out.
			Method m = thConnection.getClass().getMethod("setSavepoint");

			if (null != m && !Modifier.isAbstract(m.getModifiers())) {
				thConnection.setSavepoint();
			}
			
			thConnection = (Connection) Proxy.newProxyInstance(Connection.class
					.getClassLoader(), new Class[] { Connection.class },
					new InstanceConnectionHandler(thConnection));

			return thConnection;
		}

	}

	/**
	 * Starts at index 2 to skip this method's own frame and its immediate caller's frame, giving
	 * one line per remaining frame.
	 */
	public static String getStackTrace() {

		StringBuffer sb = new StringBuffer();

		Exception ex = new Exception();

		StackTraceElement[] st = ex.getStackTrace();
		for (int i = 2; i < st.length; i++) {
			sb.append("\nStack [" + i + "] = " + st[i]);
		}

		return sb.toString();

	}

	/**
	 * Outermost layer for each hand-out: outside committing, a caller's setAutoCommit(true) is
	 * only recorded and never ends the transaction that ConnectionHandler opened.
	 */
	static public class InstanceConnectionHandler implements
			InvocationHandler {

		final private Connection _connection;

		/**
		 * Starts true and is only reported back to callers; it is never applied to the real
		 * connection.
		 */
		boolean pseudoAutoCommit;

		public InstanceConnectionHandler(Connection conn) throws SQLException {

			_connection = conn;
			pseudoAutoCommit = true;
		}

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {

			try {
				if (method.getName().equals("setAutoCommit")) {
					if (isCommiting()) {
						cat.verbose(method.getName()
								+ " Called on Connection.");
						return method.invoke(_connection, args);
					} else {
						pseudoAutoCommit = ((Boolean) args[0]).booleanValue();
						cat.debug("setAutoCommit set to " + pseudoAutoCommit);
						return null;
					}
				} else if (method.getName().equals("getAutoCommit")) {

					if (isCommiting()) {
						cat.verbose(method.getName()
								+ " Called on Connection.");
						return method.invoke(_connection, args);
					} else {
						cat.debug("getAutoCommit returning " + pseudoAutoCommit);
						return pseudoAutoCommit ? Boolean.TRUE : Boolean.FALSE;
					}
				} else if ("equals".equals(method.getName())
						&& method.getParameterTypes().length == 1) {
					if (args[0] != null && Proxy.isProxyClass(args[0].getClass())) {
						InvocationHandler handler = Proxy.getInvocationHandler(args[0]);
						if (handler instanceof InstanceConnectionHandler) {
							Connection othConn = ((InstanceConnectionHandler) handler)._connection;
							return method.invoke(_connection, othConn);
						}
					}
					return method.invoke(_connection, args);
				} else {
					return method.invoke(_connection, args);
				}
			} catch (InvocationTargetException e) {

				throw e.getCause();

			}
		}

	}

	/**
	 * Wraps a real or caller-given connection, turns autocommit off unless committing, and keeps
	 * currSavePoint as the target that rollback and close return to.
	 */
	static public class ConnectionHandler implements InvocationHandler {

		Connection _connection;

		Savepoint currSavePoint;

		/**
		 * Name used for every savepoint this handler takes itself.
		 */
		String NOW = "NOW";

		public ConnectionHandler(Connection connection) throws SQLException {
			_connection = connection;
			if (!isCommiting()) {
				_connection.setAutoCommit(false);
			}
			currSavePoint = setSavepoint(_connection, NOW);
		}

		/**
		 * Walks the current stack; true if any frame's class name ends in ".YCPContext".
		 */
		public boolean isCalledFromYCPContext() {
			Exception e = new Exception();
			StackTraceElement[] tr = e.getStackTrace();
			for (int i = 0; i < tr.length; i++) {
				if (tr[i].getClassName().endsWith(".YCPContext")) {
					return true;
				}
			}
			return false;
		}

		public boolean isCalledFromTestingContext() {
			Exception e = new Exception();
			StackTraceElement[] tr = e.getStackTrace();
			for (int i = 0; i < tr.length; i++) {
				if (tr[i].getClassName().endsWith(".TestingContext")) {
					return true;
				}
			}
			return false;
		}

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			cat.verbose(method.getName() + " called on Connection " + this);
			try {
				if (method.getName().equals("commit")) {

					// Whether or not the commit really ran, a new savepoint is taken so later
					// rollbacks stop at this point.
					if (isCommiting()) {
						cat.debug("commit");
						method.invoke(_connection, args);
					}
					cat.verbose("setSavePoint");
					currSavePoint = setSavepoint(_connection, NOW);
					return null;
				} else if (method.getName().equals("setSavepoint")) {
					// The no-argument form returns null instead of a Savepoint and only moves
					// currSavePoint; the named form returns the new savepoint and leaves
					// currSavePoint alone.
					if (args == null || args.length <= 0) {
						currSavePoint = setSavepoint(_connection, NOW);
						return null;
					}else{
						cat.debug("args.length"+args.length);
						return setSavepoint(_connection, (String)args[0]);
					}
				}
				else if (method.getName().equals("rollback")) {
					// A plain rollback outside YCPContext undoes the whole transaction and takes a
					// new savepoint; from YCPContext, or as rollback(null), it only returns to
					// currSavePoint; rollback(sp) passes through.
					if (args == null || args.length == 0) {
						if (!isCalledFromYCPContext()) {
							cat.verbose("Not called from YCPContext - rollback");
							method.invoke(_connection, args);

							cat.verbose("setSavePoint");
							currSavePoint = setSavepoint(_connection, NOW);
							return null;

						} else {
							cat.verbose("called from YCPContext");
							cat.verbose("rollback to savepoint");
							rollback(_connection, currSavePoint);
							return null;
						}
					} else if (args[0] == null) {
						cat.verbose("rollback to savepoint");
						rollback(_connection, currSavePoint);
						return null;

					} else {
						cat.verbose("rollback to savepoint");
						method.invoke(_connection, args);
						return null;
					}

				} else if (method.getName().equals("close")) {
					// Only a close from TestingContext, with no YCPContext on the stack, really
					// closes. It also clears this thread's cached connection so the next connect
					// opens a new one. An uncached connection closed while committing rolls back
					// its uncommitted work and really closes. Any other close rolls back to the
					// savepoint.
					if (isCalledFromTestingContext() && !isCalledFromYCPContext()) {
						cat.debug("close() : closing the connection!!");
						method.invoke(_connection, args);
						_driverHandler._connectionHolder.set(null);
						return null;
					} else if (isCommiting()
							&& _driverHandler._connectionHolder.get() != proxy) {
						cat.debug("close() : closing uncached connection");
						if (!_connection.getAutoCommit()) {
							_connection.rollback();
						}
						method.invoke(_connection, args);
						return null;
					} else {
						cat.debug("close() : actually doing rollback to save point :)");
						rollback(_connection, currSavePoint);
						return null;
					}
				}

				else if ("equals".equals(method.getName())
						&& method.getParameterTypes().length == 1) {
					if (args[0] != null && Proxy.isProxyClass(args[0].getClass())) {
						InvocationHandler handler = Proxy.getInvocationHandler(args[0]);
						if (handler instanceof ConnectionHandler) {
							Connection othConn = ((ConnectionHandler) handler)._connection;
							return method.invoke(_connection, othConn);
						}
					}
					return method.invoke(_connection, args);

				}

				else {
					cat.verbose(method.getName() + " Called on Connection.");
					return method.invoke(_connection, args);
				}
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/**
	 * Calls setSavepoint(String) by reflection only if the connection class implements it; any
	 * Exception or AbstractMethodError is swallowed and null is returned, which makes rollback
	 * fall back to a full rollback.
	 */
	public static Savepoint setSavepoint(Connection conn, String sp)
			throws SQLException {

		Savepoint savepoint = null;

		try {
			Method m = conn.getClass().getMethod("setSavepoint",
					new Class[] { String.class });

			if (null != m && !Modifier.isAbstract(m.getModifiers())) {
				cat.debug("Setting savepoint to: " + sp);
				savepoint = conn.setSavepoint(sp);
				cat.debug("Savepoint set to: " + savepoint.getSavepointName());
			}
		} catch (Exception e) {
		}catch (AbstractMethodError e) {
		}
		return savepoint;

	}

	/**
	 * A null savepoint, as from a driver without savepoints, means rolling back the whole
	 * transaction.
	 */
	public static void rollback(Connection conn, Savepoint sp)
			throws SQLException {

		if (sp == null) {
			conn.rollback();
			return;
		}

		conn.rollback(sp);
	}

	public static boolean isCommiting() {
		return commiting;
	}

	public static void setCommiting(boolean commiting) {
		TestFrameWorkDBDriver.commiting = commiting;
	}

	public static String getRealdriver() {
		return realdriver;
	}

	public static void setRealdriver(String realdriver) {
		TestFrameWorkDBDriver.realdriver = realdriver;
	}

	/**
	 * Wraps a connection that did not come from the proxy driver, adding a ConnectionHandler and
	 * then an InstanceConnectionHandler; the result is not cached, and calling this before init
	 * throws IllegalStateException.
	 */
	public static Connection getWrappedConnection(Connection c)
			throws SQLException {

		if (!isEnabled) {
			throw new IllegalStateException();
		}

		try {
			return _driverHandler.getWrappedConnection(c, true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

	}

}
