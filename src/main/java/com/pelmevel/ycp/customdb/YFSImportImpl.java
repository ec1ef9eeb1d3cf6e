/*
 * Finds the next YFS_IMPORT row that matches a set of optional filters and loads it as a full
 * record. A first plain JDBC query selects only keys, using bound parameters. The first key the
 * database returns is then fetched through YFSImportDBHome with an IMPORT_KEY equality query, so
 * the caller receives a complete YFSImport rather than a raw row.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFSImportDBHome;
import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfs.core.YFSEntityDBHome;
import com.pelmevel.yfs.util.YFSIInterfaceCommon;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents YFS_Import table (DBObject)
 * 
 */
public class YFSImportImpl extends YFSImport implements YFSIInterfaceCommon {
	/**
	 * Each non-void argument adds one condition, and every condition except the status one ends in
	 * AND. The status condition always closes the clause: it uses sStatus when given, or the
	 * literal '00' when sStatus is void. For example, lastImportKey K1 and shipNode N1 with the
	 * rest void give "where IMPORT_KEY > ? AND SHIP_NODE=? AND STATUS ='00'" with params [K1, N1].
	 * The method returns null when no row matches.
	 */
	public static YFSImport getUnprocessedImportRecord(YFCDBContext ctx, String lastImportKey,
			String systemName, String shipNode, String enterpriseCode, String createProgId, String sStatus) throws YFCDBException {
		StringBuffer importPkSelect = new StringBuffer("select "
				+ YFSEntityDBHome.YANTRA_IDENTIFIER
				+ " IMPORT_KEY from YFS_IMPORT ");
		// bind values for the placeholders, in query order
		List<String> params = new ArrayList<String>();
		if (!YFCUtils.isVoid(lastImportKey)) {
			importPkSelect.append(" where IMPORT_KEY > ? AND ");
			params.add(lastImportKey);
		} else {
			importPkSelect.append(" WHERE");
		}
		
		if(!YFCUtils.isVoid(systemName)){
			importPkSelect.append(" SYSTEM_NAME=? AND");
			params.add(systemName);
		}
		
		if(!YFCUtils.isVoid(shipNode)){
			importPkSelect.append(" SHIP_NODE=? AND");
			params.add(shipNode);
		}
		
		if(!YFCUtils.isVoid(enterpriseCode)){
			importPkSelect.append(" ENTERPRISE_KEY =? AND");
			params.add(enterpriseCode);
		}
		
		if(!YFCUtils.isVoid(createProgId)){
			importPkSelect.append(" CREATEPROGID=? AND");
			params.add(createProgId);
		}
		
		if(!YFCUtils.isVoid(sStatus)){
			importPkSelect.append(" STATUS=?");
			params.add(sStatus);
		}
		else{
			importPkSelect.append(" STATUS ='00'");
		}

		YFSImport retVal = null;
		PreparedStatement importPkStmt = null;
		ResultSet pkRs = null;
		try {
			importPkStmt = ctx.getConnectionForTable("YFS_IMPORT")
					.prepareStatement(importPkSelect.toString());
			// JDBC placeholders are 1-based and are bound in the same order the conditions were
			// appended, which is the order of params.
			for (int i = 0; i < params.size(); i++) {
				importPkStmt.setString(i + 1, params.get(i));
			}
			pkRs = importPkStmt.executeQuery();
			// Only the first key returned is used; any further matching rows are left for later
			// calls.
			if (pkRs.next()) {
				PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
						.createPLTQueryBuilder();
				pltQueryBuilder.appendString("IMPORT_KEY", "=", pkRs
						.getString(1));
				retVal = YFSImportDBHome.getInstance().selectWithWhere(ctx,
						pltQueryBuilder);
			}
			pkRs.close();
			importPkStmt.close();
		}
		catch (SQLException e) {
			// An SQLException is converted into the platform's database exception, with the built
			// SQL attached for diagnosis.
			YFCDBException dbex = YFSImportDBHome.getYFCException(e, ctx.getDBType());
			dbex.setSqlStatement(importPkSelect.toString());
			throw dbex;
		}
		finally {
			// The finally block closes the result set and the statement on every path and ignores
			// errors raised while closing.
			try {
				if (pkRs != null) {
					pkRs.close();
				}
			} catch (SQLException ignore) {
			}
			try {
				if (importPkStmt != null) {
					importPkStmt.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return retVal;
	}
}
