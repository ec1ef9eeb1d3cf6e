package com.pelmevel.yfs.core;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Raises the events of transactions and runs flows (services) by their key.
 */
public class YFSEventManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSEventManager.class);

	/** Runs the flow whose FLOW_KEY is sFlowKey with inDoc, in the context's transaction. */
	public static Document executeFlowWithKey(YFSContext oEnv, String sFlowKey, Document inDoc) {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("FLOW_KEY", "=", sFlowKey);
		YFS_Flow oFlow = YFS_FlowDBHome.getInstance().selectWithWhere(oEnv, qb);
		if (oFlow == null) {
			YFCException ex = new YFCException("Flow not found");
			ex.setAttribute("FlowKey", sFlowKey);
			throw ex;
		}
		if (cat.isDebugEnabled())
			cat.debug("Running flow " + oFlow.getFlowName() + " for key " + sFlowKey);
		try {
			return YIFClientFactory.getInstance().getLocalApi().executeFlow(oEnv, oFlow.getFlowName(), inDoc);
		} catch (YFCException ex) {
			throw ex;
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FlowName", oFlow.getFlowName());
			throw yex;
		}
	}

	public void raiseEvent(YFSContext oEnv, YFCDataBuf oKeyBuf, YFCDocument oData, String sTransactionId, String sEventId, String sShipNode) {
		checkEvent(sTransactionId, sEventId);
		if (cat.isDebugEnabled())
			cat.debug("Event " + sEventId + " of " + sTransactionId + " for " + oKeyBuf + ": no handler configured");
	}

	public void raiseEvent(YFSContext oEnv, YFCDataBuf oKeyBuf, Map oData, String sTransactionId, String sEventId, String sShipNode) {
		checkEvent(sTransactionId, sEventId);
		if (cat.isDebugEnabled())
			cat.debug("Event " + sEventId + " of " + sTransactionId + " for " + oKeyBuf + ": no handler configured");
	}

	/**
	 * An event is named by its transaction and event id. The event entity (YFS_EVENT) holds no
	 * transaction or action columns in this model, so no handler can be configured for an event,
	 * and raising one runs nothing.
	 */
	private void checkEvent(String sTransactionId, String sEventId) {
		if (YFCCommon.isVoid(sTransactionId) || YFCCommon.isVoid(sEventId)) {
			YFCException ex = new YFCException("TransactionId and EventId are required to raise an event");
			ex.setAttribute("TransactionId", sTransactionId);
			ex.setAttribute("EventId", sEventId);
			throw ex;
		}
	}
}
