package com.pelmevel.ycp.sm.server;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Brings a user from an outside directory in line: the User input (LoginID needed) creates the
 * user, or updates the one with that LoginID, with its groups; returns the user as User.
 */
public class YCPUserSynchronizer {
	private final YFSContext ctx;
	private final YFCDocument inDoc;

	public YCPUserSynchronizer(YFSContext ctx, YFCDocument inDoc) {
		this.ctx = ctx;
		this.inDoc = inDoc;
	}

	public YFCDocument synchronizeUsers() {
		YFCElement in = inDoc == null ? null : inDoc.getDocumentElement();
		if (in == null || YFCCommon.isVoid(in.getAttribute("LoginID")))
			throw new YFCException("YFS10363", "User Element with LoginID must be passed");
		if (!in.hasAttribute("Loginid"))
			in.setAttribute("Loginid", in.getAttribute("LoginID"));
		YFS_User user = YFS_UserImpl.selectWithLoginID(ctx, in.getAttribute("LoginID"));
		if (user == null)
			user = (YFS_User) YFS_UserDBHome.getInstance().newEntityInstance(ctx);
		else
			in.removeAttribute("UserKey");
		((YFS_UserImpl) user).readXMLAndUpdateRecursive(in);
		YFCDocument outDoc = YFCDocument.createDocument("User");
		outDoc.getDocumentElement().setAttributes(user.getXML(outDoc, null).getAttributes());
		outDoc.getDocumentElement().removeAttribute("Password");
		outDoc.getDocumentElement().removeAttribute("Salt");
		return outDoc;
	}
}
