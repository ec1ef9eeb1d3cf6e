/*
 * Creates and checks password reset requests. requestPasswordReset looks the user up by login id,
 * builds a request id from 20 random bytes, computes the expiry from the database date and the
 * configured minutes, and inserts the record. When the generate-password user exit is set, it also
 * gives the user a new password. validatePasswordResetRequestId later reads the record by its id
 * and rejects it once it has expired.
 */
package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.shared.dbclasses.PLT_Pwd_ReqDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Req;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.ycp.japi.ue.YCPGeneratePasswordUE;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.security.SecureRandom;
import java.util.List;

/**
 * Password reset requests (PLT_PWD_REQ): a request for a user gets a random RequestId that is
 * valid for yfs.password.reset.request.expiry.minutes (default 60) minutes.
 */
public class YCPPasswordResetRequestManager {
	/**
	 * A single shared SecureRandom serves every request id.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** User LoginID: stores a new request and returns PasswordResetRequest LoginID, RequestId, ExpireTs. */
	public YFCDocument requestPasswordReset(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		String loginId = root == null ? null : root.getAttribute("LoginID");
		// A void or unknown login id throws YFS10113 carrying the LoginID.
		YFS_User user = YFCCommon.isVoid(loginId) ? null : YFS_UserImpl.selectWithLoginID(ctx, loginId);
		if (user == null) {
			YFCException ex = new YFCException("YFS10113");
			ex.setAttribute("LoginID", loginId);
			throw ex;
		}
		StringBuilder id = new StringBuilder();
		// Each of the 20 bytes becomes two lowercase hex digits, so the id is 40 characters long.
		for (byte b : nextBytes())
			id.append(String.format("%02x", b));
		String minutes = YFCConfigurator.getInstance().getProperty("yfs.password.reset.request.expiry.minutes");
		// A property of 15 gives 15 * 60000 = 900000 ms. A value that is not a whole number makes
		// Long.parseLong throw.
		long validMs = (YFCCommon.isVoid(minutes) ? 60 : Long.parseLong(minutes.trim())) * 60000L;
		// The database date is used when present, the same clock that
		// validatePasswordResetRequestId compares against.
		YTimestamp now = ctx.getDBDate() == null ? YTimestamp.newMutableTimestamp() : ctx.getDBDate();
		YTimestamp expire = YTimestamp.newMutableTimestamp(now.getTime() + validMs);

		YFCDocument outDoc = YFCDocument.createDocument("PasswordResetRequest");
		YFCElement out = outDoc.getDocumentElement();
		out.setAttribute("UserKey", user.getUser_Key());
		out.setAttribute("RequestId", id.toString());
		out.setAttribute("ExpireTs", expire);
		PLT_Pwd_Req req = (PLT_Pwd_Req) PLT_Pwd_ReqDBHome.getInstance().newEntityInstance(ctx);
		// The record takes UserKey, RequestId and ExpireTs from the output element, so it is
		// inserted before UserKey is swapped for LoginID in the reply.
		req.setAttributes(out);
		PLT_Pwd_ReqDBHome.getInstance().insert(ctx, req);
		out.removeAttribute("UserKey");
		out.setAttribute("LoginID", loginId);
		generatePassword(ctx, user, loginId, out);
		return outDoc;
	}

	/**
	 * With a class set for the user exit ycp.ue.generatePassword.class, the user gets the password
	 * it generates (GeneratePassword Encrypt="No" LoginID UserGroupID, the user's first group, in;
	 * User NewPassword out), stored hashed and handed back as NewPassword for the user.
	 */
	private static void generatePassword(YFSContext ctx, YFS_User user, String loginId, YFCElement out) {
		YCPGeneratePasswordUE ue = (YCPGeneratePasswordUE) ctx.getUserExit(PLTConstants.YCP_UE_GENERATE_PASSWORD, false);
		if (ue == null)
			return;
		YFCDocument in = YFCDocument.createDocument("GeneratePassword");
		in.getDocumentElement().setAttribute("Encrypt", "No");
		in.getDocumentElement().setAttribute("LoginID", loginId);
		// Only the user's first group is sent. When that group record is not found, UserGroupID is
		// set to null.
		List groups = user.getUser_Group_ListList();
		if (!groups.isEmpty()) {
			YFS_User_Group group = YFS_User_GroupDBHome.getInstance().selectWithPK(ctx,
					((YFS_User_Group_List) groups.get(0)).getUsergroup_Key());
			in.getDocumentElement().setAttribute("UserGroupID", group == null ? null : group.getUsergroup_Id());
		}
		String pwd;
		try {
			pwd = YFCDocument.getDocumentFor(ue.generatePassword(ctx.getEnvironment(), in.getDocument()))
					.getDocumentElement().getAttribute("NewPassword");
		} catch (YFSUserExitException e) {
			throw new YFCException(e);
		}
		YFCElement upd = YFCDocument.createDocument("User").getDocumentElement();
		upd.setAttribute("Password", pwd);
		// The generated password goes to the user record through readXML and an update, the same
		// path a changed password takes.
		user.readXML(upd);
		YFS_UserDBHome.getInstance().update(ctx, user);
		out.setAttribute("NewPassword", pwd);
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
		// ExpireTs is read back through the record's XML form. A void id or a missing record
		// leaves it null, which throws.
		YTimestamp expire = req == null ? null : req.getXML(YFCDocument.createDocument("X"), null).getYTimestampAttribute("ExpireTs");
		long now = ctx.getDBDate() == null ? System.currentTimeMillis() : ctx.getDBDate().getTime();
		// A request is still valid at exactly its expiry time; only an expiry strictly before now
		// fails.
		if (expire == null || expire.getTime() < now)
			throw new YFCException("YCP0463");
	}
}
