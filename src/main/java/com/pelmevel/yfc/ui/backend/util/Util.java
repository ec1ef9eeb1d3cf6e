package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers of the console pages: the XML a page binds to (request attributes named by the root
 * element of a binding), localized strings, the permissions of the logged-in user (session
 * attribute CurrentUser), and the no-UI login token of a session (a random token that stands for
 * the session id, which the user activity records keep).
 */
public class Util {
	private static Util instance = new Util();

	private static final String NO_UI_LOGIN_TOKEN = "YFC_NO_UI_LOGIN_TOKEN";

	/** The session id of each no-UI login token; an entry goes once its session (which holds the token) is gone. */
	private static final Map<String, String> sessionIds = Collections.synchronizedMap(new WeakHashMap<String, String>());

	public static Util getInstance() {
		return instance;
	}

	/** A random token of the session, kept in it; the session id never leaves the server by it. */
	public String getNoUiLoginToken(HttpSession session) {
		synchronized (session) {
			String token = (String) session.getAttribute(NO_UI_LOGIN_TOKEN);
			if (token == null) {
				token = UUID.randomUUID().toString();
				session.setAttribute(NO_UI_LOGIN_TOKEN, token);
				sessionIds.put(token, session.getId());
			}
			return token;
		}
	}

	/** The id of the session of the token; a string that is no token of a session is taken as a session id. */
	public String getSessionIdFromNoUiLoginToken(String token) {
		if (token == null)
			return null;
		String id = sessionIds.get(token.trim());
		return id == null ? token.trim() : id;
	}

	/** The views of the list that belong to the view group of the view, in the order of the list. */
	public List selectViewsInGroup(List views, View view) {
		List selected = new ArrayList();
		for (Iterator i = views.iterator(); i.hasNext();) {
			View v = (View) i.next();
			if (YFCCommon.equals(v.getViewGroupID(), view.getViewGroupID()))
				selected.add(v);
		}
		return selected;
	}

	/** The XML kept on the request under the namespace (the root element name of a binding), null when none. */
	public YFCElement findXML(HttpServletRequest request, String namespace) {
		if (namespace == null)
			return null;
		Object o = request.getAttribute(namespace);
		if (o instanceof YFCDocument)
			return ((YFCDocument) o).getDocumentElement();
		return o instanceof YFCElement ? (YFCElement) o : null;
	}

	/** The value of the binding in the XML of its namespace, else the request parameter named by the binding. */
	public String resolveValue(HttpServletRequest request, XMLBinding binding) {
		YFCElement elem = findXML(request, binding.getNamespace());
		return elem == null ? request.getParameter(binding.toString()) : new XMLPeon(binding).getValue(elem);
	}

	public boolean isNumber(YFCLocale locale, String s) {
		try {
			YFCI18NUtils.getDeFormattedDouble(locale, s);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The string of the key in the locale of the logged-in user (the default locale when none). */
	public String getString(HttpServletRequest request, String key) {
		return YFCI18NUtils.getString(key, getLocale(request));
	}

	public boolean hasPermission(HttpServletRequest request, String resourceId) {
		Object user = request.getSession().getAttribute("CurrentUser");
		if (user == null)
			return false;
		Set perms = APIManager.getInstance().getPermissions(user, request);
		return perms != null && perms.contains(resourceId);
	}

	/** The error XML of the exception without its stack traces, for a page. */
	public YFCElement getSecureException(HttpServletRequest request, APIManager.XMLExceptionWrapper ex) {
		YFCElement xml = ex.getXML();
		if (xml == null)
			return null;
		YFCDocument doc = YFCDocument.getDocumentFor(xml.getString());
		removeStacks(doc.getDocumentElement());
		return doc.getDocumentElement();
	}

	private static void removeStacks(YFCElement elem) {
		for (YFCElement child : elem.getChildren()) {
			if ("Stack".equals(child.getNodeName()))
				elem.removeChild(child);
			else
				removeStacks(child);
		}
	}

	/**
	 * The configured input with the runtime input laid over it: runtime attributes win, children
	 * merge by name in order, runtime children beyond the configured ones are added.
	 */
	public static YFCElement mergeInput(YFCElement runtimeInput, YFCElement configuredInput) {
		if (runtimeInput == null)
			return configuredInput;
		if (configuredInput == null)
			return runtimeInput;
		YFCDocument doc = YFCDocument.getDocumentFor(configuredInput.getString());
		merge(doc.getDocumentElement(), runtimeInput);
		return doc.getDocumentElement();
	}

	private static void merge(YFCElement target, YFCElement source) {
		for (Iterator i = source.getAttributes().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			target.setAttribute((String) e.getKey(), (String) e.getValue());
		}
		java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
		for (Iterator i = source.getChildren().iterator(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			String name = child.getNodeName();
			int n = seen.containsKey(name) ? seen.get(name) : 0;
			seen.put(name, n + 1);
			YFCElement match = n < target.getChildren(name).getTotalCount() ? nth(target, name, n) : null;
			if (match == null)
				target.importNode(child);
			else
				merge(match, child);
		}
	}

	private static YFCElement nth(YFCElement parent, String name, int n) {
		Iterator i = parent.getChildren(name).iterator();
		for (int k = 0; k < n; k++)
			i.next();
		return (YFCElement) i.next();
	}

	private YFCLocale getLocale(HttpServletRequest request) {
		Object user = request.getSession().getAttribute("CurrentUser");
		String code = user instanceof YFCElement ? ((YFCElement) user).getAttribute("Localecode") : null;
		YFCLocale locale = YFCCommon.isVoid(code) ? null : YFCLocale.getYFCLocale(code);
		return locale == null ? YFCLocale.getDefaultLocale() : locale;
	}
}
