package com.pelmevel.tools.xmldiff;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The XML reading XMLComparer needs: parse a document, and the text an element holds itself.
 */
class YXMLApi {

	static Document getDocumentFor(Reader in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in));
	}

	/**
	 * The element's own text and CDATA children joined, without surrounding white space (text of
	 * child elements not included).
	 */
	static String getNodeValue(Element el) {
		StringBuilder sb = new StringBuilder();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString().trim();
	}
}
