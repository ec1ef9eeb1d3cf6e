package com.pelmevel.ycp.wf.util;

import com.pelmevel.ycp.solver.YCPGraphEdge;

/**
 * An edge of a pipeline graph from the transaction that drops a status to a transaction that picks
 * it up, tagged with that status.
 */
public class YCPWorkFlowEdge extends YCPGraphEdge {
	private int edgeType;
	private String status;

	public YCPWorkFlowEdge(String name) {
		super(name);
	}

	public int getEdgeType() {
		return edgeType;
	}
	public void setEdgeType(int edgeType) {
		this.edgeType = edgeType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public String toString() {
		return super.toString() + " Status: " + status + " Type: " + edgeType;
	}
}
