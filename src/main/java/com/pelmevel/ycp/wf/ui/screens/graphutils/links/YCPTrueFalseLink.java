package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

/** The true or false branch leaving a condition (type 1010); its key is its label. */
public class YCPTrueFalseLink extends YCPWFLink {

	private final String label;

	public YCPTrueFalseLink(YCPPort from, YCPPort to, String label) {
		super(from, to, YCPFlowConsts.TRUE_FALSE_LINK, null);
		this.label = label;
	}

	protected String getDefaultText() {
		return label == null ? "" : label;
	}

	public String getKey() {
		return label;
	}
}
