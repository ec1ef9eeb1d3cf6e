package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * The generic data filter of list APIs: the property yfs.datafilter.&lt;api name&gt;.&lt;attribute&gt;
 * names a value that the input must carry for that attribute; the placeholder ${UserId} stands for
 * the context user. Returns the input element with the filter attributes set.
 */
public class YCPDataFilter {

	public static YFCElement addFilter(YFSContext ctx, YFCElement input, String apiName) {
		String prefix = "yfs.datafilter." + apiName + ".";
		for (String attr : new String[] {"OrganizationCode", "EnterpriseKey", "UserKey", "QueueKey", "OwnerKey"}) {
			String value = YFCConfigurator.getInstance().getProperty(prefix + attr);
			if (!YFCCommon.isVoid(value))
				input.setAttribute(attr, value.replace("${UserId}", String.valueOf(ctx.getUserID())));
		}
		return input;
	}
}
