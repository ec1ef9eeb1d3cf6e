package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;

/** A plain link without label (type 1050); it can be made unselectable. */
public class YCPSimpleLink extends YCPWFLink {

	public YCPSimpleLink(YCPPort from, YCPPort to) {
		super(from, to, 1050, null);
	}

	public YCPSimpleLink(YCPPort from, YCPPort to, boolean isSelectable) {
		this(from, to);
		setSelectable(isSelectable);
	}
}
