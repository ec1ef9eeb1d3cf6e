package com.obbenor.woodstock.util.frame.colony.xapi;

import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Colony facts that an API input names itself.
 */
public class ColonyApiHelper {

	/**
	 * With multischema on, the non-empty "ColonyId" and "TableType" attributes of the input's root
	 * element become facts of the context's current partition, so the selects that follow go to that
	 * colony and table type.
	 */
	public static void extractExtraFacts(YFSContext ctx, YFCDocument inDoc) {
		if (!ColonyUtil.isEnabled() || inDoc == null) {
			return;
		}
		YFCElement root = inDoc.getDocumentElement();
		if (root == null) {
			return;
		}
		for (String name : new String[] { "ColonyId", "TableType" }) {
			String value = root.getAttribute(name);
			if (!YFCCommon.isVoid(value)) {
				ctx.getPoolResolver().addFact(name, value);
			}
		}
	}
}
