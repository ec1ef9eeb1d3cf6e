package com.pelmevel.interop.util;

import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.interop.ui.backend.YIFUINode;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds generic methods for resolving XML values and inspecting flow nodes.
 *
 */
public class FlowUtils implements YIFJAPILiterals {

	/**
	 * Gets value for the given string.
	 *
	 * @param sValue If value starts with xml: then fetch value specified by the XPath in the xml document.
	 * @param doc    XML Document
	 * @return actual value
	 */
	public static String getValueFromXML(String sValue, YFCDocument doc) {
		// Void values and values without the "xml:" prefix are returned unchanged, and doc is not
		// touched. In that case doc may be null.
		if (!YFCCommon.isVoid(sValue)) {
			if (sValue.startsWith("xml:")) {
				XMLPeon peon = new XMLPeon(sValue);
				// With node creation off, reading a path that is absent does not add elements to
				// doc.
				peon.setCreateNodes(false);
				return peon.getValue(doc.getDocumentElement());
			}
		}
		return sValue;
	}

	/**
	 *
	 * @param node
	 * @param nodeMap
	 * @param linkMap
	 * @return true, if node is a START Node.
	 */
	public static boolean isStartNode(YIFUINode node, Hashtable nodeMap, Hashtable linkMap) {

		// Only nodes in the "Transport" group can start a flow. getNodeGroup() must not return
		// null.
		if (!node.getNodeGroup().equalsIgnoreCase("Transport")) {
			return false;
		}

		Object o = linkMap.get(node.getId());
		// A transport with no outgoing link is never a start node.
		if (o == null) return false;

		if (o instanceof Vector) {
			Iterator vIt = ((Vector) o).iterator();
			while (vIt.hasNext()) {
				YIFUILink vLink = (YIFUILink) vIt.next();
				YIFUINode vNext = (YIFUINode) nodeMap.get(vLink.getToNodeId());
				// A transport that feeds straight into an "End" node is not treated as a start.
				if (vNext != null && vNext.getNodeText().equalsIgnoreCase("End")) return false;
			}
		} else {
			YIFUILink nLink = (YIFUILink)o;

			YIFUINode nextLink = (YIFUINode) nodeMap.get(nLink.getToNodeId());
			// A transport that feeds straight into an "End" node is not treated as a start.
			if (nextLink != null && nextLink.getNodeText().equalsIgnoreCase("End")) return false;
		}
		YIFUINode n = getFirstParent(node, nodeMap, linkMap);

		// With no parent, or with a parent of type "Start", the node begins the flow.
		if (n == null) {
			return true;
		}

		if (n.getType().equals("Start")) {
			return true;
		}

		return false;
	}

	/**
	 * Return first Parent
	 *
	 * @param node
	 * @param nodeMap
	 * @param linkMap
	 * @return the node linking to the given node, or null if none
	 */
	public static YIFUINode getFirstParent(YIFUINode node, Hashtable nodeMap, Hashtable linkMap) {

		// Each linkMap value is either a single YIFUILink or a Vector of them. The first link
		// aimed at node wins in Hashtable order, so with several parents the one returned is not
		// fixed.
		Iterator it = linkMap.values().iterator();
		YIFUILink link = null;
		Object o = null;
		while (it.hasNext()) {
			o = it.next();

			if (o instanceof Vector) {
				Vector v = (Vector) o;

				Iterator vIt = v.iterator();
				while (vIt.hasNext()) {
					link = (YIFUILink) vIt.next();

					if (link.getToNodeId().equals(node.getId())) {
						return (YIFUINode) nodeMap.get(link.getFromNodeId());
					}
				}
			} else {
				link = (YIFUILink) o;

				if (link.getToNodeId().equals(node.getId())) {
					return (YIFUINode) nodeMap.get(link.getFromNodeId());
				}
			}

		}

		return null;
	}

}
