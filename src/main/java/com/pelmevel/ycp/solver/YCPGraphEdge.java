/*
 * Holds the state of one edge: its name, its owning graph, its parent and child end nodes, a
 * distance and three flags. All of these change through setters that make no checks. getOtherNode
 * lets a walk step from either end to the other without caring about direction.
 */
package com.pelmevel.ycp.solver;

/**
 * A named edge of a YCPGraph from a parent node to a child node. A bidirectional edge may be
 * crossed either way.
 */
public class YCPGraphEdge {
	private String name;
	private YCPGraph graph;
	private YCPGraphNode parentNode;
	private YCPGraphNode childNode;
	private boolean bidirectional = false;
	private double distance;
	/**
	 * The two circular-dependency flags start false and are only stored and read here.
	 */
	private boolean partOfCircularDependency = false;
	private boolean circularDependInProgress = false;

	public YCPGraphEdge(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public YCPGraph getGraph() {
		return graph;
	}
	public void setGraph(YCPGraph graph) {
		this.graph = graph;
	}
	public YCPGraphNode getParentNode() {
		return parentNode;
	}
	public void setParentNode(YCPGraphNode parentNode) {
		this.parentNode = parentNode;
	}
	public YCPGraphNode getChildNode() {
		return childNode;
	}
	public void setChildNode(YCPGraphNode childNode) {
		this.childNode = childNode;
	}
	public boolean isBidirectional() {
		return bidirectional;
	}
	public void setBidirectional(boolean bidirectional) {
		this.bidirectional = bidirectional;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public boolean isPartOfCircularDependency() {
		return partOfCircularDependency;
	}
	public void setPartOfCircularDependency(boolean partOfCircularDependency) {
		this.partOfCircularDependency = partOfCircularDependency;
	}
	public boolean isCircularDependInProgress() {
		return circularDependInProgress;
	}
	public void setIsCircularDependInProgress(boolean inProgress) {
		this.circularDependInProgress = inProgress;
	}

	/** The node at the other end of this edge, seen from the given one. */
	public YCPGraphNode getOtherNode(YCPGraphNode node) {
		// Any node that is not the parent end gets the parent back, so a self-loop returns the
		// same node. A far end that is not set comes back as null.
		return node == parentNode ? childNode : parentNode;
	}

	public String toString() {
		// An end that is not set prints as null, as in "Edge: e1 A -> null Distance: 0.0
		// Bidirectional: false Circular: false".
		return "Edge: " + name + " " + (parentNode == null ? null : parentNode.getName()) + " -> "
				+ (childNode == null ? null : childNode.getName()) + " Distance: " + distance + " Bidirectional: "
				+ bidirectional + " Circular: " + partOfCircularDependency;
	}
}
