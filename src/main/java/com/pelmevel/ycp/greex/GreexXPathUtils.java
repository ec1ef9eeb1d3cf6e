/*
 * Evaluates XPath expressions against Greex rule data or a named namespace element taken from a
 * GreexContext. A name before "::" picks the element, otherwise the rule data is used. Compiled
 * expressions are optionally reused through GreexXpathCache, switched by a system property.
 * Evaluation failures surface as RuntimeException.
 */
package com.pelmevel.ycp.greex;

import com.pelmevel.ycp.greex.model.GreexRule;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GreexXPathUtils {
    /**
     * Read once when the class loads; only y or Y turns caching on, and later property changes are
     * not seen.
     */
    private static boolean cacheXPath = "y".equalsIgnoreCase(System.getProperty("cachexpath"));
    
    /**
     * Evaluates sample paths against a bundled order document; only the final node set is printed,
     * its size and then one Qty value per line.
     */
    public static void main(String[] args) throws Exception {
        InputStream in = GreexRule.class.getResourceAsStream("/com/pelmevel/ide/greex/examples/order.xml");
        Document orderDoc = GreexXmlUtils.createFromStream(in);

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath1 = factory.newXPath();
        
        Element order = orderDoc.getDocumentElement();

        evalPath(xpath1, order, "@OrderNo", XPathConstants.STRING);
        evalPath(xpath1, order, "@OrderDate", XPathConstants.STRING);
        evalPath(xpath1, order, "/@OrderNo", XPathConstants.STRING);
        evalPath(xpath1, order, "/Order/@OrderName", XPathConstants.STRING);
        evalPath(xpath1, order, "Address/@ZipCode", XPathConstants.STRING);
        evalPath(xpath1, order, "OrderLines/OrderLine[@Type='Service']/@Qty", XPathConstants.STRING);
        evalPath(xpath1, order, "OrderLines/OrderLine[@Type='Product']/@Qty", XPathConstants.STRING);
        
        NodeList list = (NodeList) evalPath(xpath1, order, "OrderLines/OrderLine/@Qty", XPathConstants.NODESET);
        System.out.println(list.getLength());
        for (int i = 0; i < list.getLength(); i++) {
            System.out.println(((Attr)list.item(i)).getNodeValue());
        }
    }
    
    public static Object evalPath(XPath xpath, GreexContext ctx, String pathExpr, QName retType) {
        Element ele = null;
        // "ns::@Qty" selects the ns element and evaluates "@Qty"; a leading "::" at index 0 is not
        // treated as a prefix.
        int pos = pathExpr.indexOf("::");
        if (pos > 0) {
            String ns = pathExpr.substring(0, pos);
            ele = ctx.getNamespace(ns);
            if (ele == null) {
                throw new RuntimeException("Namespace named '"+ns+"' not found in context. Use addNamespace method to add namespace XML to context.");
            }
            pathExpr = pathExpr.substring(pos + 2);
        } else {
            ele = ctx.getRuleData();
        }
        
        return evalPath(xpath, ele, pathExpr, retType);
    }
    
    public static Object evalPath(XPath xpath, GreexContext ctx, String pathExpr) {
        String val = (String) evalPath(xpath, ctx, pathExpr, XPathConstants.STRING);
        // A null result is turned into "", so callers always get a String.
        if (val == null) {
            val = "";
        }
        return val;
    }

    private static Object evalPath(XPath xpath, Element data, String pathExpr, QName retType) {
        try {
            Object val = null;
            // Cache is keyed by expression text, so each distinct text is compiled once; on a hit
            // the passed XPath object is not used.
            if ( cacheXPath ) {
                XPathExpression expr = GreexXpathCache.getInstance().getExpr(pathExpr);
                if ( GreexUtils.isVoid(expr) ) {
                    expr = xpath.compile(pathExpr);
                    GreexXpathCache.getInstance().putExpr(pathExpr, expr);
                }
                val = expr.evaluate(data, retType);
    
            } else {
                val = xpath.evaluate(pathExpr, data, retType);
            }
            return val;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("XPath evaluation failed");
        }
    }
}
