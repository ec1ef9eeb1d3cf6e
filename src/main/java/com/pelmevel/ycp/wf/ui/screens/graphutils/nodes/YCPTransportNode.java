package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A node of an integration flow that stands for a transport (JMS, file, database ...); its type is the numeric code of its NodeType. */
public class YCPTransportNode extends YCPWFNode {

	public YCPTransportNode(YFCElement ele, long indx, int type) {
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
		return new Color(0xD8, 0xF0, 0xF0);
	}

	public boolean isFlowNode() {
		return true;
	}
}
