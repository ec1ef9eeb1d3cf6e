package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

/** A plain link of an integration flow (type 1090), standing for the flow's Link element. */
public class YCPFlowSimpleLink extends YCPWFLink {

	public YCPFlowSimpleLink(YCPPort from, YCPPort to, YFCElement linkElem) {
		super(from, to, YCPFlowConsts.FLOW_SIMPLE_LINK, linkElem);
	}

	protected String getKeyAttribute() {
		return "Id";
	}
}
