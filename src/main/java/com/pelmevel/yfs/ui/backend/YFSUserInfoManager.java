package com.pelmevel.yfs.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import javax.servlet.http.HttpSession;

/**
 * Loads the record of a logged-in user into the session of the request: CurrentUser is the
 * User element of the user, UserId its login id, UserToken the token of the login (if any).
 */
public class YFSUserInfoManager {
	private final YFSSessionUserInfo info;

	public YFSUserInfoManager(YFSSessionUserInfo info) {
		this.info = info;
	}

	public void loadUserData() throws Exception {
		YCPContext ctx = new YCPContext(info.getLoginId(), "YFSUserInfoManager");
		YFCElement userElem;
		try {
			YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, info.getLoginId());
			if (user == null) {
				YFCException ex = new YFCException("YFS10094");
				ex.setAttribute("Loginid", info.getLoginId());
				throw ex;
			}
			// The user element as the root of a document of its own (callers use its owner document).
			userElem = YFCDocument.getDocumentFor(
					user.getXML(YFCDocument.createDocument("User"), null, "User").getString()).getDocumentElement();
			// The password's salt stays in the database: the clients that answer this element drop only its Password.
			userElem.removeAttribute("Salt");
		} finally {
			ctx.close();
		}
		HttpSession session = info.getRequest().getSession(true);
		session.setAttribute(YFSSessionUserInfo.CURRENT_USER, userElem);
		session.setAttribute(YFSSessionUserInfo.USER_ID, info.getLoginId());
		if (info.getTokenId() != null)
			session.setAttribute(YFSSessionUserInfo.USER_TOKEN, info.getTokenId());
	}
}
