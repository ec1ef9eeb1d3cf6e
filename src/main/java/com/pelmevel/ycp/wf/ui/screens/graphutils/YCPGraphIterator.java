package com.pelmevel.ycp.wf.ui.screens.graphutils;

import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoObject;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPWFLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPWFNode;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the objects of a graph in their order, keeping those of one type code: ALL_NODES (0) for
 * every node, ALL_LINKS (1000) for every link, FLOW_NODES (470) for the nodes of an integration flow,
 * else the nodes or links whose type is the code.
 */
public class YCPGraphIterator implements Iterator {

	private final Iterator objects;
	private final int type;
	private Object next;

	public YCPGraphIterator(JGoDocument graph, int type) {
		this.objects = graph.getObjects().iterator();
		this.type = type;
		advance();
	}

	private boolean matches(JGoObject o) {
		if (type == YCPFlowConsts.ALL_NODES) {
			return o instanceof YCPWFNode;
		}
		if (type == YCPFlowConsts.ALL_LINKS) {
			return o instanceof YCPWFLink;
		}
		if (type == YCPFlowConsts.FLOW_NODES) {
			return o instanceof YCPWFNode && ((YCPWFNode) o).isFlowNode();
		}
		return (o instanceof YCPWFNode && ((YCPWFNode) o).getType() == type) || (o instanceof YCPWFLink && ((YCPWFLink) o).getType() == type);
	}

	private void advance() {
		next = null;
		while (objects.hasNext()) {
			JGoObject o = (JGoObject) objects.next();
			if (matches(o)) {
				next = o;
				return;
			}
		}
	}

	public boolean hasNext() {
		return next != null;
	}

	public Object next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		Object o = next;
		advance();
		return o;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
