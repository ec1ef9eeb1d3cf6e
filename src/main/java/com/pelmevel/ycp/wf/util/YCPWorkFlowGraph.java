package com.pelmevel.ycp.wf.util;

import com.pelmevel.ycp.solver.YCPGraph;
import com.pelmevel.ycp.solver.YCPGraphEdge;
import com.pelmevel.ycp.solver.YCPGraphNode;

/**
 * The graph of a pipeline: YCPWorkFlowNode for transactions, YCPWorkFlowEdge for the statuses
 * that lead from one to another. A pipeline may loop back to an earlier transaction, which the
 * graph marks as a circular dependency.
 */
public class YCPWorkFlowGraph extends YCPGraph {

	public YCPGraphNode newGraphNode() {
		return new YCPWorkFlowNode();
	}

	public YCPGraphEdge newGraphEdge(String name) {
		return new YCPWorkFlowEdge(name);
	}
}
