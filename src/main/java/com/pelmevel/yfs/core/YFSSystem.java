package com.pelmevel.yfs.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.plt.PLTSharedConsts;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.japi.util.YCPEncrypter;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.util.Properties;
import javax.xml.transform.URIResolver;

/**
 * Entry point to the system settings (YFCConfigurator), the configured encrypter and XSL URI
 * resolver, localized strings and the system log.
 */
public class YFSSystem {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSSystem.class);

	private YFSSystem() {
	}

	public static String getProperty(String key) {
		return YFCConfigurator.getInstance().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return YFCConfigurator.getInstance().getProperty(key, defaultValue);
	}

	public static Properties getProperties() {
		return YFCConfigurator.getInstance().getProperties();
	}

	public static String getString(YFCLocale locale, String key) {
		return YFCI18NUtils.getString(key, locale);
	}

	public static String getString(YFSContext ctx, String key) {
		return getString(ctx.getYFCLocale(), key);
	}

	public static void log(String message, Object detail) {
		if (detail instanceof Throwable) {
			cat.error(message, (Throwable) detail);
		} else {
			cat.error(message + ": " + detail);
		}
	}

	/**
	 * A new instance of the named class by its no-argument constructor.
	 */
	public static Object createInstance(String className) {
		try {
			return Class.forName(className.trim(), true, YFSSystem.class.getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			YFCException yex = new YFCException(e);
			yex.setAttribute("ClassName", className);
			throw yex;
		}
	}

	/**
	 * The encrypter named by yfs.encrypter.class, or the pass-through one.
	 */
	public static YCPEncrypter getEncrypter() {
		return (YCPEncrypter) YFCConfigurator.getInstance().getEncrypter();
	}

	/**
	 * The resolver named by yfs.xsl.uriresolver, or null when none is set.
	 */
	public static URIResolver getXSLURIResolver() {
		String cls = getProperty(PLTSharedConsts.YFSJ_PROP_XSLURIRESOLVER_CLASS);
		return YFCCommon.isVoid(cls) ? null : (URIResolver) createInstance(cls);
	}

	public static void initializeEntities() {
		YFSInitializer.initialize();
	}

	/**
	 * The instance version from the versioninfo properties; null when they lack it.
	 */
	public static String getVersion() {
		return VersionManager.getInstanceVersion();
	}
}
