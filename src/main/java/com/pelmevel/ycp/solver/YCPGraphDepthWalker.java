package com.pelmevel.ycp.solver;

import java.util.Iterator;
import java.util.Set;

/**
 * Depth-first walk over a YCPGraph collecting every node reached from a start node. The walk type
 * says which edges are followed: child edges (down), parent edges (up) or both.
 */
public class YCPGraphDepthWalker {
	public static final int WALK_DOWN = 1;
	public static final int WALK_UP = 2;
	public static final int WALK_BOTH = WALK_DOWN | WALK_UP;

	/**
	 * Adds to nodes every node reachable from currentNode, the start node itself only when a path
	 * leads back to it. prevEdge is the edge the walk came along and is not crossed straight back.
	 */
	public static void walk(YCPGraphNode startNode, YCPGraphNode currentNode, YCPGraphEdge prevEdge, int walkType,
			Set nodes) {
		if ((walkType & WALK_DOWN) != 0)
			walkEdges(startNode, currentNode, prevEdge, walkType, nodes, currentNode.getChildEdges().iterator());
		if ((walkType & WALK_UP) != 0)
			walkEdges(startNode, currentNode, prevEdge, walkType, nodes, currentNode.getParentEdges().iterator());
	}

	private static void walkEdges(YCPGraphNode startNode, YCPGraphNode currentNode, YCPGraphEdge prevEdge,
			int walkType, Set nodes, Iterator edges) {
		while (edges.hasNext()) {
			YCPGraphEdge edge = (YCPGraphEdge) edges.next();
			if (edge == prevEdge)
				continue;
			YCPGraphNode next = edge.getOtherNode(currentNode);
			if (next == null || !nodes.add(next))
				continue;
			if (next != startNode)
				walk(startNode, next, edge, walkType, nodes);
		}
	}
}
