package com.pelmevel.ycp.passwordpolicy.ruletype;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordRules;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.Map;

/**
 * The login rules of the user's password policy. With ExpiryDays set, a password last changed
 * more than that many days ago is expired: the attempt policy reports PasswordExpired=Y, the
 * success policy asks for a change (ForcePasswordChange=Y) and, within ExpiryWarningDays of the
 * expiry, reports DaysToPasswordExpiry.
 */
public class YCPLoginPolicyManager {

	public static void invokePolicyForLoginAttempt(YFSContext ctx, YFS_User user, Map outMap) {
		long left = daysToExpiry(ctx, user, YCPPasswordRules.forUser(ctx, user));
		if (left != Long.MAX_VALUE && left < 0)
			outMap.put("PasswordExpired", "Y");
	}

	public static void invokePolicyForLoginSuccess(YFSContext ctx, YFS_User user, Map outMap) {
		YCPPasswordRules rules = YCPPasswordRules.forUser(ctx, user);
		long left = daysToExpiry(ctx, user, rules);
		if (left == Long.MAX_VALUE)
			return;
		if (left < 0)
			outMap.put("ForcePasswordChange", "Y");
		else if (left <= rules.getInt("ExpiryWarningDays"))
			outMap.put("DaysToPasswordExpiry", String.valueOf(left));
	}

	/** Whole days until the password expires (-1 once expired); MAX_VALUE when it never does. */
	static long daysToExpiry(YFSContext ctx, YFS_User user, YCPPasswordRules rules) {
		int expiryDays = rules.getInt("ExpiryDays");
		YTimestamp changed = user.getPwdlastchangedon();
		if (expiryDays < 0 || changed == null)
			return Long.MAX_VALUE;
		long now = ctx.getDBDate() == null ? System.currentTimeMillis() : ctx.getDBDate().getTime();
		long ms = changed.getTime() + expiryDays * 86400000L - now;
		return ms < 0 ? -1 : ms / 86400000L;
	}
}
