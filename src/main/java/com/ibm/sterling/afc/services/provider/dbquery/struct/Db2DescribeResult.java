package com.ibm.sterling.afc.services.provider.dbquery.struct;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * DB2-specific implementation of ResultProvider for describe result.
 */
public class Db2DescribeResult implements ResultProvider {
	private List<String> headers = new ArrayList();
	private List<String> columnList = null;
	private List<List<String>> rowsList = new ArrayList();
	private static final YFCLogCategory cat = YFCLogCategory.instance(Db2DescribeResult.class);
	private static final String INPUT_EXCEPTION = "INPUT_EXCEPTION";

	@Override
	public CallableStatement getStatement(Connection conn, CallableStatement callableStatement, String schema, String query) {
		cat.debug("Enter: getStatement");
		// The query is split on single spaces, so word 2 is the table in "describe table <name>",
		// and word 1 in "desc <name>". A query with fewer than two words is reported as an input error.
		String[] qArray=query.split(" ");
		if (qArray.length < 2) {
			YFCException ex = new YFCException(INPUT_EXCEPTION);
			ex.setErrorDescription("Table name missing in describe query");
			throw ex;
		}
		String tableName = qArray[qArray.length == 2 ? 1 : 2];
		String sql = "CALL SYSPROC.ADMIN_CMD(?)";
		try {
			callableStatement = conn.prepareCall(sql);
			
			String param ="";
			// Five words means the index form, where the table is word 4. The first four words are
			// passed on as typed.
			if( qArray.length==5) { // for 'db2 describe indexes for table <tableName>'
				tableName = qArray[4];
				// The check runs before the default schema is prepended, so only a schema the user
				// typed is compared.
				checkSchema(tableName);
				int dotIndex = tableName.indexOf(".");
				if (dotIndex > -1) { // user has prefixed schema
				} else {			 // append the user schema from property file
					tableName = schema + "." + tableName; 
				}
				
				param = qArray[0]+" "+qArray[1]+" "+qArray[2] +" "+qArray[3] +" "+tableName;
			}else {  // for 'db2 describe table <tableName>'
				checkSchema(tableName);
				int dotIndex = tableName.indexOf(".");
				if (dotIndex > -1) { 			// user has prefixed schema
				} else {			 			// append the user schema from property file
					tableName = schema + "." + tableName; 
				}
				
				
				// This form is rebuilt from scratch, so any words after the table name are
				// dropped.
				param="DESCRIBE TABLE "+tableName;
			}
			callableStatement.setString(1, param);
		} catch (SQLException e) {
			throw new YFCException(e);
		}

		return callableStatement;
	}
	
	/**
	 * Prevent access to schemas other than my own.
	 */
	private void checkSchema(String tablename) throws java.sql.SQLException, YFCException
	{
		String basePoolName = Manager.getProperty("si_config", "DB_POOL");	                   
		String schema = Manager.getDBProperty(basePoolName + ".schema");
		// A name without a dot always passes. Otherwise only the text before the first dot is
		// compared, ignoring case, with the pool's configured schema.
		if(tablename.contains(".")) {
		    String tn_parts[] = tablename.split( "\\." );
		    if( !tn_parts[0].equalsIgnoreCase( schema )) {
		    	YFCException ex = new YFCException(INPUT_EXCEPTION);
		    	ex.setErrorDescription("Unauthorized access to schema "+tn_parts[0]);
		    	throw ex;
		    }
		}
	}

	@Override
	public Result getRefinedResult(ResultSet rs, boolean isIndexQuery)
			throws SQLException {
		cat.debug("Enter: getRefinedResult");
		try {
			// Put all the column headers
			if (rs != null) {
				ResultSetMetaData rsmd = rs.getMetaData();
				if (rsmd != null) {
					// The same column filter is applied to headers and to row values, so the two
					// stay aligned.
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						// Don't add columns 2 and 5 unless describing indexes
						if(isIndexQuery || (!isIndexQuery && (i != 2 && i != 5)))
							headers.add(rsmd.getColumnName(i));
					}
				}
				// Put all the rows
				String columnValue = "";

				while (rs.next()) {
					columnList = new ArrayList<String>();
					int j=0;
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						// Don't add columns 2 and 5 unless describing indexes
						if(isIndexQuery || (!isIndexQuery && (i != 2 && i != 5))) {
							columnValue = "";
							if (rsmd.getColumnType(i) == Types.BLOB)
								columnValue = "--BLOB Data--";
							else
								columnValue = rs.getString(i);
							
							columnList.add(columnValue);	
							j++;
						}
					}
					// headers and rowsList are instance fields that are never cleared, so repeated
					// calls on one instance append to them.
					rowsList.add(columnList);
				}
			}
		} catch (SQLException e) {
			// Errors are passed on to the caller
			throw e;
		}
		cat.debug("Enter: getRefinedResult");
		return new Result(headers, rowsList);
	}

	@Override
	public Result getRefinedResult(ResultSet rs) throws SQLException {
		return getRefinedResult(rs, false);
	}
}
