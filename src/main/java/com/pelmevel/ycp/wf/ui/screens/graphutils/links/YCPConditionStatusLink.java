package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

/** A move to a status when a condition holds (type 1060), with its own label. */
public class YCPConditionStatusLink extends YCPWFLink {

	private final String label;

	public YCPConditionStatusLink(YCPPort from, YCPPort to, YFCElement status, String label) {
		super(from, to, YCPFlowConsts.CONDITION_STATUS_LINK, status);
		this.label = label;
	}

	protected String getKeyAttribute() {
		return "StatusKey";
	}

	protected String getDefaultText() {
		return label == null ? "" : label;
	}
}
