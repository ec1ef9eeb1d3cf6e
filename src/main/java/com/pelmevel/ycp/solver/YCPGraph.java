/*
 * Holds a graph of nodes and edges looked up by name, and keeps each node's parent and child edge
 * lists in step as edges are added or removed. In directional mode with the acyclic flag on,
 * adding an edge runs an upward walk over parent edges. That walk flags the edges and nodes lying
 * on a cycle and sets a graph-wide circular flag. Reachability queries are handed to
 * YCPGraphDepthWalker.
 */
package com.pelmevel.ycp.solver;

import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class YCPGraph {
	/**
	 * Edges are keyed by name, and addEdge rejects a second edge with the same name.
	 */
	private Map edges = new HashMap();
	
	/**
	 * Nodes are keyed by name, so adding a node whose name is already present replaces the earlier
	 * entry without touching its edges.
	 */
	private Map nodes = new HashMap();
	/**
	 * When true, edges have a parent end and a child end and cycle checks can run. When false,
	 * both nodes list the edge as a child edge and no cycle check is done.
	 */
	private boolean directional = true;
	public void addNode( YCPGraphNode node ) {
		node.setGraph(this);
		nodes.put( node.getName(), node );
	}
	/**
	 * The edge's parent and child nodes must be set before this call, as createEdge does. setGraph
	 * runs before the duplicate check, so even a rejected edge has had setGraph called.
	 */
	public void addEdge( YCPGraphEdge edge ) throws YFCException {
		edge.setGraph(this);
		if ( edges.containsKey( edge.getName() ) ) {
			throw new YFCException("Duplicate graph edge being created");
		} 
		edges.put( edge.getName(), edge );
		boolean bCirc = false;
		if ( directional ) {
			edge.getParentNode().addChildEdge( edge );
			edge.getChildNode().addParentEdge(edge );
			// A bidirectional edge is also listed in the opposite direction on both nodes, so
			// walks that follow parent edges can cross it either way.
			if ( edge.isBidirectional() ) {
				edge.getParentNode().addParentEdge(edge);
				edge.getChildNode().addChildEdge(edge);
			}
			if ( acyclic ) {
				// The walk starts at the parent end. Example: with B->P present, adding P->B
				// climbs from P to B, whose parent edges now include P->B, which leads back to P
				// and reports a cycle.
				bCirc = checkCircularDependency(edge.getParentNode(), edge.getParentNode(), edge.getParentNode() );
				if ( bCirc ) {
					// The walk flags the nodes and edges it climbs through, and here the new edge
					// and its child end are flagged too.
					edge.getChildNode().setPartOfCircularDependency(true);
					edge.setPartOfCircularDependency(true);
					circularDependency = true;
				}
			}
		} else {
			// In undirected mode each end lists the edge as a child edge, so getChildEdges on
			// either node returns it.
			edge.getParentNode().addChildEdge( edge );
			edge.getChildNode().addChildEdge(edge );
		}
	}
	
	public void removeEdge(YCPGraphEdge edge) {
		edges.remove(edge.getName());
		edge.getParentNode().removeEdge(edge);
		edge.getChildNode().removeEdge(edge);
	}
	
	public void removeNode(YCPGraphNode node) {
		nodes.remove(node.getName());
		// Copies are taken because removeEdge calls removeEdge on this node, which can change the
		// collections being iterated. Circular flags on the remaining nodes and edges are left as
		// they are.
		Collection parentEdges = new ArrayList(node.getParentEdges());
		Collection childEdges = new ArrayList(node.getChildEdges());
		Iterator parentEdgeIterator = parentEdges.iterator();
		while ( parentEdgeIterator.hasNext() ) {
			YCPGraphEdge edge = (YCPGraphEdge)parentEdgeIterator.next();
			removeEdge(edge);
		}
		Iterator childEdgeIterator = childEdges.iterator();
		while ( childEdgeIterator.hasNext() ) {
			YCPGraphEdge edge = (YCPGraphEdge)childEdgeIterator.next();
			removeEdge(edge);
		}
		
	}
	public YCPGraphEdge createEdge( YCPGraphNode parentNode, YCPGraphNode childNode, double distance,  boolean biDirectional, String name ) throws YFCException {
		YCPGraphEdge edge = newGraphEdge(name);
		edge.setParentNode(parentNode);
		edge.setChildNode(childNode);
		edge.setBidirectional(biDirectional);
		edge.setDistance(distance);
		addEdge( edge );
		return edge;
	}
	public YCPGraphEdge newGraphEdge( String name ) {
		return new YCPGraphEdge(name);
	}
	public YCPGraphNode getNode( String key ) {
		return (YCPGraphNode)nodes.get(key);
	}
	public YCPGraphEdge getEdge( String key ) {
		return (YCPGraphEdge)edges.get(key);
	}
	
	/**
	 * Depth-first climb over parent edges. An edge's in-progress flag marks it as being on the
	 * current path so it is not climbed twice, and every exit path that set the flag clears it
	 * again.
	 */
	private boolean checkCircularDependency( YCPGraphNode startNode, YCPGraphNode currentNode, YCPGraphNode prevNode) {
		boolean bCircularDependency = false;
		boolean bThisPathCircularDependency = false;
		// A previous node already flagged as circular counts as a cycle at once. Since the first
		// call passes the start node as prevNode, adding any edge whose parent is already flagged
		// reports a cycle.
		if ( prevNode.isPartOfCircularDependency() ) {
			return true;
		}
		Iterator i = currentNode.getParentEdges().iterator();
		while ( i.hasNext() ) {
			bThisPathCircularDependency = false;
			YCPGraphEdge oParentEdge = (YCPGraphEdge)i.next();
			YCPGraphNode newNode = null;
			// Edges already found to lie on a cycle are not climbed again.
			if ( oParentEdge.isPartOfCircularDependency() ) {
				continue;
			}
			if ( oParentEdge.isCircularDependInProgress() ) {
				continue;
			}
			oParentEdge.setIsCircularDependInProgress(true);
			// A bidirectional edge sits in the parent-edge list at both of its ends, so the next
			// node is whichever end is not the current one.
			if ( oParentEdge.isBidirectional() ) {
				if ( oParentEdge.getParentNode() == currentNode ){
					newNode = oParentEdge.getChildNode();
				} else {
					newNode = oParentEdge.getParentNode();
				}
				// do not walk straight back over the edge we just came along
				if ( newNode == prevNode && newNode != currentNode ) {
					oParentEdge.setIsCircularDependInProgress(false);
					continue;
				}
			} else {
				newNode = oParentEdge.getParentNode();
			}
			// Reaching the start node closes the cycle, and reaching the current node means a
			// self-loop edge.
			if ( newNode == startNode || newNode == currentNode ) {
				bThisPathCircularDependency = true;
			} else {
				bThisPathCircularDependency = checkCircularDependency( startNode, newNode, currentNode );
			}
			if ( bThisPathCircularDependency ) {
				bCircularDependency = true;
				// As the recursion unwinds, each level flags its node and edge, marking the whole
				// path.
				currentNode.setPartOfCircularDependency(true);
				oParentEdge.setPartOfCircularDependency(true);
				oParentEdge.setIsCircularDependInProgress(false);
				return true;
			} else {
				oParentEdge.setIsCircularDependInProgress(false);
			}
		}
		return bCircularDependency;
	}
	public boolean isAcyclic() {
		return acyclic;
	}
	public boolean isCircularDependency() {
		return circularDependency;
	}

	/**
	 * Returns the map's live values view, so it reflects later adds and removals.
	 */
	public Collection getEdges() {
		return edges.values();
	}
	public Collection getNodes() {
		return nodes.values();
	}
	public void setAcyclic(boolean acyclic) {
		this.acyclic = acyclic;
	}
	public void setCircularDependency(boolean circularDependency) {
		this.circularDependency = circularDependency;
	}
	
	public boolean isDirectional() {
		return directional;
	}
	public void setDirectional(boolean directional) {
		this.directional = directional;
	}
	
	
	/**
	 * Collects into a new set whatever nodes YCPGraphDepthWalker.walk adds for the given walk
	 * type, starting at startNode.
	 */
	public Collection getRelatedNodes( YCPGraphNode startNode, int walkType) {
		Set nodes = new HashSet();
		YCPGraphDepthWalker.walk( startNode, startNode, null, walkType, nodes );
		return nodes;
	}
	
	public String toString() {
		String result = "Graph - Acyclic: "+acyclic+" Circular: "+circularDependency+" Directional: "+directional;
		result+="\nGraph - Nodes are :";
		Iterator itr = nodes.values().iterator();
		while( itr.hasNext() ) {
			result+="\n"+itr.next().toString();
		}
		result+="\n Graph - Edges defined are :";
		Iterator itr1 = edges.values().iterator();
		while( itr1.hasNext() ) {
			result+="\n"+itr1.next().toString();
		}
		return result;
	}
	/**
	 * Defaults to true, so new graphs check for cycles on every directional addEdge.
	 */
	private boolean acyclic = true;
	/**
	 * Set only by addEdge or the setter, and removing edges does not clear it.
	 */
	private boolean circularDependency = false;
}
