package com.pelmevel.ycp.core;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCErrorCodeResolver;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Describes an error code from the error-text bundle resources/ycperrors (key: the code) in the
 * caller's locale; a code with no text, or no bundle at all, is described by the code itself.
 */
public class YCPErrorDescriberImpl implements YFCErrorCodeResolver {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPErrorDescriberImpl.class);
	public static final String ERROR_BUNDLE = "resources/ycperrors";

	public String getDescription(YFCLocale locale, String errorCode) {
		if (errorCode == null) {
			return null;
		}
		Locale l = locale == null ? Locale.getDefault() : locale.getLocale();
		try {
			ResourceBundle rb = ResourceBundle.getBundle(ERROR_BUNDLE, l);
			if (rb.containsKey(errorCode)) {
				return rb.getString(errorCode);
			}
		} catch (MissingResourceException e) {
			if (cat.isDebugEnabled())
				cat.debug("No error bundle " + ERROR_BUNDLE);
		}
		return errorCode;
	}

	public void handleError(Error error) {
		cat.error("Error in a reflective call", error);
		throw error;
	}
}
