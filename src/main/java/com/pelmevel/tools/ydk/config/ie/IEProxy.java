package com.pelmevel.tools.ydk.config.ie;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ie.IExport;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Entry to the resource import/export framework, which is optional: it is enabled when the
 * tp_import_export properties name its IExport class under "export.class" and that class loads.
 */
public class IEProxy {

	private static final String NAMESPACE = "tp_import_export";
	private static final String EXPORT_CLASS = "export.class";

	public static boolean isEnabled() {
		return getExportClass() != null;
	}

	/** A new instance of the configured IExport class; throws when the framework is not enabled. */
	public static IExport newExport() {
		Class<?> c = getExportClass();
		if (c == null) {
			throw new YFCException("Resource import/export is not enabled: no loadable " + EXPORT_CLASS + " in " + NAMESPACE);
		}
		try {
			return (IExport) c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	private static Class<?> getExportClass() {
		String name = Manager.getProperty(NAMESPACE, EXPORT_CLASS);
		if (YFCCommon.isVoid(name)) {
			return null;
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
