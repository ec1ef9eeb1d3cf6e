/*
 * Turns an input element's attributes into a query builder through the entity home's PS clause,
 * then lists the matching rows from that home with an order clause and a row cap, and renders
 * them. The where methods and the output methods are meant to be chained: YCPInboxManager builds
 * the clause with getExceptionWhereClausePS and passes it, with the home's order clause, to
 * getExceptionOutputDoc. Alert and alert-type listings share list, max and output, differing only
 * in the home and the element names.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Exception_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.em.YCPInboxUtilManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists alerts (YFS_INBOX) and alert types (YFS_EXCEPTION_TYPE) matching the attributes of an
 * input element, as InboxList/Inbox and ExceptionTypeList/ExceptionType shaped by the template of
 * the API named (up to MaximumRecords, default 5000, of the input).
 */
public class YCPInboxUtilManagerImpl implements YCPInboxUtilManager {

	/** The home's clause, which carries no WHERE of its own, with WHERE before it as the PS form has. */
	public String getExceptionWhereClause(YFSContext oContext, YFCElement xInXML) {
		String clause = YFS_InboxDBHome.getInstance().getWhereClause(xInXML);
		// A void clause is returned as it is, so no bare WHERE is produced; any other clause comes
		// back with " WHERE " in front of it.
		return YFCCommon.isVoid(clause) ? clause : " WHERE " + clause;
	}

	public PLTQueryBuilder getExceptionWhereClausePS(YFSContext context, YFCElement xInXML) {
		return where(YFS_InboxDBHome.getInstance().getWhereClausePS(xInXML));
	}

	public PLTQueryBuilder getExceptionTypeWhereClausePS(YFSContext context, YFCElement xInXML) {
		return where(YFS_Exception_TypeDBHome.getInstance().getWhereClausePS(xInXML));
	}

	/** A builder with WHERE around the home's clause, which carries none of its own. */
	private static PLTQueryBuilder where(PLTQueryBuilder clause) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// A null clause from the home leaves an empty builder, so callers always receive a builder
		// rather than null.
		if (clause != null)
			qb.appendQueryBuilder(clause);
		return qb;
	}

	public YFCDocument getExceptionOutputDoc(YFSContext oContext, String sApiName, YFCDocument xInXML, String whereClause) {
		List list = new ArrayList();
		// This string form takes no order clause, so rows come in whatever order the home returns
		// them.
		YFS_InboxDBHome.getInstance().listWithWhere(oContext, whereClause, list, max(xInXML));
		return output(oContext, sApiName, xInXML, list, "InboxList", "Inbox");
	}

	public YFCDocument getExceptionOutputDoc(YFSContext context, String sApiName, YFCDocument xInXML, PLTQueryBuilder oWhereClause, String sOrderBy) {
		return list(context, YFS_InboxDBHome.getInstance(), sApiName, xInXML, oWhereClause, sOrderBy, "InboxList", "Inbox");
	}

	public YFCDocument getExceptionTypeOutputDoc(YFSContext context, String sApiName, YFCDocument xInXML, PLTQueryBuilder oWhereClause, String sOrderBy) {
		return list(context, YFS_Exception_TypeDBHome.getInstance(), sApiName, xInXML, oWhereClause, sOrderBy, "ExceptionTypeList", "ExceptionType");
	}

	private YFCDocument list(YFSContext ctx, YFCEntityDBHome home, String apiName, YFCDocument inDoc, PLTQueryBuilder qb, String orderBy, String listName, String name) {
		List list = new ArrayList();
		// A null builder is replaced by an empty one, so listWithWhere is never handed null.
		home.listWithWhere(ctx, qb == null ? new PLTQueryBuilder() : qb, orderBy, list, max(inDoc));
		return output(ctx, apiName, inDoc, list, listName, name);
	}

	private int max(YFCDocument inDoc) {
		// For example, MaximumRecords="20" caps the fetch at 20 rows; without the attribute the
		// cap is 5000.
		return inDoc.getDocumentElement().getIntAttribute("MaximumRecords", 5000);
	}

	private YFCDocument output(YFSContext ctx, String apiName, YFCDocument inDoc, List list, String listName, String name) {
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplate(ctx, apiName, inDoc, null);
		// The template's child named after each record, such as Inbox under the template root,
		// shapes every record; with no template, null is passed instead.
		YFCElement childTpl = tpl == null ? null : tpl.getDocumentElement().getChildElement(name);
		YFCDocument outDoc = YFCDocument.createDocument(listName);
		for (Iterator i = list.iterator(); i.hasNext();)
			outDoc.getDocumentElement().appendChild(((YFCEntity) i.next()).getXML(outDoc, childTpl, name));
		return outDoc;
	}
}
