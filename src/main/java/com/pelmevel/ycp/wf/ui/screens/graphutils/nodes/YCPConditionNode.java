/*
 * A condition node whose key is its element's ConditionKey. It offers ConditionName and
 * ConditionKey as its text attributes, uses "Condition" as its default literal and fills with a
 * pale yellow.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A condition of the process type (type 40). */
public class YCPConditionNode extends YCPWFNode {

	public YCPConditionNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.CONDITION_NODE);
	}

	protected String getKeyAttribute() {
		return "ConditionKey";
	}

	protected String[] getTextAttributes() {
		return new String[] { "ConditionName", "ConditionKey" };
	}

	protected String getDefaultLiteral() {
		return "Condition";
	}

	/**
	 * Each call returns a new Color object with the same value.
	 */
	protected Color getFillColor() {
		return new Color(0xF8, 0xF0, 0xB0);
	}
}
