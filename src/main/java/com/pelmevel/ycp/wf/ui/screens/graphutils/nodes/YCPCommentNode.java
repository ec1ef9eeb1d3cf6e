package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

import java.awt.Color;

/** A free text note on the graph (type 90); it gets its index when it is inserted. */
public class YCPCommentNode extends YCPWFNode {

	public YCPCommentNode() {
		super(null, 0, YCPFlowConsts.COMMENT_NODE);
	}

	protected String getDefaultLiteral() {
		return "Comment";
	}

	protected Color getFillColor() {
		return new Color(0xFF, 0xFF, 0xE0);
	}

	protected int getDefaultWidth() {
		return 120;
	}

	protected int getDefaultHeight() {
		return 60;
	}
}
