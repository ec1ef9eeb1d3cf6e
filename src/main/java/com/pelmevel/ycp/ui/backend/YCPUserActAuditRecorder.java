/*
 * Writes one audit row per call: auditLogin and auditLogout pass LOGIN or LOGOUT to audit. The row
 * takes the given user activity key and the input's UserId, SessionId and TasksAvailable. audit
 * builds a UserActAudit element, copies it onto a new entity instance and inserts it.
 */
package com.pelmevel.ycp.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_User_Act_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_User_Act_Audit;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Audit trail of user sessions (YFS_USER_ACT_AUDIT): one record per login or logout, tied to the
 * user activity record by its key.
 */
public class YCPUserActAuditRecorder {

	public static void auditLogin(YFSContext ctx, String userActivityKey, YFCDocument inDoc) {
		audit(ctx, userActivityKey, inDoc, "LOGIN");
	}

	public static void auditLogout(YFSContext ctx, String userActivityKey, YFCDocument inDoc) {
		audit(ctx, userActivityKey, inDoc, "LOGOUT");
	}

	private static void audit(YFSContext ctx, String userActivityKey, YFCDocument inDoc, String type) {
		YFCElement in = inDoc.getDocumentElement();
		YFCElement rec = YFCDocument.createDocument("UserActAudit").getDocumentElement();
		rec.setAttribute("UserActivityKey", userActivityKey);
		// The input's UserId is used unless isVoid finds it blank; then the context's user is
		// recorded.
		rec.setAttribute("UserId", YFCCommon.isVoid(in.getAttribute("UserId")) ? ctx.getUserID() : in.getAttribute("UserId"));
		rec.setAttribute("ActivityType", type);
		rec.setAttribute("SessionId", in.getAttribute("SessionId"));
		// TasksAvailable is copied only when the input carries it.
		if (in.hasAttribute("TasksAvailable"))
			rec.setAttribute("TasksAvailable", in.getAttribute("TasksAvailable"));
		YFS_User_Act_Audit audit = (YFS_User_Act_Audit) YFS_User_Act_AuditDBHome.getInstance().newEntityInstance(ctx);
		audit.setAttributes(rec);
		YFS_User_Act_AuditDBHome.getInstance().insert(ctx, audit);
	}
}
