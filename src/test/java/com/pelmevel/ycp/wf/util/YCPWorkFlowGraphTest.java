/*
 * Builds YCPWorkFlowGraph instances by hand to check three things: that an edge is registered
 * under its name on both of its nodes, and a repeated name is refused; that the edge closing a
 * loop is flagged circular; and how directional walks and node removal change which nodes are
 * reachable.
 */
package com.pelmevel.ycp.wf.util;

import com.pelmevel.ycp.solver.YCPGraphDepthWalker;
import com.pelmevel.ycp.solver.YCPGraphEdge;
import com.pelmevel.yfc.util.YFCException;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class YCPWorkFlowGraphTest {

	/**
	 * Creates the node through the graph's own factory, then names and registers it. The name is
	 * later used to build edge names.
	 */
	private static YCPWorkFlowNode node(YCPWorkFlowGraph g, String name) {
		YCPWorkFlowNode n = (YCPWorkFlowNode) g.newGraphNode();
		n.setName(name);
		g.addNode(n);
		return n;
	}

	/**
	 * The edge name "from|to|status", for example "A|B|1100", is the key getEdge looks up and the
	 * key that duplicates clash on.
	 */
	private static YCPWorkFlowEdge edge(YCPWorkFlowGraph g, YCPWorkFlowNode from, YCPWorkFlowNode to, String status) {
		YCPWorkFlowEdge e = (YCPWorkFlowEdge) g.createEdge(from, to, 0.0d, false, from.getName() + "|" + to.getName() + "|" + status);
		e.setStatus(status);
		return e;
	}

	@Test
	void edgesWireBothEndsAndRepeatedNamesAreRejected() {
		YCPWorkFlowGraph g = new YCPWorkFlowGraph();
		YCPWorkFlowNode a = node(g, "A"), b = node(g, "B");
		YCPWorkFlowEdge e = edge(g, a, b, "1100");
		assertSame(e, g.getEdge("A|B|1100"));
		assertTrue(a.getChildEdges().contains(e));
		assertTrue(b.getParentEdges().contains(e));
		// A second edge with the same name throws, and the count stays at one, so a refused edge
		// is not left half-added.
		assertThrows(YFCException.class, () -> edge(g, a, b, "1100"));
		assertEquals(1, g.getEdges().size());
	}

	@Test
	void loopBackIsMarkedCircularAndWalksFollowDirection() {
		YCPWorkFlowGraph g = new YCPWorkFlowGraph();
		YCPWorkFlowNode a = node(g, "A"), b = node(g, "B"), c = node(g, "C"), d = node(g, "D");
		edge(g, a, b, "1100");
		edge(g, b, c, "1200");
		assertFalse(g.isCircularDependency());
		// C to A closes the loop A, B, C, A. Only once it is added does the graph report a
		// circular dependency and flag this edge.
		YCPGraphEdge back = edge(g, c, a, "1300");
		assertTrue(g.isCircularDependency());
		assertTrue(back.isPartOfCircularDependency());
		edge(g, d, a, "1400");

		// Walking down from B follows child edges B, C, A and back to B. The start node is in the
		// result only because the loop reaches it again, and D is missed because D's edge points
		// into A.
		Collection down = g.getRelatedNodes(b, YCPGraphDepthWalker.WALK_DOWN);
		assertEquals(Set.of(a, b, c), Set.copyOf(down));
		// D has no parent edges, so walking up from D finds nothing.
		Collection up = g.getRelatedNodes(d, YCPGraphDepthWalker.WALK_UP);
		assertTrue(up.isEmpty());
		// Removing A also removes its edges, including D to A. Without the loop, walking down from
		// B reaches only C.
		g.removeNode(a);
		assertEquals(Set.of(c), Set.copyOf(g.getRelatedNodes(b, YCPGraphDepthWalker.WALK_DOWN)));
		assertTrue(d.getChildEdges().isEmpty());
	}
}
