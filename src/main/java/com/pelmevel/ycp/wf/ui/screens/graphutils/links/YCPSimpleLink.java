package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

/** A plain link without label (type 1050); it can be made unselectable. */
public class YCPSimpleLink extends YCPWFLink {

	public YCPSimpleLink(YCPPort from, YCPPort to) {
		super(from, to, YCPFlowConsts.SIMPLE_LINK, null);
	}

	public YCPSimpleLink(YCPPort from, YCPPort to, boolean isSelectable) {
		this(from, to);
		setSelectable(isSelectable);
	}
}
