package com.pelmevel.integration.configurator;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.interop.ui.backend.YIFUINode;
import com.pelmevel.interop.util.FlowUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The nodes and links of one sub flow (see YIFUIApi.getLinkNodeMaps), after ConfigurationHelper
 * has put the transport properties on its links.
 */
public class SubFlowTree {

	private final Hashtable nodeMap;
	private final Hashtable linkMap;

	public SubFlowTree(Hashtable nodeMap, Hashtable linkMap) {
		this.nodeMap = nodeMap;
		this.linkMap = linkMap;
	}

	public Hashtable getNodeMap() {
		return nodeMap;
	}

	public Hashtable getLinkMap() {
		return linkMap;
	}

	/**
	 * The node the sub flow starts at: its start transport, else the node stored under id "0".
	 */
	public YIFUINode getStartNode() {
		for (Enumeration e = nodeMap.elements(); e.hasMoreElements();) {
			YIFUINode n = (YIFUINode) e.nextElement();
			if (FlowUtils.isStartNode(n, nodeMap, linkMap)) {
				return n;
			}
		}
		return (YIFUINode) nodeMap.get("0");
	}

	/**
	 * The transport properties of the start transport (kept on the receiver link leaving it), or
	 * null for a sub flow that does not start at a receiving transport: the properties on another
	 * link are those of the node it leads to.
	 */
	public TransportProperties getTransportProperties() {
		YIFUINode start = getStartNode();
		if (start == null) {
			return null;
		}
		Object o = linkMap.get(start.getId());
		return o instanceof YIFUILink && Utils.isTrue(((YIFUILink) o).getIsReceiver())
				? ((YIFUILink) o).getTransportProperties() : null;
	}
}
