/*
 * Small DOM helpers for the rule engine: one finds a direct child element by tag name, and the
 * other parses a stream into a namespace-aware document.
 */
package com.pelmevel.ycp.greex;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GreexXmlUtils {

    /**
     * @return the first child element with the given tag name, or null
     */
    public static Element getChildElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // getNodeName gives the qualified name, prefix included, so a child written x:Rule
            // does not match the name Rule; only direct children are searched.
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    public static Document createFromStream(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }
}
