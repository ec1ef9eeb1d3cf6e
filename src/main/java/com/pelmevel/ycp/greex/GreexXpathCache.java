/*
 * Keeps one shared map from XPath expression text to its compiled XPathExpression, which callers
 * read with getExpr and fill with putExpr.
 */
package com.pelmevel.ycp.greex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.xpath.XPathExpression;

/**
 * Compiled XPath expressions, keyed by their text.
 */
public class GreexXpathCache {
    private static final GreexXpathCache instance = new GreexXpathCache();
    private Map cache = new ConcurrentHashMap();

    public static GreexXpathCache getInstance() {
        return instance;
    }

    /**
     * Returns null for text never stored; a null key throws, since ConcurrentHashMap takes no null
     * keys.
     */
    public XPathExpression getExpr(String pathExpr) {
        return (XPathExpression) cache.get(pathExpr);
    }

    public void putExpr(String pathExpr, XPathExpression expr) {
        cache.put(pathExpr, expr);
    }
}
