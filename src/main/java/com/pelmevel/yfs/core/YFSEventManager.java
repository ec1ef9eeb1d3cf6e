package com.pelmevel.yfs.core;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_EventDBHome;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Action;
import com.pelmevel.shared.dbi.YFS_Event;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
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

	/** Runs the actions of the event with the event's XML data as their input. */
	public void raiseEvent(YFSContext oEnv, YFCDataBuf oKeyBuf, YFCDocument oData, String sTransactionId, String sEventId, String sShipNode) {
		runActions(oEnv, oData, sTransactionId, sEventId);
	}

	/** Runs the actions of the event with an Event element holding the data map as attributes. */
	public void raiseEvent(YFSContext oEnv, YFCDataBuf oKeyBuf, Map oData, String sTransactionId, String sEventId, String sShipNode) {
		YFCDocument doc = YFCDocument.createDocument("Event");
		if (oData != null)
			doc.getDocumentElement().setAttributes(oData);
		runActions(oEnv, doc, sTransactionId, sEventId);
	}

	/**
	 * An event is named by its transaction and event id (YFS_EVENT); each action of an active event
	 * (YFS_ACTION) runs its flow (FLOW_KEY) with the data, in the caller's transaction. An event that
	 * is not configured, or not active, runs nothing; an unknown transaction is refused (YFS10542).
	 */
	private void runActions(YFSContext oEnv, YFCDocument oData, String sTransactionId, String sEventId) {
		if (YFCCommon.isVoid(sTransactionId) || YFCCommon.isVoid(sEventId)) {
			YFCException ex = new YFCException("TransactionId and EventId are required to raise an event");
			ex.setAttribute("TransactionId", sTransactionId);
			ex.setAttribute("EventId", sEventId);
			throw ex;
		}
		YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
		if (oTran == null) {
			YFCException ex = new YFCException("YFS10542");
			ex.setAttribute("TransactionId", sTransactionId);
			throw ex;
		}
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("TRANSACTION_KEY", "=", oTran.getTransaction_Key());
		qb.appendAND();
		qb.appendString("EVENT_ID", "=", sEventId);
		YFS_Event oEvent = YFS_EventDBHome.getInstance().selectWithWhere(oEnv, qb);
		if (oEvent == null || "N".equals(oEvent.getActive_Flag())) {
			if (cat.isDebugEnabled())
				cat.debug("Event " + sEventId + " of " + sTransactionId + " is not configured or not active");
			return;
		}
		for (Iterator i = oEvent.getActionList().iterator(); i.hasNext();) {
			YFS_Action oAction = (YFS_Action) i.next();
			if (!YFCCommon.isVoid(oAction.getFlow_Key()))
				executeFlowWithKey(oEnv, oAction.getFlow_Key(), oData.getDocument());
		}
	}
}
