package com.obbenor.baseutil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Helpers on plain DOM elements.
 */
public class SCXmlUtil {

	public static Document createDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The element children of el named tagName, in document order. */
	public static ArrayList<Element> getChildren(Element el, String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tagName)) list.add((Element) n);
		}
		return list;
	}

	/** The first element child of el named tagName, or null. */
	public static Element getChildElement(Element el, String tagName) {
		ArrayList<Element> list = getChildren(el, tagName);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Element getFirstChildElement(Element el) {
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	/** A deep copy of el as the root of a new document. */
	public static Element getCopy(Element el) {
		Document doc = createDocument("Copy");
		Element copy = (Element) doc.importNode(el, true);
		doc.replaceChild(copy, doc.getDocumentElement());
		return copy;
	}

	/** Appends a deep copy of el, taken into the document of parent, to parent. */
	public static Element importElement(Element parent, Element el) {
		return (Element) parent.appendChild(parent.getOwnerDocument().importNode(el, true));
	}

	public static Element createChild(Element parent, String tagName) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tagName));
	}

	/** The attribute value, "" when it is missing. */
	public static String getAttribute(Element el, String name) {
		return el.getAttribute(name);
	}

	/** The attribute as an int, 0 when it is void. */
	public static int getIntAttribute(Element el, String name) {
		String s = el.getAttribute(name);
		return SCUtil.isVoid(s) ? 0 : Integer.parseInt(s.trim());
	}

	public static String getString(Element el) {
		try {
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(el), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Merges from into to: the attributes of from overwrite those of to. With bAppendOnly, each
	 * child of from is appended to to. Otherwise each child is merged into the child of to with the
	 * same tag and the same value of the key attribute that keyAttributes names for that tag (the
	 * same tag alone when none is named), and appended when there is none.
	 */
	public static void mergeElement(Element from, Element to, boolean bAppendOnly, Map<String, String> keyAttributes) {
		NamedNodeMap attrs = from.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			to.setAttribute(a.getName(), a.getValue());
		}
		for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element child = (Element) n;
			Element match = null;
			if (!bAppendOnly) {
				String sKey = keyAttributes == null ? null : keyAttributes.get(child.getNodeName());
				for (Element cand : getChildren(to, child.getNodeName())) {
					if (sKey == null || cand.getAttribute(sKey).equals(child.getAttribute(sKey))) {
						match = cand;
						break;
					}
				}
			}
			if (match == null) importElement(to, child);
			else mergeElement(child, match, bAppendOnly, keyAttributes);
		}
	}
}
