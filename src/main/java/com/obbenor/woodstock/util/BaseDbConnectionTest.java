/*
 * Command-line check that a connection can be borrowed from the pool named by the dbPool property
 * and that it points at the configured catalog. main builds an instance, runTestSimple borrows
 * through getConnection and returns the connection through freeConnection, and the resulting 0 or
 * -1 goes to BaseUtil.exitForJVMBug.
 */
package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class BaseDbConnectionTest
{
  private static String MSSQL = "MSSQL";
  private static String MSSQL2000 = "MSSQL2000";
  private static String MSSQL2005 = "MSSQL2005";

	public BaseDbConnectionTest() throws SQLException
	{
	}

	/**
	 * Returns null rather than throwing when the pool yields nothing or the catalog differs, but a
	 * SQLException from the pool still propagates.
	 */
	public static Connection getConnection() throws SQLException
	{
		Connection conn=null;
		Properties p = Manager.getProperties();
		String dbPool = (String) p.get("dbPool");

		// Validate database entries by getting a connection from the pool
		conn = JDBCService.getConnection(dbPool,true);
		if (conn == null) { return null; }

		// Validate correct catalog (database name)
		JDBCProps props = JDBCService.getProps(dbPool);
		String catalog = conn.getCatalog();
		// The check runs only when the pool props, their catalog and the live catalog are all
		// non-null, and the comparison ignores case, so Sales matches SALES.
		if ((props != null)&&(props.catalog != null)&&(catalog != null)&&(catalog.equalsIgnoreCase(props.catalog) == false))
		{
			System.out.println("ERROR: Attempt to connect to '"+props.catalog+"' but connected to '"+catalog+"' instead");
			// A mismatched connection goes back to the pool before null is returned, so the caller
			// has nothing to free.
			JDBCService.freeConnection(dbPool,conn);
			return null;
		}
		return conn;
	}

	public static void freeConnection(Connection conn) throws SQLException
	{
		if (conn == null) { return; }
		Properties p = Manager.getProperties();
		String dbPool = (String) p.get("dbPool");
		JDBCService.freeConnection(dbPool,conn);
	}

	// Diagnostic database test
	// A SQLException occurs if unable to get a connection to the database

	// Return 0 if test ran OK, -1 otherwise

	public int runTestSimple()
	{
		try
		{
			Connection c = getConnection();
			if (c != null) { freeConnection(c); System.out.println("BaseDbConnectionTest test connection to db succeeded."); return 0; }
			System.out.println("BaseDbConnectionTest test connection to db FAILED.");
			return -1;
		}
		catch (SQLException sqle)
		{
			System.out.println("BaseDbConnectionTest test connection to db FAILED.");
			sqle.printStackTrace();
			return -1;
		}
	}

	public static void main(String[] args)
	{
		int rc = -1;
		try
		{
			BaseDbConnectionTest dbtest = new BaseDbConnectionTest();
			if (dbtest != null) { rc = dbtest.runTestSimple(); }
		}
		catch (SQLException e)
		{
		  System.out.println("ERROR: Your database is not configured correctly");
		  e.printStackTrace();
			rc = -1;
		}
		BaseUtil.exitForJVMBug(rc);
	}
}
