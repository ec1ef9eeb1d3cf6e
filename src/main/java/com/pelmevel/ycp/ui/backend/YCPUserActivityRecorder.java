package com.pelmevel.ycp.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Records logins and logouts of users (YFS_USER_ACTIVITY, ActivityType LOGIN or LOGOUT) from the
 * input's UserId (else the context user), SessionId, TasksAvailable and Timeout.
 */
public class YCPUserActivityRecorder {

	public String registerLogin(YFSContext ctx, YFCDocument inDoc) {
		return record(ctx, inDoc, "LOGIN");
	}

	public String registerLogout(YFSContext ctx, YFCDocument inDoc) {
		return record(ctx, inDoc, "LOGOUT");
	}

	/** Inserts the activity record and returns its key. */
	private String record(YFSContext ctx, YFCDocument inDoc, String type) {
		YFCElement in = inDoc.getDocumentElement();
		YFCElement rec = YFCDocument.createDocument("UserActivity").getDocumentElement();
		rec.setAttribute("UserId", YFCCommon.isVoid(in.getAttribute("UserId")) ? ctx.getUserID() : in.getAttribute("UserId"));
		rec.setAttribute("ActivityType", type);
		rec.setAttribute("SessionId", in.getAttribute("SessionId"));
		if (in.hasAttribute("TasksAvailable"))
			rec.setAttribute("TasksAvailable", in.getAttribute("TasksAvailable"));
		if (in.hasAttribute("Timeout"))
			rec.setAttribute("Timeout", in.getAttribute("Timeout"));
		YFS_User_Activity act = (YFS_User_Activity) YFS_User_ActivityDBHome.getInstance().newEntityInstance(ctx);
		act.setAttributes(rec);
		YFS_User_ActivityDBHome.getInstance().insert(ctx, act);
		return act.getUser_Activity_Key();
	}
}
