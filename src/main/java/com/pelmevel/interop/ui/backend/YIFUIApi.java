package com.pelmevel.interop.ui.backend;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the configuration XML of a sub flow into its nodes and links. The document holds
 * <code>Node</code> elements (<code>Id</code>, <code>NodeGroup</code>, <code>Type</code>,
 * <code>NodeText</code>) and <code>Link</code> elements (<code>FromNodeId</code>,
 * <code>ToNodeId</code>, <code>IsReceiver</code>) whose <code>Properties</code> and
 * <code>Exception</code> children configure the transport or component the link belongs to.
 */
public class YIFUIApi {

	/**
	 * Fills nodeMap with node id to YIFUINode, and linkMap with the id of the node a link leaves to
	 * that YIFUILink, or to a Vector of them when several links leave the node.
	 */
	public static void getLinkNodeMaps(Hashtable linkMap, Hashtable nodeMap, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		for (Iterator i = root.getChildren(); i.hasNext();) {
			YFCElement e = (YFCElement) i.next();
			if ("Node".equals(e.getNodeName())) {
				YIFUINode node = new YIFUINode();
				node.setId(e.getAttribute("Id"));
				node.setNodeGroup(e.getAttribute("NodeGroup", ""));
				node.setType(e.getAttribute("Type", ""));
				node.setNodeText(e.getAttribute("NodeText", ""));
				nodeMap.put(node.getId(), node);
			} else if ("Link".equals(e.getNodeName())) {
				YIFUILink link = new YIFUILink();
				link.setFromNodeId(e.getAttribute("FromNodeId"));
				link.setToNodeId(e.getAttribute("ToNodeId"));
				link.setIsReceiver(e.getAttribute("IsReceiver", "N"));
				link.setPropElem(e.getChildElement("Properties"));
				link.setExceptionElem(e.getChildElement("Exception"));
				Object o = linkMap.get(link.getFromNodeId());
				if (o == null) {
					linkMap.put(link.getFromNodeId(), link);
				} else if (o instanceof Vector) {
					((Vector) o).add(link);
				} else {
					Vector v = new Vector();
					v.add(o);
					v.add(link);
					linkMap.put(link.getFromNodeId(), v);
				}
			}
		}
	}
}
