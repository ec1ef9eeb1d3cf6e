package com.pelmevel.ycp.wf.util;

import com.pelmevel.ycp.solver.YCPGraphNode;

import java.util.List;

/**
 * A transaction of a pipeline graph, named "tranKey|instanceKey". The definition list holds the
 * pipeline definitions whose drop statuses leave this node; it is null for a node made only for
 * pickups.
 */
public class YCPWorkFlowNode extends YCPGraphNode {
	private String transactionKey;
	private String instanceId;
	private List pipelineDefList;

	public String getTransactionKey() {
		return transactionKey;
	}
	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public List getPipelineDefList() {
		return pipelineDefList;
	}
	public void setPipelineDefList(List pipelineDefList) {
		this.pipelineDefList = pipelineDefList;
	}
}
