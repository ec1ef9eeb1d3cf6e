/*
 * An action node whose key is its element's ActionKey. It offers ActionName, Description and
 * ActionKey as its text attributes, uses "Action" as its default literal and fills with a pale
 * green.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** An action of the process type (type 30). */
public class YCPActionNode extends YCPWFNode {

	public YCPActionNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.ACTION_NODE);
	}

	protected String getKeyAttribute() {
		return "ActionKey";
	}

	protected String[] getTextAttributes() {
		return new String[] { "ActionName", "Description", "ActionKey" };
	}

	protected String getDefaultLiteral() {
		return "Action";
	}

	/**
	 * Each call returns a new Color object with the same value.
	 */
	protected Color getFillColor() {
		return new Color(0xE0, 0xF0, 0xD0);
	}
}
