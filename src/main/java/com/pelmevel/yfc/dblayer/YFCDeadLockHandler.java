package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.SQLException;

/**
 * Reports a deadlock the database broke by failing this statement: which table, which user,
 * program and transaction, so the other party can be found in the database's deadlock trace.
 */
public class YFCDeadLockHandler {
	private static YFCLogCategory cat = YFCLogCategory.instance(YFCDeadLockHandler.class);

	public void handleDeadLock(YFCDBContext ctx, String tableCode, SQLException e, YFCDBException dbEx) {
		StringBuilder sb = new StringBuilder("Deadlock detected on table ").append(tableCode);
		if (ctx != null) {
			sb.append(", user ").append(ctx.getUserID()).append(", program ").append(ctx.getProgID())
					.append(", transaction ").append(ctx.getTxnID());
		}
		sb.append(": ").append(e.getMessage());
		cat.error(sb.toString());
		dbEx.setAttribute("Deadlock", "Y");
	}
}
