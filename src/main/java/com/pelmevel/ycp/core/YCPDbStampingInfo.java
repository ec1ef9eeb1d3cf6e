/*
 * Stamps database connections with application and client accounting information, choosing an
 * Oracle or DB2 path from an integer database type. Type 1 takes the Oracle branch, type 3 takes
 * the DB2 branch, and any other value does nothing. The Oracle branch calls DBMS_APPLICATION_INFO
 * procedures. The DB2 branch reaches driver-specific methods through reflection or, on drivers of
 * major version 4 and above, the standard setClientInfo. Application text comes from
 * YCPAppStampingInfo.getInstance(), and accounting text is built in the per-instance
 * YCPClientStampingInfo from a YCPContext just before each use. The public methods catch every
 * exception, so stamping never throws to callers.
 */
package com.pelmevel.ycp.core;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class provides methods for setting the various stamping-related information on a database connection.
 */
public class YCPDbStampingInfo
{
	private YCPAppStampingInfo appStampInfo;
	/**
	 * Holds accounting text between its fill step and its read; each client stamp refills it from
	 * the given context before reading, so the value read reflects the latest context passed to
	 * this instance.
	 */
	private YCPClientStampingInfo clientStampInfo;

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPDbStampingInfo.class);

	public YCPDbStampingInfo()
	{
		appStampInfo = YCPAppStampingInfo.getInstance();
		clientStampInfo = new YCPClientStampingInfo();
	}

	public void setClientApplicationInformation(Connection con,
			int dbType)
	{
		cat.debug("Executing setClientApplicationInformation...");
		try
		{
			if (dbType == 1)
			{
				cat.debug("Executing stampApplicationInfoForOracle() for Oracle...");
				stampApplicationInfoForOracle(con);
			}
			else if (dbType == 3)
			{
				cat.debug("Executing stampApplicationInfoForDB2() for DB2...");
				stampApplicationInfoForDB2(con);
				DatabaseMetaData metaData = con.getMetaData();
				// The integer major version is compared against 4.0; drivers below 4 also run a
				// probe query that matches no rows, after the reflective stamp.
				if (metaData.getDriverMajorVersion() < 4.0)
					executeQueryOnDb2(con);
			}
		}
		catch (Exception ex)
		{
			// A failure from either branch is printed to standard error and swallowed, so the
			// caller carries on with an unstamped connection.
			System.err.println(ex.getMessage());
			ex.printStackTrace(System.err);
		}
	}

	private void executeQueryOnDb2(Connection connection)
	{
		// WHERE 0 = 1 makes the query return an empty result; only its execution matters, and any
		// error is ignored.
		String select = "SELECT  * FROM SYSIBM.SYSDUMMY1 " + "WHERE 0 = 1";
		PreparedStatement pst = null;
		ResultSet rs = null;

		try
		{
			pst = connection.prepareStatement(select);
			rs = pst.executeQuery();

			return;
		}
		catch (Exception e)
		{
		}
		finally
		{
			// The result set is closed before its statement, and close failures are ignored so one
			// does not block the other.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException e)
				{
				}
			}

			if (pst != null)
				try
				{
					pst.close();
				}
				catch (SQLException e)
				{
				}
		}
	}

	private void stampApplicationInfoForOracle(Connection connection)
			throws SQLException
	{
		if (connection == null)
		{
			return;
		}

		// The module is set to the application text and the action to an empty string; the
		// statement is closed in finally even when execute fails.
		CallableStatement st = connection
				.prepareCall("{ call DBMS_APPLICATION_INFO.SET_MODULE(?,?)}");
		try
		{
			st.setString(1, appStampInfo.getApplicationInfo());
			st.setString(2, "");
			st.execute();
		}
		finally
		{
			st.close();
		}

	}

	@SuppressWarnings("unchecked")
	private void stampApplicationInfoForDB2(Connection connection)
	{
		cat.debug("Stamping application info on connection.....");
		if (connection == null)
		{
			return;
		}
		try
		{
			// Loads the DB2 driver class by name, so this class needs no compile-time link to that
			// driver; if the driver is absent, the exception is swallowed and nothing is stamped.
			Class DB2Connection_Class = Class.forName("com.ibm.db2.jcc.DB2Connection");
			if (connection.isWrapperFor(DB2Connection_Class))
			{
				// The connection may wrap the driver object, so it is unwrapped before the
				// driver-specific method is looked up on its runtime class.
				Object oDBConnection = connection.unwrap(DB2Connection_Class);

				Method invokedMethod = oDBConnection.getClass().getMethod(
						"setDB2ClientApplicationInformation", String.class);
				if (invokedMethod != null)
					invokedMethod.invoke(oDBConnection, new Object[] { appStampInfo
							.getApplicationInfo() });
			}
		}
		catch (Exception e)
		{
		}
	}

	public void setClientAccountingInformation(Connection con,
			int dbType, YCPContext context)
	{
		cat.debug("Executing setClientAccountingInformation()");
		try
		{
			if (dbType == 1)
			{
				cat.debug("Stamping client accounting info for Oracle");
				stampClientInfoForOracle(con, context);
			}
			else if (dbType == 3)
			{
				cat.debug("Stamping client accounting info for DB2");
				stampClientInfoForDB2(con, context);
			}
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void stampClientInfoForDB2(Connection connection,
			YCPContext context)
	{
		cat.debug("Stamping client info on connection.....");
		if (connection == null)
		{
			return;
		}
		try
		{
			// The fill must come before the read on the next line, since the read returns what the
			// last fill produced.
			clientStampInfo.stampClientAccountingInfoFromContext(context);
			String clientInfo = clientStampInfo.getClientAccountingInformation();

			DatabaseMetaData metaData = connection.getMetaData();
			if (metaData.getDriverMajorVersion() < 4.0)
			{
				if (!YFCCommon.isVoid(clientInfo))
				{
					// On pre-4 drivers the method is looked up on the connection object as given,
					// without unwrapping; a void text skips the call.
					Method invokedMethod = connection.getClass().getMethod(
							"setDB2ClientAccountingInformation", String.class);
					if (invokedMethod != null)
						invokedMethod
								.invoke(connection, new Object[] { clientInfo });
				}
			}
			else
			{
				//appending thread id and process id to the client info
				long tid = Thread.currentThread().getId();
				String pid = ManagementFactory.getRuntimeMXBean().getName();
				if(YFCCommon.isVoid(clientInfo))
				{
					clientInfo ="";
				}

				// Example: void text, thread id 12 and runtime name rt give " Thread 12 PID rt",
				// which is trimmed to "Thread 12 PID rt"; a non-void text keeps its content ahead
				// of the suffix.
				clientInfo = clientInfo + " Thread "+ tid +" PID "+ pid;
				clientInfo = clientInfo.trim();
				//keep at most the last 255 characters of the clientInfo
				if(clientInfo.length()>=255)
				{
					// Keeps the tail so the thread and process suffix survives: a 300-character
					// text becomes characters 45 to 299, exactly 255; at exactly 255 the substring
					// starts at 0 and nothing changes.
					clientInfo = clientInfo.substring(clientInfo.length()-255);
				}
				connection.setClientInfo("ClientAccountingInformation", clientInfo);

			}
		}
		catch (Exception e)
		{
		}
	}

	private void stampClientInfoForOracle(Connection connection,
			YCPContext context) throws SQLException
	{
		clientStampInfo.stampClientAccountingInfoFromContext(context);
		String clientInfo = clientStampInfo.getClientAccountingInformation();

		// Void accounting text leaves the session untouched; otherwise the statement is closed in
		// finally.
		if (!YFCCommon.isVoid(clientInfo))
		{
			CallableStatement st = connection
					.prepareCall("{ call DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?)}");

			try
			{
				st.setString(1, clientInfo);
				st.execute();
			}
			finally
			{
				st.close();
			}
		}
	}

	public static String formatData(String data)
	{
		// Substitutes "--" for void input and otherwise returns the argument unchanged.
		if (YFCCommon.isVoid(data))
			return "--";
		else
			return data;
	}
}
