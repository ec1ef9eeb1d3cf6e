/*
 * Builds the condition node of an integration flow on YCPWFNode, which sizes it 100 by 50 and
 * paints its rounded box in getFillColor.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A condition in an integration flow (type 350); its element's Properties tell its condition. */
public class YCPFlowConditionNode extends YCPWFNode {

	public YCPFlowConditionNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.FLOW_CONDITION_NODE);
	}

	protected String getKeyAttribute() {
		return "Id";
	}

	/**
	 * A void NodeText leaves the label to the Condition literal's resource text.
	 */
	protected String[] getTextAttributes() {
		return new String[] { "NodeText" };
	}

	protected String getDefaultLiteral() {
		return "Condition";
	}

	protected Color getFillColor() {
		return new Color(0xF8, 0xF0, 0xB0);
	}

	public boolean isFlowNode() {
		return true;
	}
}
