package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.ycp.japi.ue.YCPCheckPasswordsMatchUE;
import com.pelmevel.ycp.japi.ue.YCPValidateChangedPasswordUE;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * Changes the password of a user (input User LoginID, OldPassword, NewPassword): the old password
 * must be the valid one, the new one must differ from it, match ConfirmPassword as the
 * checkPasswordsMatch user exit judges, and pass the rules of the user's password policy and the
 * validateChangedPassword user exit; it is then stored hashed (YFS_UserImpl.readXML).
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
		YFCDocument match = YFCDocument.createDocument("User");
		match.getDocumentElement().setAttribute("Loginid", loginId);
		match.getDocumentElement().setAttribute("OldPassword", oldPwd);
		match.getDocumentElement().setAttribute("NewPassword", newPwd);
		match.getDocumentElement().setAttribute("ConfirmPassword", root.getAttribute("ConfirmPassword"));
		callUserExit(ctx, PLTConstants.YCP_UE_CHECK_PASSWORDS_MATCH, match);
		validatePassword(YCPPasswordRules.forUser(ctx, user), loginId, newPwd);
		YFCDocument auth = YFCDocument.createDocument("User");
		auth.getDocumentElement().setAttribute("LoginID", loginId);
		auth.getDocumentElement().setAttribute("OldPassword", oldPwd);
		auth.getDocumentElement().setAttribute("NewPassword", newPwd);
		callUserExit(ctx, PLTConstants.YCP_UE_VALIDATE_CHANGED_PASSWORD, auth);
		YFCElement upd = YFCDocument.createDocument("User").getDocumentElement();
		upd.setAttribute("Password", newPwd);
		user.readXML(upd);
		YFS_UserDBHome.getInstance().update(ctx, user);
	}

	/**
	 * Runs the user exit of that name when a class is set for it (YCPCheckPasswordsMatchUE,
	 * YCPValidateChangedPasswordUE); an answer whose Status is false refuses the change
	 * with YCP0059 naming the user exit and its ErrorDescription.
	 */
	private static void callUserExit(YFSContext ctx, String ueName, YFCDocument in) {
		Object ue = ctx.getUserExit(ueName, false);
		if (ue == null)
			return;
		Document out;
		try {
			out = PLTConstants.YCP_UE_CHECK_PASSWORDS_MATCH.equals(ueName)
					? ((YCPCheckPasswordsMatchUE) ue).checkPasswordsMatch(ctx.getEnvironment(), in.getDocument())
					: ((YCPValidateChangedPasswordUE) ue).validateChangedPassword(ctx.getEnvironment(), in.getDocument());
		} catch (YFSUserExitException e) {
			throw new YFCException(e);
		}
		YFCElement answer = out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
		if (answer != null && !answer.getBooleanAttribute("Status", true)) {
			YFCException ex = new YFCException("YCP0059");
			ex.setAttribute("Rule", ueName);
			ex.setAttribute("Value", answer.getAttribute("ErrorDescription"));
			throw ex;
		}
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
