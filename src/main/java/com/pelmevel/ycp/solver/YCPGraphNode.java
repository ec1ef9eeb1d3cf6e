package com.pelmevel.ycp.solver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named node of a YCPGraph. It keeps the edges that lead into it (parent edges) and the edges
 * that leave it (child edges); the graph wires them in addEdge.
 */
public class YCPGraphNode {
	private String name;
	private YCPGraph graph;
	private List parentEdges = new ArrayList();
	private List childEdges = new ArrayList();
	private boolean partOfCircularDependency = false;

	public YCPGraphNode() {
	}

	public YCPGraphNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public YCPGraph getGraph() {
		return graph;
	}
	public void setGraph(YCPGraph graph) {
		this.graph = graph;
	}
	public Collection getParentEdges() {
		return parentEdges;
	}
	public Collection getChildEdges() {
		return childEdges;
	}
	public void addParentEdge(YCPGraphEdge edge) {
		if (!parentEdges.contains(edge))
			parentEdges.add(edge);
	}
	public void addChildEdge(YCPGraphEdge edge) {
		if (!childEdges.contains(edge))
			childEdges.add(edge);
	}
	/** Drops the edge from both lists, whichever way it was registered. */
	public void removeEdge(YCPGraphEdge edge) {
		parentEdges.remove(edge);
		childEdges.remove(edge);
	}
	public boolean isPartOfCircularDependency() {
		return partOfCircularDependency;
	}
	public void setPartOfCircularDependency(boolean partOfCircularDependency) {
		this.partOfCircularDependency = partOfCircularDependency;
	}

	public String toString() {
		return "Node: " + name + " Circular: " + partOfCircularDependency + " Parents: " + parentEdges.size()
				+ " Children: " + childEdges.size();
	}
}
