package com.pelmevel.ycp.solver;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the search tree: the variable chosen at this level, the value assigned to it, the auditor
 * holding the changes made under this choice, whether it is still valid and, if not, why.
 */
public class YCPSlvTreeNode {
	private YCPSlvTreeNode parent = null;
	private List children = new ArrayList();
	private YCPSlvVariable variable = null;
	private Object assignment = null;
	private YCPSlvAuditor auditor = null;
	private Object costKeeper = null;
	private boolean validNode = true;
	private String failReason = null;

	public void addChild(YCPSlvTreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public YCPSlvTreeNode getParent() {
		return parent;
	}

	public List getChildren() {
		return children;
	}

	/**
	 * The root is at level 0.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public YCPSlvVariable getVariable() {
		return variable;
	}
	public void setVariable(YCPSlvVariable variable) {
		this.variable = variable;
	}
	public Object getAssignment() {
		return assignment;
	}
	public void setAssignment(Object assignment) {
		this.assignment = assignment;
	}
	public YCPSlvAuditor getAuditor() {
		return auditor;
	}
	public void setAuditor(YCPSlvAuditor auditor) {
		this.auditor = auditor;
	}
	public Object getCostKeeper() {
		return costKeeper;
	}
	public void setCostKeeper(Object costKeeper) {
		this.costKeeper = costKeeper;
	}
	public boolean isValidNode() {
		return validNode;
	}
	public void setValidNode(boolean validNode) {
		this.validNode = validNode;
	}
	public String getFailReason() {
		return failReason;
	}
	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public String toString() {
		return (variable == null ? "root" : variable.getName() + "=" + assignment) + (validNode ? "" : " (failed: " + failReason + ")");
	}
}
