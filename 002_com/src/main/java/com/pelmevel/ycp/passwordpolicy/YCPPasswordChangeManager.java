package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Changes the password of a user (input User LoginID, OldPassword, NewPassword): the old password
 * must be the valid one, the new one must differ from it and pass the rules of the user's password
 * policy; it is then stored hashed (YFS_UserImpl.readXML).
 */
public class YCPPasswordChangeManager {

	public void changePassword(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc == null ? null : inDoc.getDocumentElement();
		if (root == null)
			throw new YFCException("YFS10363", "User Element must be passed");
		String loginId = root.getAttribute("LoginID");
		String oldPwd = root.getAttribute("OldPassword");
		String newPwd = root.getAttribute("NewPassword");
		YFS_User user = YFCCommon.isVoid(loginId) ? null : YFS_UserImpl.selectWithLoginID(ctx, loginId);
		if (user == null || !((YFS_UserImpl) user).isValidLogin(ctx, oldPwd, null))
			throw new YFCException("YCP0057");
		if (YFCCommon.isVoid(newPwd) || newPwd.equals(oldPwd)) {
			YFCException ex = new YFCException("YCP0058");
			ex.setAttribute("LoginID", loginId);
			throw ex;
		}
		validatePassword(YCPPasswordRules.forUser(ctx, user), loginId, newPwd);
		YFCElement upd = YFCDocument.createDocument("User").getDocumentElement();
		upd.setAttribute("Password", newPwd);
		user.readXML(upd);
		YFS_UserDBHome.getInstance().update(ctx, user);
	}

	/** Throws YCP0059 naming the first rule the password breaks. */
	public static void validatePassword(YCPPasswordRules rules, String loginId, String pwd) {
		int digits = 0, upper = 0, lower = 0, special = 0;
		for (char c : pwd.toCharArray()) {
			if (Character.isDigit(c)) digits++;
			else if (Character.isUpperCase(c)) upper++;
			else if (Character.isLowerCase(c)) lower++;
			else special++;
		}
		String broken = null;
		if (rules.getInt("MinLength") > pwd.length()) broken = "MinLength";
		else if (rules.getInt("MaxLength") >= 0 && rules.getInt("MaxLength") < pwd.length()) broken = "MaxLength";
		else if (rules.getInt("MinDigits") > digits) broken = "MinDigits";
		else if (rules.getInt("MinUpperCase") > upper) broken = "MinUpperCase";
		else if (rules.getInt("MinLowerCase") > lower) broken = "MinLowerCase";
		else if (rules.getInt("MinSpecialChars") > special) broken = "MinSpecialChars";
		else if ("Y".equals(rules.get("DisallowLoginId")) && loginId != null
				&& pwd.toLowerCase().contains(loginId.toLowerCase())) broken = "DisallowLoginId";
		if (broken != null) {
			YFCException ex = new YFCException("YCP0059");
			ex.setAttribute("Rule", broken);
			ex.setAttribute("Value", rules.get(broken));
			throw ex;
		}
	}
}
