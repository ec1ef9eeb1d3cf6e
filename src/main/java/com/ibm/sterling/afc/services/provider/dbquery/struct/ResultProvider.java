package com.ibm.sterling.afc.services.provider.dbquery.struct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides functionality specific to execution of query specific to a particular database.
 */
public interface ResultProvider {

	// Method for initiating query using the JDBC connection
	public CallableStatement getStatement(Connection conn,
			CallableStatement callableStatement, String schema,
			String query);
	// Method for getting result of the query execution from the JDBC connection
	public Result getRefinedResult(ResultSet rs)
			throws SQLException;
	/**
	 * The flag selects index-describe output. Db2DescribeResult treats the one-argument form as
	 * false.
	 */
	public Result getRefinedResult(ResultSet rs,
			boolean isDescribeForIndex) throws SQLException;
}
