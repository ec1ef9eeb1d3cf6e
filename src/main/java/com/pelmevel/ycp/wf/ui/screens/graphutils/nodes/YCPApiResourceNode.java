package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A node of an integration flow that stands for an API resource; its type is the numeric code of its NodeType. */
public class YCPApiResourceNode extends YCPWFNode {

	public YCPApiResourceNode(YFCElement ele, long indx, int type) {
		super(ele, indx, type);
	}

	protected String getKeyAttribute() {
		return "Id";
	}

	protected String[] getTextAttributes() {
		return new String[] { "NodeText" };
	}

	protected String getDefaultLiteral() {
		return "Node";
	}

	protected Color getFillColor() {
		return new Color(0xE0, 0xF8, 0xE0);
	}

	public boolean isFlowNode() {
		return true;
	}
}
