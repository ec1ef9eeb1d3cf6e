/*
 * Defines how records that are created, updated or deleted get audited, each in a plain form and a
 * form with a multi-database flag. Callers get a concrete handler from the static factory, which
 * loads one fixed implementation class by reflection.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFCAuditHandler {
	
	public static YFCAuditHandler getInstance() throws Exception {
		// Each call builds a new handler. A missing class or a failed constructor surfaces as the
		// declared Exception.
		return (YFCAuditHandler)Class.forName("com.pelmevel.ycp.common.YCPAuditHandler").newInstance();
	}
	
	public abstract void createAuditForNewRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName);

	public abstract void createAuditForUpdatedRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName);

	public abstract void createAuditForDeletedRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName);
	
	public abstract void createAuditForNewRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName, boolean isMultiDB);

	public abstract void createAuditForUpdatedRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName, boolean isMultiDB);

	public abstract void createAuditForDeletedRecord(YFCDBContext ctx, YFCEntity<?> obj, String tableName, boolean isMultiDB);

}
