/*
 * Builds a pipeline node on YCPWFNode, which paints its rounded box in getFillColor and gets its
 * key from PipelineKey.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A pipeline of the process type (type 50). */
public class YCPPipelineNode extends YCPWFNode {

	public YCPPipelineNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.PIPELINE_NODE);
	}

	protected String getKeyAttribute() {
		return "PipelineKey";
	}

	/**
	 * PipelineId labels the box; Description is used when PipelineId is void, the Pipeline literal
	 * when both are.
	 */
	protected String[] getTextAttributes() {
		return new String[] { "PipelineId", "Description" };
	}

	protected String getDefaultLiteral() {
		return "Pipeline";
	}

	protected Color getFillColor() {
		return new Color(0xD8, 0xE8, 0xF8);
	}
}
