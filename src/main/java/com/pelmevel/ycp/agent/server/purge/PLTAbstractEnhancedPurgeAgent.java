package com.pelmevel.ycp.agent.server.purge;

import com.obbenor.woodstock.util.BaseUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.w3c.dom.Document;

public abstract class PLTAbstractEnhancedPurgeAgent extends PLTAbstractPurgeAgent {

	private static YFCLogCategory cat = YFCLogCategory.instance(PLTAbstractEnhancedPurgeAgent.class);
	
	/**
	 * Performs the purge described by the execution message.
	 */
	@Override
	public abstract void purge(YFSEnvironment env, Document executionMessage);

	/**
	 * Builds the list of purge messages for the given criteria.
	 */
	@Override
	public abstract List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated);

	/*****************************************************************************
	 *                   Methods available for Reuse by subclasses.
	 * 
	 * deleteWithWhere(env, tableName, oWhere, bufferedRecords)
	 *                  Performs a single sql delete to a table using oWhere
	 * 
	 ****************************************************************************/
	
	/**
	 * Deletes the records of a table matching the where clause, limited to
	 * bufferedRecords rows when bufferedRecords is positive.
	 * 
	 * @param env 
	 * @param tableName 
	 * @param oWhere
	 * @param bufferedRecords 
	 * @return number of deleted records
	 */
	public final int deleteWithWhere(YFSEnvironment env, String tableName, String oWhere, int bufferedRecords) {
		// Will throw exception if env is not a YFCDBContext
	    YFCDBContext ctx = (YFCDBContext) env;
		
		// A blank table name would produce "DELETE ... FROM" with no target, so it is rejected
		// before any SQL is built.
		if (YFCCommon.isVoid(tableName)) {
			YFCException yex = new YFCException();
	        yex.setAttribute("ErrorRelatedMoreInfo", "Table name is empty.");
	        throw yex;    			
		}

		StringBuffer deleteStmt = new StringBuffer();
		int records = 0;

		// The statement is assembled as text: oWhere goes in as given, right after the table name,
		// so it must start with its own "WHERE" and hold at least one condition for the " AND ..."
		// limit to attach to.
		deleteStmt.append("DELETE  /*YANTRA*/ FROM ");

		// get type of db for current table
		int dbType = ctx.getDBType(tableName);
		// For db types 3 and 6 the delete targets a subselect numbered by ROW_NUMBER() over
		// MODIFYTS, so the ROWNUM limit below refers to that numbering.
		if(dbType == 3 || dbType == 6) {
			// These databases get a numbered subselect so ROWNUM can limit the delete
			deleteStmt.append("("+"SELECT " + tableName + ".*, ROW_NUMBER() OVER(ORDER BY MODIFYTS) AS ROWNUM FROM " +  tableName + ")");
		}
		else {
			deleteStmt.append(tableName);
		}
		deleteStmt.append(" ");
		deleteStmt.append(oWhere);
		cat.debug("Where Clause:"+oWhere);
	    
		if (bufferedRecords > 0) {
		    if(dbType == 1) {
				deleteStmt.append(" AND ROWNUM <= " + bufferedRecords + " ");
		    }
		    else if(dbType == 3 || dbType == 6) {
		   		deleteStmt.append(" AND ROWNUM <= " + bufferedRecords + " ");
		    }
		    else if(dbType == 5) {
			    deleteStmt.append(" AND ROWID <= " + bufferedRecords + " ");
		    }
		    else if(dbType == 4) {
				deleteStmt.append(" AND ROWNUM <= " + bufferedRecords + " ");
		    }
		}
					
		Statement stmt = null;
		cat.sqldebug(deleteStmt.toString());
		try {
			stmt = createStatement(tableName, ctx);
			records = stmt.executeUpdate(deleteStmt.toString());
			cat.debug("Records to be Deleted:"+records);
			if (records == 0)
				cat.debug("Nothing to delete");
		} 
		catch (SQLException ex) {

			// The SQLException is replaced by YFC0010 carrying the table name. The finally block
			// still closes the statement first.
			YFCException yex = new YFCException("YFC0010");
            yex.setAttribute("ErrorRelatedMoreInfo",
    				"Batch purge on table : " + tableName + " failed");
            throw yex;
		}
		finally { 
			// Close the statement
			closeStatement(stmt);
		}
		
		// Do we need to write to the table-specific log file
		if (!YFCObject.isVoid(_oPurge)) {			
    		// A batch delete writes no per-record log, so only a warning is emitted when the purge
    		// asks for log output.
    		if(_oPurge.getWrite_To_Log().equalsIgnoreCase("Y"))
    			cat.warn("Batch purge is not logged to the log file");
		}
		return records;
	}
	
	private Statement createStatement(String tableName, YFCDBContext ctx) throws SQLException {
		Connection appConn = ctx.getConnectionForTable(tableName);
		Statement stmt = appConn.createStatement(); 
		// With 0 passed in, the statement has no row limit unless yfs.dbparams.maxRows is set.
		// JDBC treats 0 as no limit.
		setMaxRows(stmt, 0);
        setFetchSize(stmt);
		return stmt;
		
	}
	
	/**
	 * A configured yfs.dbparams.maxRows always wins over value. It must be an integer, or parseInt
	 * throws NumberFormatException. Without it, values of 50000 or more fall back to 0 (no limit).
	 */
	private void setMaxRows(Statement stmt, int value) throws SQLException {
		int iMaxRows = value;
		// Setting to the max rows to yfs.dbparams.maxRows if set in the propertymanager (users should configure only if they have to)
		String sMaxRows = YFCConfigurator.getInstance().getProperty("yfs.dbparams.maxRows");
		cat.debug(sMaxRows);
		if (!YFCCommon.isVoid(sMaxRows)) {
			iMaxRows =  Integer.parseInt(sMaxRows);
		}	
		else {
			if (value >= 50000)
				iMaxRows = 0;
		}
		stmt.setMaxRows(iMaxRows);	
	}
	
	private void setFetchSize(Statement stmt) throws SQLException {
    	// For large queries retrieval, the fetchsize is used to set the number of records returned at a time
        String sFetchSize = YFCConfigurator.getInstance().getProperty("yfs.dblogin.dataFetchSize");      
        // The fetch size is left at the driver default unless yfs.dblogin.dataFetchSize is set. A
        // non-numeric value throws NumberFormatException.
        if (!YFCCommon.isVoid(sFetchSize)) {
            int iFetchSize =  Integer.parseInt(sFetchSize);
            stmt.setFetchSize(iFetchSize);
        }
	}
	

	/**
	 * A close failure is rethrown as YFCDBException with the isolation level attached. Because
	 * this runs from a finally block, that exception replaces one already propagating from the try
	 * block.
	 */
	private static void closeStatement(Statement stmt) throws YFCDBException {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException ex) {
				YFCDBException dex = new YFCDBException(ex);
				try {
					if (stmt != null) {
						populateIsolationAttribute(dex, stmt.getConnection());
					}
				} catch (SQLException e) {
					BaseUtil.noop();
				}
				throw dex;
			}
		}
	}
	
	private static void populateIsolationAttribute(YFCDBException ex, Connection conn) {
		try {
			if (conn != null) {
				String isol = conn.getTransactionIsolation() + "";
				ex.setAttribute("TransactionIsolationLevel", isol);
			}
		} catch (SQLException e) {
			BaseUtil.noop();
		}
	}

	/**
	 * A null entity, or one that is a history entity, always takes the record-by-record path,
	 * whatever the criteria ask for.
	 */
	protected boolean isBatchDeleteEnabled(YFCEntity entity,boolean value){
		if(YFCCommon.isVoid(entity))
			return false;
		return !(entity.isHistory()) && value;
	}
	
	protected boolean isOracle(YFSContext ctx, String tableName) {
		
		if (YFCCommon.isVoid(ctx)) {
			YFCException ex = new YFCException();
	        ex.setAttribute("ErrorRelatedMoreInfo", "Context Passed is null.");
	        throw ex;    
		}
		
		// Find out if the dbType is Oracle
		int db = ctx.getDBType(tableName);
		boolean isOracle = false;
		// Only db type 1 counts as Oracle here.
		if (db == 1) {
			isOracle = true;
			cat.debug("DataBase is Oracle");
		}
		else {
			isOracle = false;
			cat.debug("DataBase is NOT Oracle");
		}	
		
		return isOracle;
	}
	
	/**
	 * Appends exactly one message to purgeMessages and returns that same list. BatchDelete
	 * defaults to false and NumRecordsToBuffer to 5000.
	 */
	protected List getPurgeMessage(YFSContext ctx, List purgeMessages, YFCElement oCritElem) {
		if (YFCCommon.isVoid(oCritElem)) {
			YFCException ex = new YFCException();
	        ex.setAttribute("ErrorRelatedMoreInfo", "Criteria is null.");
	        throw ex;    
		}
		
		boolean batchJobs = oCritElem.getBooleanAttribute("BatchDelete", false);
		int recordsToBuffer =  oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
		
		YFCDate purgeUntil = getPurgeUntilDate(ctx);
		YFCDocument msg = YFCDocument.createDocument(getApiName());
		YFCElement msgRoot = msg.getDocumentElement();
        // Only the first eight characters of the cutoff's string form are kept.
        // getWhereClauseForBatchDelete parses this value back with YFCDate.getYFCDate.
        msgRoot.setAttribute("MODIFYTS", purgeUntil.toString().substring(0,8));
        msgRoot.setAttribute("BatchDelete", batchJobs);
        msgRoot.setAttribute("NumRecordsToBuffer", recordsToBuffer);
        purgeMessages.add(msg.getDocument());
		return purgeMessages;
	}
	

	protected StringBuffer getWhereClauseForBatchDelete(YFCElement docRoot) {
		StringBuffer whereClause = new StringBuffer();
		String date = docRoot.getAttribute("MODIFYTS");
	    YFCDate purgeUntil = YFCDate.getYFCDate(date);
	    // The comparison is strict, so rows stamped exactly at the cutoff are kept.
	    whereClause = new StringBuffer("WHERE MODIFYTS < ");
		whereClause.append(YFCCommon.formatTimestampForSQL(purgeUntil));
		cat.debug("whereclause"+whereClause);
		return whereClause;
		
	}
	
	
}
