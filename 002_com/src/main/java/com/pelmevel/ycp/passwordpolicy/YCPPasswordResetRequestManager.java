package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.shared.dbclasses.PLT_Pwd_ReqDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Req;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.security.SecureRandom;

/**
 * Password reset requests (PLT_PWD_REQ): a request for a user gets a random RequestId that is
 * valid for yfs.password.reset.request.expiry.minutes (default 60) minutes.
 */
public class YCPPasswordResetRequestManager {
	private static final SecureRandom random = new SecureRandom();

	/** User LoginID: stores a new request and returns PasswordResetRequest LoginID, RequestId, ExpireTs. */
	public YFCDocument requestPasswordReset(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		String loginId = root == null ? null : root.getAttribute("LoginID");
		YFS_User user = YFCCommon.isVoid(loginId) ? null : YFS_UserImpl.selectWithLoginID(ctx, loginId);
		if (user == null) {
			YFCException ex = new YFCException("YFS10113");
			ex.setAttribute("LoginID", loginId);
			throw ex;
		}
		StringBuilder id = new StringBuilder();
		for (byte b : nextBytes())
			id.append(String.format("%02x", b));
		String minutes = YFCConfigurator.getInstance().getProperty("yfs.password.reset.request.expiry.minutes");
		long validMs = (YFCCommon.isVoid(minutes) ? 60 : Long.parseLong(minutes.trim())) * 60000L;
		YTimestamp now = ctx.getDBDate() == null ? YTimestamp.newMutableTimestamp() : ctx.getDBDate();
		YTimestamp expire = YTimestamp.newMutableTimestamp(now.getTime() + validMs);

		YFCDocument outDoc = YFCDocument.createDocument("PasswordResetRequest");
		YFCElement out = outDoc.getDocumentElement();
		out.setAttribute("UserKey", user.getUser_Key());
		out.setAttribute("RequestId", id.toString());
		out.setAttribute("ExpireTs", expire);
		PLT_Pwd_Req req = (PLT_Pwd_Req) PLT_Pwd_ReqDBHome.getInstance().newEntityInstance(ctx);
		req.setAttributes(out);
		PLT_Pwd_ReqDBHome.getInstance().insert(ctx, req);
		out.removeAttribute("UserKey");
		out.setAttribute("LoginID", loginId);
		return outDoc;
	}

	private static byte[] nextBytes() {
		byte[] b = new byte[20];
		random.nextBytes(b);
		return b;
	}

	/** PasswordResetRequestList RequestId: YCP0463 unless a request with that id exists and has not expired. */
	public void validatePasswordResetRequestId(YFSContext ctx, YFCDocument inDoc) {
		String requestId = inDoc.getDocumentElement().getAttribute("RequestId");
		PLT_Pwd_Req req = null;
		if (!YFCCommon.isVoid(requestId)) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("REQUEST_ID", "=", requestId);
			req = PLT_Pwd_ReqDBHome.getInstance().selectWithWhere(ctx, qb);
		}
		YTimestamp expire = req == null ? null : req.getXML(YFCDocument.createDocument("X"), null).getYTimestampAttribute("ExpireTs");
		long now = ctx.getDBDate() == null ? System.currentTimeMillis() : ctx.getDBDate().getTime();
		if (expire == null || expire.getTime() < now)
			throw new YFCException("YCP0463");
	}
}
