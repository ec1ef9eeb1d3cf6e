/*
 * Streams audit records from the database to a caller-supplied handler. readAudits builds a where
 * clause from the input element, counts the matching rows and passes that count to the handler's
 * start. It then appends the order-by clause and lets doList run the query, handing each row to
 * handleAudit as a newly built audit object. finished is called last, so the handler sees start,
 * zero or more handleAudit calls, then finished.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.shared.dbclasses.YFS_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Audit;
import com.pelmevel.tools.ydk.config.ConfigContext;
import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AuditEmitter {
	private static final YFCLogCategory cat = YFCLogCategory.instance(AuditEmitter.class);

	public static void readAudits(ConfigContext ctx, IAuditHandler handler, YFCElement eInput) {
		ConfigDBUtils.setCurrentContext(ctx);
		YFCQueryBuilder qb = new YFCQueryBuilder();
		YFCQueryBuilder.EntityNode qryNode = YFS_AuditDBHome.getInstance().getWhereClauseNode(ctx, eInput);
		String wc = qb.getWhereClause(qryNode);
		// The count is taken before the order-by clause is appended, so one clause string serves
		// both the count and the listing query.
		int recordCount = YFS_AuditDBHome.getInstance().countWithWhere(ctx, wc);
		// pass on the count to the handler
		handler.start(recordCount);

		String orderBy = YFS_AuditDBHome.getInstance().getOrderByClause(eInput);
		wc += orderBy;

		doList(handler, ctx, YFS_AuditDBHome.getInstance(), wc);
        handler.finished();
	}

    /**
     * Rows are read one at a time and passed straight to the handler, so the whole result set is
     * not collected here. A SQL failure is rethrown as a database exception that carries the
     * failing statement, and the finally block closes the statement in every case.
     */
    private static void doList(IAuditHandler handler, ConfigContext ctx, YFS_AuditDBHome dbHome, String whereClause) {
        String select = dbHome.getSelectStmt(null) + " " + whereClause;
        Statement stmt = null;
        ResultSet rs = null;
        cat.beginTimer("AuditEmitter.listWithWhere");
        try {
            dbHome.sqlLog(select);
            stmt = dbHome.createStatementForList(ctx, Integer.MAX_VALUE);
            rs = stmt.executeQuery(select);
            int count = 0;
            while (rs.next()) {
            	YFS_Audit audit = YFS_Audit.newInstance(ctx);
            	// Marks the object as loaded from the database rather than as a new record waiting
            	// to be inserted.
            	audit.setNewRecord(false);
                dbHome.getObjectFromRS(ctx, rs, audit);
                handler.handleAudit(ctx, audit);
                count++;
            }
            rs.close();
            cat.debug("listWithWhere result count: " + count);
        } catch (SQLException ex) {
            ex.printStackTrace();
            YFCDBException dbex = YFCEntityDBHome.getYFCException(ctx, ex, ctx.getDBType(), dbHome.getTableCode());
            dbex.setSqlStatement(select);
            throw dbex;
        } finally {
            // The timer is ended in finally, so it closes even when the query fails.
            cat.endTimer("AuditEmitter.listWithWhere");
            YFCEntityDBHome.closeStatement(stmt);
        }
    }

	public interface IAuditHandler {
		void start(int count);
		void handleAudit(ConfigContext ctx, YFS_Audit audit);
		void finished();
	}
}
