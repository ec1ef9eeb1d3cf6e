package com.pelmevel.yfc.util;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;

import java.util.Map;
import java.util.Properties;

/**
 * The system properties: the "yfs" namespace of Manager, below the values set at run time
 * (setProperty, addProperties). A property "name.Encrypted" is given, decrypted, as "name".
 * Values are returned with their ${var} references resolved.
 */
public class YFCConfigurator {

	public static final String NAMESPACE = "yfs";
	public static final String ENCRYPTED_SUFFIX = ".Encrypted";

	private static final YFCConfigurator instance = new YFCConfigurator();

	private final Properties runtimeProperties = new Properties();
	private volatile boolean standalone = true;
	private volatile boolean abortOnInitializationFailure = false;
	private volatile YFCEncrypter encrypter;

	private YFCConfigurator() {
	}

	public static YFCConfigurator getInstance() {
		return instance;
	}

	/**
	 * The value as written, before ${var} resolution; null when not set.
	 */
	public String getRawProperty(String key) {
		if (key == null) {
			return null;
		}
		String value = runtimeProperties.getProperty(key);
		if (value == null) {
			value = Manager.getProperty(NAMESPACE, key);
		}
		if (value == null) {
			String encrypted = Manager.getProperty(NAMESPACE, key + ENCRYPTED_SUFFIX);
			if (encrypted != null) {
				value = decrypt(key, encrypted);
			}
		}
		return value;
	}

	public String getProperty(String key) {
		String value = getRawProperty(key);
		return value == null ? null : YFCVariableResolver.getResolvedString(value);
	}

	/**
	 * The default applies when the property is missing or empty.
	 */
	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return isVoid(value) ? defaultValue : value;
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		return toBoolean(getProperty(key), defaultValue);
	}

	/**
	 * A flag of the given namespace; for "yfs" the same as getBooleanProperty(key, defaultValue).
	 */
	public boolean getBooleanProperty(String namespace, String key, boolean defaultValue) {
		String value = NAMESPACE.equals(namespace) ? getProperty(key) : getVendorProperty(namespace, key, null);
		return toBoolean(value, defaultValue);
	}

	private static boolean toBoolean(String value, boolean defaultValue) {
		if (Utils.isTrue(value)) {
			return true;
		}
		return Utils.isFalse(value) ? false : defaultValue;
	}

	/**
	 * The default applies when the property is missing, empty or no number.
	 */
	public int getIntProperty(String key, int defaultValue) {
		return (int) getLongProperty(key, defaultValue);
	}

	public long getLongProperty(String key, long defaultValue) {
		String value = getProperty(key);
		if (isVoid(value)) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A property of another namespace (vendor), resolved like the others.
	 */
	public String getVendorProperty(String vendor, String key, String defaultValue) {
		String value = Manager.getProperty(vendor, key);
		if (value == null) {
			String encrypted = Manager.getProperty(vendor, key + ENCRYPTED_SUFFIX);
			if (encrypted != null) {
				value = decrypt(key, encrypted);
			}
		}
		value = value == null ? null : YFCVariableResolver.getResolvedString(value);
		return isVoid(value) ? defaultValue : value;
	}

	/**
	 * Sets a value above the files; null removes it.
	 */
	public void setProperty(String key, String value) {
		if (value == null) {
			runtimeProperties.remove(key);
		} else {
			runtimeProperties.setProperty(key, value);
		}
	}

	public void addProperties(Properties props) {
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			setProperty((String) e.getKey(), (String) e.getValue());
		}
	}

	/**
	 * All properties of the namespace and those set at run time, resolved.
	 */
	public Properties getProperties() {
		Properties all = new Properties();
		Properties file = Manager.getProperties(NAMESPACE);
		for (String name : file.stringPropertyNames()) {
			String key = name.endsWith(ENCRYPTED_SUFFIX) ? name.substring(0, name.length() - ENCRYPTED_SUFFIX.length()) : name;
			String value = getProperty(key);
			if (value != null) {
				all.setProperty(key, value);
			}
		}
		for (String key : runtimeProperties.stringPropertyNames()) {
			all.setProperty(key, getProperty(key));
		}
		return all;
	}

	/**
	 * Decrypts every "name.Encrypted" property with the configured encrypter, so that a value that
	 * cannot be decrypted stops start-up instead of the first use.
	 */
	public void validatePropertyEncryption() {
		Properties file = Manager.getProperties(NAMESPACE);
		for (String name : file.stringPropertyNames()) {
			if (name.endsWith(ENCRYPTED_SUFFIX)) {
				decrypt(name, file.getProperty(name));
			}
		}
	}

	private String decrypt(String key, String value) {
		try {
			return getEncrypter().decrypt(value);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot decrypt property " + key, e);
		}
	}

	/**
	 * The encrypter named by yfs.encrypter.class, or the pass-through one; made once.
	 */
	public YFCEncrypter getEncrypter() {
		if (encrypter == null) {
			synchronized (this) {
				if (encrypter == null) {
					String cls = getProperty("yfs.encrypter.class", "com.pelmevel.ycp.util.YCPPassThroughEncrypter");
					try {
						encrypter = (YFCEncrypter) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Cannot create encrypter " + cls, e);
					}
				}
			}
		}
		return encrypter;
	}

	private static boolean isVoid(String value) {
		return value == null || value.trim().length() == 0;
	}

	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	public boolean isAbortOnIntializationFailure() {
		return abortOnInitializationFailure;
	}

	public void setAbortOnIntializationFailure(boolean abort) {
		this.abortOnInitializationFailure = abort;
	}
}
