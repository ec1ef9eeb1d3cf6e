package com.obbenor.tools.datavalidator;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtils {

	/**
	 * The child elements of el with the given tag name, in document order (direct children only).
	 */
	public static ArrayList<Element> getChildren(Element el, String tagName) {
		ArrayList<Element> ret = new ArrayList<Element>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
				ret.add((Element) n);
			}
		}
		return ret;
	}
}
