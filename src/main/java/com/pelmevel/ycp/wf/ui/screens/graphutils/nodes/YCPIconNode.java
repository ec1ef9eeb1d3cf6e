package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * A node of the document type hierarchy that offers screen actions when selected. Actions that
 * change data are left out when the node's element was opened read only (ModifyFlag="N").
 */
public abstract class YCPIconNode extends YCPWFNode {

	protected YCPIconNode(YFCElement ele, long indx, int type) {
		super(ele, indx, type);
	}

	/** The actions of the node, or null when it has none. */
	public String[] getActionsForNode() {
		YFCElement ele = getElement();
		if (ele == null) {
			return null;
		}
		return "N".equals(ele.getAttribute("ModifyFlag")) ? getReadOnlyActions() : getActions();
	}

	protected abstract String[] getActions();

	protected abstract String[] getReadOnlyActions();

	protected int getDefaultWidth() {
		return 75;
	}

	protected int getDefaultHeight() {
		return 50;
	}
}
