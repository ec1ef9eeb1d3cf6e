package com.pelmevel.ycp.wf.ui.screens.graphutils.views;

import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPWFGraph;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;

/**
 * Shows the graph of an integration flow. The flow's configuration holds Node and Link elements
 * named by their Id; the graph finds the element of each saved node and link here. A flow has one
 * start node.
 */
public class YCPFlowView extends YCPWFView {

	private static final long serialVersionUID = 1L;

	private final YFCElement flowElem;
	private boolean startNodeAdded;

	public YCPFlowView(YCPWFGraph graph, YFCElement flowElem) {
		super(graph);
		this.flowElem = flowElem;
	}

	public YFCElement getNodeElem(String id) {
		return findChild("Node", id);
	}

	public YFCElement getLinkElem(String id) {
		return findChild("Link", id);
	}

	private YFCElement findChild(String tag, String id) {
		for (Iterator i = flowElem.getChildren(); id != null && i.hasNext();) {
			YFCElement e = (YFCElement) i.next();
			if (tag.equals(e.getNodeName()) && id.equals(e.getAttribute("Id"))) {
				return e;
			}
		}
		return null;
	}

	public void setStartNodeAdded() {
		startNodeAdded = true;
	}

	public boolean isStartNodeAdded() {
		return startNodeAdded;
	}
}
