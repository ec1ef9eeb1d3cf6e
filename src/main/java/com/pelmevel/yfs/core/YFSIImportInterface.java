package com.pelmevel.yfs.core;

import com.pelmevel.shared.dbclasses.YFSImportDBHome;
import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import org.omg.CORBA.StringHolder;

/**
 * The import staging table (YFS_IMPORT): a message to import is stored with its flow and status
 * "00" (new); the holder gets the key of the record.
 */
public class YFSIImportInterface {

	public void createImportData(YFSContext ctx, StringHolder transactionId, String importSystemId, String xmlImportData,
			String interfaceType, String transactionType, String shipString, String enterpriseCode, String flowName,
			String subFlowName, String msgRef) {
		YFSImport rec = (YFSImport) YFSImportDBHome.getInstance().newEntityInstance(ctx);
		if (!YFCCommon.isVoid(transactionId.value))
			rec.setImportKey(transactionId.value);
		rec.setFlowName(flowName);
		rec.setSubFlowName(subFlowName);
		rec.setReplyToID(msgRef);
		rec.setStatus("00");
		rec.setMessage(xmlImportData);
		YFSImportDBHome.getInstance().insert(ctx, rec);
		transactionId.value = rec.getImportKey();
	}

	/** Sets the status of the import record with that key; YFC0002 when there is none. */
	public void changeImportDataStatus(YFSContext ctx, String importKey, String newStatus) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("IMPORT_KEY", "=", importKey);
		YFSImport rec = YFSImportDBHome.getInstance().selectWithWhere(ctx, qb);
		if (rec == null) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("ImportKey", importKey);
			throw ex;
		}
		rec.setStatus(newStatus);
		YFSImportDBHome.getInstance().update(ctx, rec);
	}
}
