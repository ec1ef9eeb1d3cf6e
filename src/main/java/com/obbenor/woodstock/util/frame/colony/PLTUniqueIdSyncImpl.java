/*
 * Mirrors table rows into PLT_Unique_Id records. On insert it stores the table name with a key
 * string built from the key parts. On delete it looks up the record with the same table name and
 * key string and deletes it if found. Both do nothing unless isEnabled() is true.
 */
package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.shared.dbclasses.PLT_Unique_IdDBHome;
import com.pelmevel.shared.dbi.PLT_Unique_Id;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTUniqueIdSync;
import com.pelmevel.yfc.dblayer.YFCDBContext;

public class PLTUniqueIdSyncImpl extends PLTUniqueIdSync {

	// ## Override super
	
	@Override
	public void insertRecord(YFCDBContext ctx, String tableName, Object... key) {
		if (!isEnabled()) {
			return;
		}
		PLT_Unique_Id id = PLT_Unique_Id.newInstance(ctx);
		id.setTable_Name(tableName);
		id.setUnique_Id(formKey(key));
		id.insert();
	}
	
	@Override
	public void deleteRecord(YFCDBContext ctx, String tableName, Object... key) {
		if (!isEnabled()) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TABLE_NAME", "=", tableName);
		qb.appendAND();
		qb.appendString("UNIQUE_ID", "=", formKey(key));
		PLT_Unique_Id id = PLT_Unique_IdDBHome.getInstance().selectWithWhere(ctx, qb);
		if (id != null) {
			id.delete();
		}
		
	}
	
	// ## end
	
	String formKey(Object... key) {
		// Joins the parts in order with '|' between them, so the parts ("A", 7) become "A|7".
		// Insert and delete must build the same string to find the same record.
		StringBuilder buff = new StringBuilder();
		for (Object obj : key) {
			if (buff.length() > 0) {
				buff.append('|');
			}
			buff.append(obj);
		}
		return buff.toString();
	}

}
