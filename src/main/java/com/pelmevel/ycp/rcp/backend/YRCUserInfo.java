package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NDBUtils;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.ui.backend.YFSSessionUserInfo;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The locale data of the rich client: the locale of the user (the Localecode of the input, else
 * the one of the session's user) and the system locale (yfs.install.localecode), each as its
 * Locale record (the first record when the code is void, an empty Locale when none has the code),
 * and the database's localized
 * strings for the user's locale, as YFCI18NDBUtils holds them.
 */
public class YRCUserInfo {

	public static YFCDocument getUserLocaleInfo(YFCDocument input, HttpSession session) {
		String code = input == null ? null : input.getDocumentElement().getAttribute("Localecode");
		return getLocaleInfo(YFCCommon.isVoid(code) ? getUserLocaleCode(session) : code, session);
	}

	public static YFCDocument getSystemLocaleInfo(YFCDocument input, HttpSession session) {
		return getLocaleInfo(YFSSystem.getProperty("yfs.install.localecode"), session);
	}

	public static YFCDocument getUserDBLocalizedStrings(HttpSession session) {
		YFCDocument doc = YFCDocument.createDocument("LocalizedStrings");
		YFCElement locale = getUserLocaleInfo(null, session).getDocumentElement();
		if (YFCCommon.isVoid(locale.getAttribute("Language")))
			return doc;
		Map strings = YFCI18NDBUtils.getLocalizedMap(new YFCLocale(locale));
		if (strings != null) {
			for (Iterator i = strings.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				YFCElement s = doc.getDocumentElement().createChild("LocalizedString");
				s.setAttribute("SourceString", (String) e.getKey());
				s.setAttribute("LocalizedString", (String) e.getValue());
			}
		}
		return doc;
	}

	private static String getUserLocaleCode(HttpSession session) {
		YFCElement user = session == null ? null : (YFCElement) session.getAttribute(YFSSessionUserInfo.CURRENT_USER);
		return user == null ? null : user.getAttribute("Localecode");
	}

	private static YFCDocument getLocaleInfo(String code, HttpSession session) {
		YFCDocument in = YFCDocument.createDocument("Locale");
		if (!YFCCommon.isVoid(code))
			in.getDocumentElement().setAttribute("LocaleCode", code);
		YCPContext ctx = null;
		try {
			String user = session == null ? null : (String) session.getAttribute(YFSSessionUserInfo.USER_ID);
			ctx = new YCPContext(user, "YRCUserInfo");
			YFCElement locale = YCPEntityApi.getInstance().invoke(ctx, "listLocale", in).getDocumentElement()
					.getChildElement("Locale");
			return locale == null ? YFCDocument.createDocument("Locale") : YFCDocument.getDocumentFor(locale.getString());
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}
}
