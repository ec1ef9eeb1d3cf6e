package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks on password rule definitions. A rule is of one of the kinds the code applies: PASSWORD
 * rules are checked when a password is set (YCPPasswordChangeManager), LOGIN rules when a user
 * logs in (ruletype.YCPLoginPolicyManager).
 */
public class YCPPasswordPolicyUtil {

	public static final String RULE_TYPE_PASSWORD = "PASSWORD";

	public static final String RULE_TYPE_LOGIN = "LOGIN";

	/**
	 * A void type passes (a Modify need not give it); any other type than PASSWORD or LOGIN throws
	 * YCP0047 with the Type.
	 */
	public static void validateRuleType(String type) {
		if (YFCCommon.isVoid(type) || RULE_TYPE_PASSWORD.equals(type) || RULE_TYPE_LOGIN.equals(type))
			return;
		YFCException ex = new YFCException("YCP0047");
		ex.setAttribute("Type", type);
		throw ex;
	}
}
