package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Exception_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inbox_ReferencesDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Exception_Type;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.dbi.YFS_Inbox_References;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.japi.ue.YCPBeforeCreateExceptionUE;
import com.pelmevel.ycp.japi.ue.YCPExceptionChangeNotificationUE;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Alerts (YFS_INBOX) and their references (YFS_INBOX_REFERENCES). An alert is OPEN while nobody
 * works it, WIP while assigned to a user and CLOSED once resolved; ActiveFlag is Y until it is
 * closed. Inputs are Inbox elements keyed by InboxKey; references come as InboxReferences
 * elements (Name, Value, ReferenceType) anywhere under it.
 */
public class YCPInboxManager {

	/** The user exit (YCPBeforeCreateExceptionUE) whose answer, when not null, is the input an alert is created from. */
	public static final String BEFORE_CREATE_EXCEPTION_UE = "ycp.ue.beforeCreateException.class";

	/**
	 * Creates an alert from the Inbox input: QueueKey and Priority not given come from the alert
	 * type (YFS_EXCEPTION_TYPE with that ExceptionType), the references of the input and the
	 * context's exception reference map (as TEXT references) are written with it.
	 */
	public static YFCDocument createException(YFSContext ctx, YFCDocument inDoc) {
		YCPBeforeCreateExceptionUE ue = (YCPBeforeCreateExceptionUE) ctx.getUserExit(BEFORE_CREATE_EXCEPTION_UE, false);
		if (ue != null) {
			try {
				Document appended = ue.beforeCreateException(ctx.getEnvironment(), inDoc.getDocument());
				if (appended != null)
					inDoc = YFCDocument.getDocumentFor(appended);
			} catch (YFSUserExitException e) {
				throw new YFCException(e);
			}
		}
		YFCElement in = inDoc.getDocumentElement();
		YFS_Inbox inbox = (YFS_Inbox) YFS_InboxDBHome.getInstance().newEntityInstance(ctx);
		inbox.setAttributes(in);
		YFS_Exception_Type type = getExceptionType(ctx, inbox.getException_Type());
		if (type != null) {
			if (YFCCommon.isVoid(in.getAttribute("QueueKey")))
				inbox.setQueue_Key(type.getQueue_Key());
			if (YFCCommon.isVoid(in.getAttribute("Priority")))
				inbox.setPriority(type.getPriority());
		}
		inbox.setStatus(YFCCommon.isVoid(inbox.getAssigned_To_User_Key()) ? PLTConstants.YCP_INBOX_STATUS_OPEN
				: PLTConstants.YCP_INBOX_STATUS_WIP);
		inbox.setActive_Flag("Y");
		YFS_InboxDBHome.getInstance().insert(ctx, inbox);

		writeReferences(ctx, inbox.getInbox_Key(), in);
		Map refs = ctx.getExceptionRefMap();
		if (refs != null) {
			for (Iterator i = refs.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				writeReference(ctx, inbox.getInbox_Key(), String.valueOf(e.getKey()),
						e.getValue() == null ? null : String.valueOf(e.getValue()), "TEXT");
			}
		}
		return output(ctx, "createException", inDoc, inbox);
	}

	/**
	 * Hands the calling user (or AssignedToUserKey of the input) the next OPEN alert of the input's
	 * queue, lowest Priority first, then the oldest; an empty Inbox when there is none.
	 */
	public static YFCDocument getNextException(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("STATUS", "=", PLTConstants.YCP_INBOX_STATUS_OPEN);
		if (!YFCCommon.isVoid(in.getAttribute("QueueKey")))
			qb.appendAND().appendString("QUEUE_KEY", "=", in.getAttribute("QueueKey"));
		List list = new ArrayList();
		YFS_InboxDBHome.getInstance().listWithWhere(ctx, qb, "ORDER BY PRIORITY, CREATETS", list, 1);
		if (list.isEmpty())
			return YFCDocument.createDocument("Inbox");
		YFS_Inbox inbox = (YFS_Inbox) list.get(0);
		assign(ctx, inbox, getUserKey(ctx, in), "getNextException", inDoc);
		return output(ctx, "getNextException", inDoc, inbox);
	}

	/**
	 * The active alerts matching the input, by default those assigned to the calling user; an
	 * input with QueueKey or AssignedToUserKey lists those instead.
	 */
	public static YFCDocument getExceptionListForUser(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		if (YFCCommon.isVoid(in.getAttribute("QueueKey")) && YFCCommon.isVoid(in.getAttribute("AssignedToUserKey")))
			in.setAttribute("AssignedToUserKey", getUserKey(ctx, in));
		if (!in.hasAttribute("ActiveFlag"))
			in.setAttribute("ActiveFlag", "Y");
		YCPInboxUtilManagerImpl oManager = new YCPInboxUtilManagerImpl();
		PLTQueryBuilder qb = oManager.getExceptionWhereClausePS(ctx, in);
		return oManager.getExceptionOutputDoc(ctx, "getExceptionListForUser", inDoc, qb,
				YFS_InboxDBHome.getInstance().getOrderByClause(ctx, in));
	}

	/** Assigns the alert of InboxKey to AssignedToUserKey, or to the calling user. */
	public static void assignException(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		assign(ctx, getInbox(ctx, in), getUserKey(ctx, in), "assignException", inDoc);
	}

	/** Takes the alert of InboxKey from its user; an active one is OPEN again. */
	public static void unassignException(YFSContext ctx, YFCDocument inDoc) {
		YFS_Inbox inbox = getInbox(ctx, inDoc.getDocumentElement());
		String oldStatus = inbox.getStatus();
		inbox.setAssigned_To_User_Key(" ");
		if ("Y".equals(inbox.getActive_Flag()))
			inbox.setStatus(PLTConstants.YCP_INBOX_STATUS_OPEN);
		YFS_InboxDBHome.getInstance().update(ctx, inbox);
		notifyStatusChange(ctx, oldStatus, inbox, "unassignException", inDoc);
	}

	/** Writes the input's references on the alert of InboxKey: a Name it has gets the new Value. */
	public static void updateExceptionReferences(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		writeReferences(ctx, getInbox(ctx, in).getInbox_Key(), in);
	}

	/** Closes the alert of InboxKey, resolved by the calling user. */
	public static YFCDocument resolveException(YFSContext ctx, YFCDocument inDoc) {
		YFS_Inbox inbox = getInbox(ctx, inDoc.getDocumentElement());
		resolve(ctx, inbox, ctx.getUserId(), inDoc);
		return output(ctx, "resolveException", inDoc, inbox);
	}

	/**
	 * Counts the active alerts of the user (AssignedToUserKey of the input, or the calling user):
	 * AlertStatistics with AssignedAlerts, and OpenAlerts, the unassigned ones of the input's
	 * QueueKey (of all queues without one).
	 */
	public static YFCDocument getAlertStatisticsForUser(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String userKey = getUserKey(ctx, in);
		YFS_InboxDBHome home = YFS_InboxDBHome.getInstance();
		PLTQueryBuilder assigned = new PLTQueryBuilder();
		assigned.appendString("ACTIVE_FLAG", "=", "Y").appendAND().appendString("ASSIGNED_TO_USER_KEY", "=", userKey);
		PLTQueryBuilder open = new PLTQueryBuilder();
		open.appendString("STATUS", "=", PLTConstants.YCP_INBOX_STATUS_OPEN);
		if (!YFCCommon.isVoid(in.getAttribute("QueueKey")))
			open.appendAND().appendString("QUEUE_KEY", "=", in.getAttribute("QueueKey"));

		YFCDocument outDoc = YFCDocument.createDocument("AlertStatistics");
		YFCElement out = outDoc.getDocumentElement();
		out.setAttribute("AssignedToUserKey", userKey);
		out.setAttribute("AssignedAlerts", home.countWithWhere(ctx, assigned));
		out.setAttribute("OpenAlerts", home.countWithWhere(ctx, open));
		return outDoc;
	}

	/**
	 * Changes the alert of InboxKey with the input's attributes and references; a Status given
	 * sets ActiveFlag (N for CLOSED, else Y).
	 */
	public static YFCDocument changeException(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YFS_Inbox inbox = getInbox(ctx, in);
		String oldStatus = inbox.getStatus();
		inbox.setAttributes(in);
		if (!YFCCommon.isVoid(in.getAttribute("Status")))
			inbox.setActive_Flag(PLTConstants.YCP_INBOX_STATUS_CLOSED.equals(inbox.getStatus()) ? "N" : "Y");
		YFS_InboxDBHome.getInstance().update(ctx, inbox);
		writeReferences(ctx, inbox.getInbox_Key(), in);
		notifyStatusChange(ctx, oldStatus, inbox, "changeException", inDoc);
		return output(ctx, "changeException", inDoc, inbox);
	}

	/**
	 * Resolves, as sUserId, the active alerts carrying the references of refMap (reference Name
	 * and Value): with bMatchAll every one of them, else any. The alert's key data (keyMap) and
	 * sReferenceType are not matched: the references written from the context carry neither.
	 */
	public static void resolveExceptionWithMatchingReferences(YFSContext ctx, boolean bMatchAll, String sUserId,
			Map keyMap, Map refMap, String sReferenceType) {
		if (refMap == null || refMap.isEmpty())
			return;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ACTIVE_FLAG", "=", "Y").appendAND().appendOpenParenthesis();
		boolean first = true;
		for (Iterator i = refMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (!first)
				qb.append(bMatchAll ? " AND " : " OR ");
			first = false;
			qb.append(" EXISTS (SELECT 1 FROM YFS_INBOX_REFERENCES R WHERE R.INBOX_KEY = YFS_INBOX.INBOX_KEY AND ");
			qb.appendString("R.NAME", "=", String.valueOf(e.getKey())).appendAND()
					.appendString("R.VALUE", "=", e.getValue() == null ? " " : String.valueOf(e.getValue())).append(")");
		}
		qb.appendCloseParenthesis();
		List list = YFS_InboxDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
		for (Iterator i = list.iterator(); i.hasNext();) {
			resolve(ctx, (YFS_Inbox) i.next(), sUserId, null);
		}
	}

	private static void assign(YFSContext ctx, YFS_Inbox inbox, String userKey, String apiName, YFCDocument inDoc) {
		String oldStatus = inbox.getStatus();
		inbox.setAssigned_To_User_Key(userKey);
		if ("Y".equals(inbox.getActive_Flag()))
			inbox.setStatus(PLTConstants.YCP_INBOX_STATUS_WIP);
		YFS_InboxDBHome.getInstance().update(ctx, inbox);
		notifyStatusChange(ctx, oldStatus, inbox, apiName, inDoc);
	}

	private static void resolve(YFSContext ctx, YFS_Inbox inbox, String userId, YFCDocument inDoc) {
		String oldStatus = inbox.getStatus();
		inbox.setStatus(PLTConstants.YCP_INBOX_STATUS_CLOSED);
		inbox.setActive_Flag("N");
		inbox.setResolved_By(userId);
		YFS_InboxDBHome.getInstance().update(ctx, inbox);
		notifyStatusChange(ctx, oldStatus, inbox, "resolveException", inDoc);
	}

	/**
	 * Hands an alert whose status changed, as the output of the API named, to the user exit
	 * ycp.ue.exceptionChangeNotification.class when a class is set for it.
	 */
	private static void notifyStatusChange(YFSContext ctx, String oldStatus, YFS_Inbox inbox, String apiName, YFCDocument inDoc) {
		YCPExceptionChangeNotificationUE ue = (YCPExceptionChangeNotificationUE) ctx
				.getUserExit(PLTConstants.YCP_UE_EXCEPTION_CHANGE_NOTIFICATION, false);
		if (ue != null && !YFCCommon.equals(oldStatus, inbox.getStatus())) {
			try {
				ue.exceptionChangeNotification(ctx.getEnvironment(), output(ctx, apiName, inDoc, inbox).getDocument());
			} catch (YFSUserExitException e) {
				throw new YFCException(e);
			}
		}
	}

	/** The alert of the input's InboxKey; YFC0002 when there is none. */
	private static YFS_Inbox getInbox(YFSContext ctx, YFCElement in) {
		YFS_Inbox inbox = YFCCommon.isVoid(in.getAttribute("InboxKey")) ? null
				: YFS_InboxDBHome.getInstance().selectWithKey(ctx, in);
		if (inbox == null) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("InboxKey", in.getAttribute("InboxKey"));
			throw ex;
		}
		return inbox;
	}

	private static YFS_Exception_Type getExceptionType(YFSContext ctx, String exceptionType) {
		if (YFCCommon.isVoid(exceptionType))
			return null;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("EXCEPTION_TYPE", "=", exceptionType);
		return YFS_Exception_TypeDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/** AssignedToUserKey of the input, else the key of the calling user; YFC0002 for an unknown user. */
	private static String getUserKey(YFSContext ctx, YFCElement in) {
		if (!YFCCommon.isVoid(in.getAttribute("AssignedToUserKey")))
			return in.getAttribute("AssignedToUserKey");
		YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, ctx.getUserId());
		if (user == null) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("LoginID", ctx.getUserId());
			throw ex;
		}
		return user.getUser_Key();
	}

	/**
	 * Adds an InboxReferences element of the name and value (TEXT) to an alert's input; none for a
	 * void value. A value is cut to the 4000 characters of the reference's VALUE column.
	 */
	public static void addReference(YFCElement inbox, String name, String value) {
		if (YFCCommon.isVoid(value))
			return;
		YFCElement ref = inbox.createChild("InboxReferences");
		ref.setAttribute("Name", name);
		ref.setAttribute("Value", value.length() > 4000 ? value.substring(0, 4000) : value);
		ref.setAttribute("ReferenceType", "TEXT");
	}

	private static void writeReferences(YFSContext ctx, String inboxKey, YFCElement in) {
		YFCNodeList refs = in.getElementsByTagName("InboxReferences");
		for (int i = 0; i < refs.getLength(); i++) {
			YFCElement ref = (YFCElement) refs.item(i);
			writeReference(ctx, inboxKey, ref.getAttribute("Name"), ref.getAttribute("Value"), ref.getAttribute("ReferenceType"));
		}
	}

	/** Inserts the reference, or sets Value (and ReferenceType) of the one of that Name. */
	private static void writeReference(YFSContext ctx, String inboxKey, String name, String value, String type) {
		YFS_Inbox_ReferencesDBHome home = YFS_Inbox_ReferencesDBHome.getInstance();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("INBOX_KEY", "=", inboxKey).appendAND().appendString("NAME", "=", name == null ? " " : name);
		YFS_Inbox_References ref = YFCCommon.isVoid(name) ? null : home.selectWithWhere(ctx, qb);
		boolean isNew = ref == null;
		if (isNew) {
			ref = (YFS_Inbox_References) home.newEntityInstance(ctx);
			ref.setInbox_Key(inboxKey);
			ref.setName(name);
		}
		if (!YFCCommon.isVoid(type))
			ref.setReference_Type(type);
		ref.setValue(value);
		ref.validate(null);
		if (isNew)
			home.insert(ctx, ref);
		else
			home.update(ctx, ref);
	}

	/** The alert's XML, shaped by the template of the API named. */
	private static YFCDocument output(YFSContext ctx, String apiName, YFCDocument inDoc, YFS_Inbox inbox) {
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplate(ctx, apiName, inDoc, null);
		YFCDocument outDoc = YFCDocument.createDocument("Inbox");
		YFCElement out = inbox.getXML(outDoc, tpl == null ? null : tpl.getDocumentElement());
		outDoc.replaceChild(out.getDOMNode(), outDoc.getDocumentElement().getDOMNode());
		return outDoc;
	}
}
