/*
 * Holds API client settings in a Properties object. getInstance loads the classpath resource under
 * the class lock and caches it. A missing or unreadable resource throws and caches nothing, so the
 * next call tries again. getProperty is the lookup that subclasses override; getYIFProperty reads
 * this object's own values only.
 */
package com.pelmevel.interop.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The API client settings of this JVM, read once from the classpath resource yifclient.properties.
 * Copies made by clone() take overrides with addYIFProperty without changing the original.
 */
public class YIFClientProperties implements IYIFClientPropertyStore, Cloneable {

    public static final String RESOURCE = "/yifclient.properties";

    private static YIFClientProperties instance;

    private Properties props;

    protected YIFClientProperties(Properties props) {
        this.props = props;
    }

    public static synchronized YIFClientProperties getInstance() throws ClientPropertiesNotFoundException {
        if (instance == null) {
            InputStream in = YIFClientProperties.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new ClientPropertiesNotFoundException(RESOURCE + " not found in the class path");
            }
            Properties p = new Properties();
            try {
                p.load(in);
            } catch (IOException e) {
                throw new ClientPropertiesNotFoundException(RESOURCE + ": " + e.getMessage());
            } finally {
                try {
                    // A close failure is ignored, since the load has already either succeeded or
                    // is throwing its own error.
                    in.close();
                } catch (IOException e) {
                }
            }
            instance = new YIFClientProperties(p);
        }
        return instance;
    }

    public String getProperty(String key) {
        return getYIFProperty(key);
    }

    /** The value set in this object itself, without any other lookup. */
    public String getYIFProperty(String key) {
        return props.getProperty(key);
    }

    public void addYIFProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public Object clone() throws CloneNotSupportedException {
        YIFClientProperties copy = (YIFClientProperties) super.clone();
        // super.clone is shallow; without this copy, addYIFProperty on the clone would also change
        // the original's Properties.
        copy.props = (Properties) props.clone();
        return copy;
    }
}
