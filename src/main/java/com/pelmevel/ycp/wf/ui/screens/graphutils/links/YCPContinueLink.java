package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

/** Carries the flow on from one node to the next (type 1030). */
public class YCPContinueLink extends YCPWFLink {

	public YCPContinueLink(YCPPort from, YCPPort to) {
		super(from, to, YCPFlowConsts.CONTINUE_LINK, null);
	}
}
