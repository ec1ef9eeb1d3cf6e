/*
 * Builds the status monitor node with no element, so getKey and getUIKey return null and the label
 * is always the Status_Monitor literal's resource text.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

import java.awt.Color;

/** The status monitor of a process type (type 60). */
public class YCPStatusMonitorNode extends YCPWFNode {

	public YCPStatusMonitorNode(long indx) {
		super(null, indx, YCPFlowConsts.STATUS_MONITOR_NODE);
	}

	protected String getDefaultLiteral() {
		return "Status_Monitor";
	}

	protected Color getFillColor() {
		return new Color(0xF0, 0xD8, 0xD8);
	}
}
