package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A system (server) of the system view (type 110); its element is found by UIKey. */
public class YCPSystemNode extends YCPWFNode {

	public YCPSystemNode(YFCElement sysElem, long indx) {
		super(sysElem, indx, YCPFlowConsts.SYSTEM_NODE);
	}

	protected String[] getTextAttributes() {
		return new String[] { "Name", "ServerName" };
	}

	protected String getDefaultLiteral() {
		return "System";
	}

	protected Color getFillColor() {
		return new Color(0xE8, 0xE8, 0xE8);
	}
}
