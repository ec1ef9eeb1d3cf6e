/*
 * Applies an XPath override to a wrapped document by evaluating the override's XPath from the root
 * element and passing each selected element, as its YFC wrapper, to the override's applyOn with
 * the locale. If that selects no element and the root has a namespace URI, the same XPath is run
 * again through the document's default-namespace helper. The override must be a
 * TraversableOverrideXPath, and XPath evaluation failures are rethrown as YFCException.
 */
package com.pelmevel.interop.services.defaulting;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * 
 * Applies the overrides specified in the list using XPath
 */
public class XPathOverrideExecutor implements OverrideExecutor {

    /**
     * Document whose root every override is evaluated against; it is set only by the constructor.
     */
    YFCDocument _doc;

    /**
     * Creates an executor working on the given document
     * 
     * @param doc
     */
    XPathOverrideExecutor(YFCDocument doc) {
        _doc = doc;
    }

    public void appplyOverride(Override override, YFCLocale locale) {
        // Iterate on all the elements returned from xpath navigation
        // and check for the rules
        Element root = (Element) _doc.getDocumentElement().getDOMNode();

        // Any other Override implementation fails here with a ClassCastException.
        TraversableOverrideXPath traversableOverride = (TraversableOverrideXPath) override;

        boolean foundNonNamespaceNode = false;

        try {
            NodeIterator iter = XPathAPI.selectNodeIterator(root, traversableOverride.getXPath());

            Node node = null;

            while ((node = iter.nextNode()) != null) {
                // Attribute or text matches are skipped and do not set the found flag.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) node;
                    traversableOverride.applyOn((YFCElement) _doc.getYFCObject(elem), locale);
                    foundNonNamespaceNode = true;
                }
            }

        } catch (javax.xml.transform.TransformerException e) {
            throw new YFCException(e);
        }

        // When both passes select no element, the override is not applied anywhere and no error is
        // raised.
        if (!foundNonNamespaceNode) { // can potentially have a default
                                      // namespace, use the utility method
            if (!YFCCommon.isVoid(root.getNamespaceURI())) {
                NodeIterator iter = (NodeIterator) YFCDocument.selectNodeIteratorForDefaultNamespace(root,
                        traversableOverride.getXPath());
                Node node = null;
                while ((node = iter.nextNode()) != null) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;
                        traversableOverride.applyOn((YFCElement) _doc.getYFCObject(elem), locale);
                    }
                }
            }

        }
    }
}
