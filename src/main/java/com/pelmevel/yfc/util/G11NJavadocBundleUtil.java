package com.pelmevel.yfc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The documentation texts the generators write into their output, keyed as they are written, so
 * that store can save them as a resource bundle for translation.
 */
public class G11NJavadocBundleUtil {
    private static final Map<String, String> texts = new TreeMap<String, String>();

    public static synchronized void put(String key, String text) {
        texts.put(key, text);
    }

    /** Writes the texts to &lt;dir&gt;/&lt;bundleName&gt;.properties. */
    public static synchronized void store(File dir, String bundleName) throws IOException {
        File f = new File(dir, bundleName + ".properties");
        f.getParentFile().mkdirs();
        Properties p = new Properties();
        p.putAll(texts);
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }
}
