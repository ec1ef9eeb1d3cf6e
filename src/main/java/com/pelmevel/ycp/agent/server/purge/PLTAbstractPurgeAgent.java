package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFS_Base_Purge_CriteriaDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Purge_Criteria;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.business.YCPInvokeUEHelper;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Base of the purge agents. The agent criteria may carry PurgeCode (the YFS_Base_Purge_Criteria
 * row giving RetentionDays and WriteToLog; the agent class name when absent) and Live (Y/N,
 * default Y). Both are copied onto every purge message, so the execution of a message uses the
 * criteria it was made from.
 */
public abstract class PLTAbstractPurgeAgent extends YCPAbstractAgent {

	private static YFCLogCategory cat = YFCLogCategory.instance(PLTAbstractPurgeAgent.class);

	/** The user exit called for each record before it is purged. */
	public static final String PURGE_UE = "ycp.ue.purge.class";

	protected YFS_Base_Purge_Criteria _oPurge = null;
	private String _sPurgeCode = null;
	private boolean _bLiveMode = true;

	public abstract List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated);

	public abstract void purge(YFSEnvironment env, Document executionMessage);

	/** Purges that are not bound to an organization return true. */
	public boolean isPurgeForNetMarket() {
		return false;
	}

	public boolean isLiveMode() {
		return _bLiveMode;
	}

	@Override
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		readPurgeParameters((YFSContext) env, YFCDocument.getDocumentFor(criteria).getDocumentElement());
		List messages = getPurgeJobs(env, criteria, lastMessageCreated);
		if (messages != null) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				YFCElement msg = YFCDocument.getDocumentFor((Document) i.next()).getDocumentElement();
				msg.setAttribute("PurgeCode", _sPurgeCode);
				msg.setAttribute("Live", _bLiveMode);
			}
		}
		return messages;
	}

	@Override
	public void executeJob(YFSEnvironment env, Document executionMessage) throws Exception {
		readPurgeParameters((YFSContext) env, YFCDocument.getDocumentFor(executionMessage).getDocumentElement());
		purge(env, executionMessage);
	}

	private void readPurgeParameters(YFSContext ctx, YFCElement elem) {
		String sPurgeCode = elem.getAttribute("PurgeCode");
		_sPurgeCode = YFCCommon.isVoid(sPurgeCode) ? getClass().getName() : sPurgeCode;
		_bLiveMode = elem.getBooleanAttribute("Live", true);
		_oPurge = null;
		loadPurgeCriteria(ctx);
	}

	private YFS_Base_Purge_Criteria loadPurgeCriteria(YFSContext ctx) {
		if (_oPurge == null) {
			if (_sPurgeCode == null)
				_sPurgeCode = getClass().getName();
			PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
			qb.appendString("PURGE_CODE", "=", _sPurgeCode);
			_oPurge = YFS_Base_Purge_CriteriaDBHome.getInstance().selectWithWhere(ctx, qb);
		}
		return _oPurge;
	}

	/**
	 * Records last modified before this date are purged: now less the retention days of the purge
	 * criteria. Without purge criteria nothing can be told old enough, so this fails.
	 */
	public YFCDate getPurgeUntilDate(YFSContext ctx) {
		YFS_Base_Purge_Criteria oPurge = loadPurgeCriteria(ctx);
		if (oPurge == null) {
			YFCException ex = new YFCException();
			ex.setAttribute("ErrorRelatedMoreInfo", "No purge criteria for purge code " + _sPurgeCode);
			throw ex;
		}
		YFCDate purgeUntil = new YFCDate();
		purgeUntil.changeDate(-(int) oPurge.getRetention_Days());
		return purgeUntil;
	}

	/** Calls the purge user exit, when one is registered, with the table and key of the record. */
	protected void PrgCallUE(YFSContext ctx, String tableCode, String tableKey) {
		if (ctx.getUserExit(PURGE_UE, false) == null)
			return;
		YFCDocument ueDoc = YFCDocument.createDocument("InvokeUE");
		YFCElement root = ueDoc.getDocumentElement();
		root.setAttribute("UserExit", PURGE_UE);
		YFCElement purge = root.createChild("XMLData").createChild("Purge");
		purge.setAttribute("TableName", tableCode);
		purge.setAttribute("TableKey", tableKey);
		purge.setAttribute("Live", _bLiveMode);
		YCPInvokeUEHelper.invokeUE(ctx, ctx, ueDoc.getDocument());
	}

	/**
	 * Purges one record: through its own purge when the entity has one, else by deleting it. With
	 * WriteToLog set, the record is written to the log category of its table.
	 */
	protected void purge(YFSEnvironment env, YFCEntity entity) {
		YFCDocument doc = YFCDocument.createDocument("Purged");
		YFCElement retVal = doc.getDocumentElement();
		try {
			entity.purge(doc, retVal);
		} catch (UnsupportedOperationException e) {
			YFCElement ePurge = entity.getXML(doc, null);
			ePurge.setAttribute("TableName", entity.getTableName());
			retVal.appendChild(ePurge);
			entity.delete();
		}
		if (_oPurge != null && "Y".equalsIgnoreCase(_oPurge.getWrite_To_Log())) {
			YFCLogCategory.instance(PLTAbstractPurgeAgent.class.getName() + "." + entity.getTableName())
					.info(retVal.getString());
		}
		cat.debug("Purged a record of " + entity.getTableName());
	}
}
