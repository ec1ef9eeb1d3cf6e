package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A process type of a document type (type 140): its process model can be opened, its details changed. */
public class YCPProcessTypeNode extends YCPIconNode {

	public YCPProcessTypeNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.PROCESS_TYPE_NODE);
	}

	protected String getKeyAttribute() {
		return "ProcessTypeKey";
	}

	protected String[] getTextAttributes() {
		return new String[] { "Description", "ProcessType" };
	}

	protected String getDefaultLiteral() {
		return "Process_Type";
	}

	protected String[] getActions() {
		return new String[] { "btnModelProcess", "btnModify" };
	}

	protected String[] getReadOnlyActions() {
		return getActions();
	}

	protected Color getFillColor() {
		return new Color(0xE8, 0xF4, 0xE0);
	}
}
