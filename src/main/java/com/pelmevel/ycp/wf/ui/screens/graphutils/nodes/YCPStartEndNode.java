/*
 * Builds the start or end node of an integration flow on YCPWFNode; the constructor's flag picks
 * the type code, the default label and the oval's fill, and paint replaces the base rounded box.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.nwoods.jgo.JGoView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;
import java.awt.Graphics2D;

/** The start (type 1) or end (type 2) of an integration flow, drawn as an oval. */
public class YCPStartEndNode extends YCPWFNode {

	private final boolean startNode;

	public YCPStartEndNode(YFCElement ele, boolean isStartNode, long indx) {
		super(ele, indx, isStartNode ? YCPFlowConsts.START_NODE : YCPFlowConsts.END_NODE);
		startNode = isStartNode;
	}

	/**
	 * For a node with no element: getKey returns null and the label is always the Start or End
	 * literal's resource text.
	 */
	public YCPStartEndNode(boolean isStartNode, long indx) {
		this(null, isStartNode, indx);
	}

	public boolean isStartNode() {
		return startNode;
	}

	public boolean isFlowNode() {
		return true;
	}

	protected String getKeyAttribute() {
		return "Id";
	}

	protected String[] getTextAttributes() {
		return new String[] { "NodeText" };
	}

	protected String getDefaultLiteral() {
		return startNode ? "Start" : "End";
	}

	protected int getDefaultWidth() {
		return 60;
	}

	protected int getDefaultHeight() {
		return 30;
	}

	public void paint(Graphics2D g, JGoView view) {
		g.setColor(startNode ? new Color(0xC8, 0xF0, 0xC8) : new Color(0xF0, 0xC8, 0xC8));
		g.fillOval(getLeft(), getTop(), getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawOval(getLeft(), getTop(), getWidth(), getHeight());
		// Painted after the oval so the text stays on top, since the base paint is not called.
		getLabel().paint(g, view);
	}
}
