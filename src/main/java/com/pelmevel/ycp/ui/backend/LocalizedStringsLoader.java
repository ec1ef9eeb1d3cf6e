/*
 * Fetches every LocalizedStrings record through listLocalizedStrings and groups the records by
 * LocaleCode, then hands the grouped maps to YFCI18NDBUtils in one call. One context is opened for
 * the list call and closed afterwards, whether or not the load worked. A YFCException is rethrown
 * as is, and any other exception is wrapped in one.
 */
package com.pelmevel.ycp.ui.backend;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NDBUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the localized strings of the database (entity LocalizedStrings: LocaleCode, SourceString,
 * LocalizedString) into the locale maps of YFCI18NDBUtils, which API output then translates with.
 */
public class LocalizedStringsLoader {
	private static YFCLogCategory cat = YFCLogCategory.instance(LocalizedStringsLoader.class);

	public static void init() {
		YCPContext ctx = null;
		try {
			ctx = new YCPContext("LocalizedStringsLoader", "LocalizedStringsLoader");
			YFCDocument inDoc = YFCDocument.createDocument("LocalizedStrings");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listLocalizedStrings", inDoc);
			HashMap globalMap = new HashMap();
			for (Iterator i = outDoc.getDocumentElement().getChildren(); i.hasNext();) {
				YFCElement e = (YFCElement) i.next();
				String locale = e.getAttribute("LocaleCode");
				// Records of the same LocaleCode share one map keyed by SourceString, so a
				// repeated source string in a locale keeps the later record's translation.
				HashMap localeMap = (HashMap) globalMap.get(locale);
				if (localeMap == null) {
					localeMap = new HashMap();
					globalMap.put(locale, localeMap);
				}
				localeMap.put(e.getAttribute("SourceString"), e.getAttribute("LocalizedString"));
			}
			YFCI18NDBUtils.loadLocalizedStrings(globalMap);
			cat.debug("Localized strings loaded for " + globalMap.size() + " locales");
		} catch (YFCException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new YFCException(ex);
		} finally {
			// ctx is still null when the constructor failed, so there is nothing to close; a
			// failing close is only logged and never replaces the exception from the load.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					cat.warn("Could not close the context");
				}
			}
		}
	}
}
