package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.shared.dbclasses.YFSExportDBHome;
import com.pelmevel.shared.dbclasses.YFSImportDBHome;
import com.pelmevel.shared.dbi.YFSExport;
import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Wrapper on the writing side: writes a message to the export table, the import table or an
 * interface table, picked by the table name the same way ImexSource picks its reader. Rows of the
 * import and export tables are written with status "00", which their readers pick up.
 */
class ImexDestination {

	private final ImexWriter writer;

	ImexDestination(final DBTransportProperties props, String tableName, final YFSContext ctx) {
		if (tableName.equalsIgnoreCase("YFS_EXPORT")) {
			writer = new ImexWriter() {
				public void write(DBServiceMessage m) throws MessagingException {
					YFSExport exp = YFSExport.newInstance(ctx);
					exp.setExportKey(YFSExportDBHome.getInstance().getUniqueKey(ctx));
					exp.setFlowName(m.getFlowName());
					exp.setSubFlowName(m.getSubFlowName());
					exp.setReplyToID(m.getMessageId());
					exp.setUserReference(m.getUserReference());
					exp.setPriority(m.getPriority());
					exp.setStatus("00");
					exp.setMessage(m.getXMLData());
					YFSExportDBHome.getInstance().insert(ctx, exp);
				}
			};
		} else if (tableName.equalsIgnoreCase("YFS_IMPORT")) {
			writer = new ImexWriter() {
				public void write(DBServiceMessage m) throws MessagingException {
					YFSImport imp = YFSImport.newInstance(ctx);
					imp.setImportKey(YFSImportDBHome.getInstance().getUniqueKey(ctx));
					imp.setFlowName(m.getFlowName());
					imp.setSubFlowName(m.getSubFlowName());
					imp.setReplyToID(m.getMessageId());
					imp.setPriority(m.getPriority());
					imp.setStatus("00");
					imp.setMessage(m.getXMLData());
					YFSImportDBHome.getInstance().insert(ctx, imp);
				}
			};
		} else {
			writer = new ImexInfcWriter(ctx, tableName, props);
		}
	}

	void send(DBServiceMessage m) throws MessagingException {
		writer.write(m);
	}
}
