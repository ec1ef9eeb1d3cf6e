package com.pelmevel.ycp.passwordpolicy;

import com.pelmevel.shared.dbclasses.PLT_Password_PolicyDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_CfgDBHome;
import com.pelmevel.shared.dbi.PLT_Password_Policy;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Cfg;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rule parameters of the password policy of a user: every Param (Name, Value) of the
 * ParamList in the Params of each rule configuration of the user's policy, when that policy is
 * enabled (Status "1"). Known names: MinLength, MaxLength, MinDigits, MinUpperCase, MinLowerCase,
 * MinSpecialChars, DisallowLoginId (Y), ExpiryDays, ExpiryWarningDays.
 */
public class YCPPasswordRules {
	private final Map<String, String> params = new HashMap<String, String>();

	public static YCPPasswordRules forUser(YFSContext ctx, YFS_User user) {
		YCPPasswordRules rules = new YCPPasswordRules();
		String policyKey = user == null ? null : user.getPwd_Policy_Key();
		if (YFCCommon.isVoid(policyKey))
			return rules;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PWD_POLICY_KEY", "=", policyKey);
		PLT_Password_Policy policy = PLT_Password_PolicyDBHome.getInstance().selectWithWhere(ctx, qb);
		if (policy == null || !"1".equals(policy.getStatus()))
			return rules;
		PLTQueryBuilder cfgQb = new PLTQueryBuilder();
		cfgQb.appendString("PWD_POLICY_KEY", "=", policyKey);
		List cfgs = PLT_Pwd_Rule_CfgDBHome.getInstance().listWithWhere(ctx, cfgQb, 5000);
		for (Iterator i = cfgs.iterator(); i.hasNext();) {
			String sParams = ((PLT_Pwd_Rule_Cfg) i.next()).getParams();
			if (YFCCommon.isVoid(sParams))
				continue;
			YFCElement list;
			try {
				list = YFCDocument.parse(sParams).getDocumentElement();
			} catch (Exception e) {
				throw new YFCException(e);
			}
			for (Iterator p = list.getChildren("Param").iterator(); p.hasNext();) {
				YFCElement param = (YFCElement) p.next();
				rules.params.put(param.getAttribute("Name"), param.getAttribute("Value"));
			}
		}
		return rules;
	}

	/** The parameter as a number, -1 when it is not set. */
	public int getInt(String name) {
		String v = params.get(name);
		return YFCCommon.isVoid(v) ? -1 : Integer.parseInt(v.trim());
	}

	public String get(String name) {
		return params.get(name);
	}
}
