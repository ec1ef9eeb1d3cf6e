/*
 * getDocument parses a file and, while the cache is enabled, keeps the result keyed by File, so
 * later calls get the same YFCDocument object. Disabling stops both lookups and additions but
 * keeps the entries until clear. Every method locks the class, so all threads share one map.
 */
package com.pelmevel.tools.xsdgen.model;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The parsed XML files of a generator run; while enabled each file is parsed once.
 */
public class DevXMLCache {
    private static boolean enabled;
    private static final Map<File, YFCDocument> cache = new HashMap<File, YFCDocument>();

    public static synchronized void setEnabled(boolean b) {
        enabled = b;
    }

    public static synchronized void clear() {
        cache.clear();
    }

    public static synchronized YFCDocument getDocument(File f) {
        // Entries are keyed by File equality and never checked against later edits, so the cache
        // must be cleared before rereading changed files.
        YFCDocument doc = enabled ? cache.get(f) : null;
        if (doc == null) {
            try (InputStream in = new FileInputStream(f)) {
                doc = YFCDocument.parse(in);
            } catch (Exception e) {
                // A parse failure is rethrown unchecked, and nothing is cached for that file.
                throw new YFCException(e);
            }
            if (enabled)
                cache.put(f, doc);
        }
        return doc;
    }
}
