package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * A console application (one per application id of the web application): the user, locale and
 * theme of a console session. The user is the session attribute CurrentUser (its Loginid and
 * Localecode), as the login puts it there; without it, the session attribute UserId.
 */
public class UIApplication {
	/** Prints what the console configuration loads. */
	public static final boolean DBG = Boolean.getBoolean("yfc.ui.debug");

	/** Session attribute of the theme the user chose. */
	public static final String THEME_ATTRIBUTE = "YFC_THEME";

	private static final Map<String, UIApplication> instances = new HashMap<String, UIApplication>();

	private final String applicationId;

	protected UIApplication(String applicationId) {
		this.applicationId = applicationId;
	}

	public static synchronized UIApplication getInstance(String applicationId) {
		UIApplication app = instances.get(applicationId);
		if (app == null) {
			app = new UIApplication(applicationId);
			instances.put(applicationId, app);
		}
		return app;
	}

	public String getApplicationId() {
		return applicationId;
	}

	private static YFCElement getCurrentUser(HttpSession session) {
		Object user = session == null ? null : session.getAttribute("CurrentUser");
		return user instanceof YFCElement ? (YFCElement) user : null;
	}

	public String getUserId(HttpSession session) {
		YFCElement user = getCurrentUser(session);
		if (user != null && !YFCCommon.isVoid(user.getAttribute("Loginid")))
			return user.getAttribute("Loginid");
		return session == null ? null : (String) session.getAttribute("UserId");
	}

	/** The locale code of the session's user; the default locale's when the user has none. */
	public String getLocaleCode(HttpSession session) {
		YFCElement user = getCurrentUser(session);
		String code = user == null ? null : user.getAttribute("Localecode");
		return YFCCommon.isVoid(code) ? YFCLocale.getDefaultLocale().getLocaleCode() : code;
	}

	public YFCLocale getLocale(HttpSession session) {
		YFCLocale locale = YFCLocale.getYFCLocale(getLocaleCode(session));
		return locale == null ? YFCLocale.getDefaultLocale() : locale;
	}

	public void changeSessionLocale(HttpSession session, String localeCode, ServletContext ctx) {
		YFCElement user = getCurrentUser(session);
		if (user != null && !YFCCommon.isVoid(localeCode))
			user.setAttribute("Localecode", localeCode);
	}

	public void changeSessionTheme(HttpSession session, String theme, ServletContext ctx) {
		if (!YFCCommon.isVoid(theme))
			session.setAttribute(THEME_ATTRIBUTE, theme);
	}
}
