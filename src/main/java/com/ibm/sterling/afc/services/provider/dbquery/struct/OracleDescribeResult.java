/*
 * Oracle variant of the describe provider: each of its three methods returns null. It prepares no
 * statement and builds no Result, so callers get null from every call.
 */
package com.ibm.sterling.afc.services.provider.dbquery.struct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleDescribeResult implements ResultProvider {

	@Override
	public CallableStatement getStatement(Connection conn,
			CallableStatement callableStatement, String schema, String query) {
		return null;
	}

	@Override
	public Result getRefinedResult(ResultSet rs) throws SQLException {
		return null;
	}

	@Override
	public Result getRefinedResult(ResultSet rs, boolean isDescribeForIndex)
			throws SQLException {
		return null;
	}

}
