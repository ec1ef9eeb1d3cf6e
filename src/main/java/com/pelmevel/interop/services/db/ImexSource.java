package com.pelmevel.interop.services.db;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * 
 * Wrapper on the reading side: picks the reader for the export table, the
 * import table or an interface table based on the configured table name.
 * 
 */

public class ImexSource {

	private ImexReader reader;

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ImexSource.class);

	/**
	 * Table names are compared ignoring case. Any name other than the export and import tables is
	 * read as an interface table and needs a schema.
	 */
	public ImexSource(DBTransportProperties dbprops, YFSContext ctx) {
		String tableName = dbprops.getTableName();
		String selector = dbprops.getMessageSelector();
		cat.assertLog(null != tableName, "Table Name cannot be null here");
		if (tableName.equalsIgnoreCase("YFS_EXPORT")) {
			cat.assertLog(null != selector, "Selector cannot be null here");
			reader = new ImexExportReader(selector, ctx);
		} else if (tableName.equalsIgnoreCase("YFS_IMPORT")) {
			cat.assertLog(null != selector, "Selector cannot be null here");
			reader = new ImexImportReader(selector, ctx);
		} else {
			cat.assertLog(dbprops.getSchemaHolder() != null,
					"Schema cannot be null here");
			reader = new ImexInfcReader(ctx, tableName, selector, dbprops);
		}
	}

	public ImexIterator readTable() {
		return reader.readTable();
	}

	public boolean performMultipleReads() {
		return reader.performMultipleReads();
	}
}
