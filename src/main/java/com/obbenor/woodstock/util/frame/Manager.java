package com.obbenor.woodstock.util.frame;

import com.ibm.sterling.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties by namespace. Namespace ns is read once from the classpath resource
 * /resources/ns.properties; a namespace without that file is empty. The one-argument calls read
 * the default namespace "noapp", the DB calls the namespace "jdbcService".
 */
public class Manager {

	public static final String DEFAULT_NAMESPACE = "noapp";
	public static final String DB_NAMESPACE = "jdbcService";

	private static final Map<String, Properties> namespaces = new ConcurrentHashMap<String, Properties>();

	private static Properties load(String namespace) {
		return namespaces.computeIfAbsent(namespace, ns -> {
			Properties p = new Properties();
			try (InputStream in = Manager.class.getResourceAsStream("/resources/" + ns + ".properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read properties of namespace " + ns, e);
			}
			return p;
		});
	}

	/**
	 * A copy of the namespace's properties, never null.
	 */
	public static Properties getProperties(String namespace) {
		Properties copy = new Properties();
		copy.putAll(load(namespace));
		return copy;
	}

	public static Properties getProperties() {
		return getProperties(DEFAULT_NAMESPACE);
	}

	public static String getProperty(String namespace, String key) {
		return key == null ? null : load(namespace).getProperty(key);
	}

	public static String getProperty(String key) {
		return getProperty(DEFAULT_NAMESPACE, key);
	}

	/**
	 * The default applies when the value is missing or is no flag that Utils reads.
	 */
	public static boolean getBooleanProperty(String namespace, String key, boolean defaultValue) {
		String value = getProperty(namespace, key);
		if (Utils.isTrue(value)) {
			return true;
		}
		return Utils.isFalse(value) ? false : defaultValue;
	}

	public static String getDBProperty(String key) {
		return getProperty(DB_NAMESPACE, key);
	}

	public static boolean getDBBooleanProperty(String key, boolean defaultValue) {
		return getBooleanProperty(DB_NAMESPACE, key, defaultValue);
	}

	public static DBProps getDBProperties() {
		DBProps props = new DBProps();
		props.putAll(load(DB_NAMESPACE));
		return props;
	}
}
