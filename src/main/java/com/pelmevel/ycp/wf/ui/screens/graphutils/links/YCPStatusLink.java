/*
 * A status link whose key is the StatusKey of its status element and whose label is the status
 * Description, or the Status value when Description is empty.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

/** A move to a status (type 1020), labelled with the status description. */
public class YCPStatusLink extends YCPWFLink {

	public YCPStatusLink(YCPPort from, YCPPort to, YFCElement status) {
		super(from, to, YCPFlowConsts.STATUS_LINK, status);
	}

	protected String getKeyAttribute() {
		return "StatusKey";
	}

	protected String getDefaultText() {
		// Has no null check, so the link must be built with a status element. For example, an
		// empty Description and Status "X" give the label "X"; if both are missing the label is
		// "".
		String t = getElement().getAttribute("Description");
		return t == null || t.length() == 0 ? getElement().getAttribute("Status", "") : t;
	}
}
