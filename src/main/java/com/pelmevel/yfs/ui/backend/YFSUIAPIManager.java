package com.pelmevel.yfs.ui.backend;

import com.pelmevel.interop.client.InteropUIEnvStub;
import com.pelmevel.interop.client.YIFClientFactoryImpl;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.common.YLoginFailedException;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.laf.YFCTheme;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The API manager of the web application, over the UI local API client. A login gives an
 * InteropUIEnvStub that holds one context; the APIs invoked with it run in that context, and
 * logout commits it (rolls it back once a call failed) and closes it. A login with validateUser
 * false is pre-authenticated: the environment ignores the user token.
 */
public class YFSUIAPIManager extends APIManager {

	private static final String PROG_ID = "YFSUIAPIManager";
	private static final String PERMISSIONS = "YFSUIAPIManager.Permissions.";

	private static YIFApi getApi() {
		try {
			return YIFClientFactory.getInstance().getApi(YIFClientFactoryImpl.UILOCAL);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	private static XMLExceptionWrapper wrap(Exception e) {
		if (e instanceof XMLExceptionWrapper)
			return (XMLExceptionWrapper) e;
		YFCDocument err;
		if (e instanceof YFSException)
			err = YFCDocument.getDocumentFor(((YFSException) e).getXMLErrorBuf());
		else if (e instanceof YFCException)
			err = ((YFCException) e).getXML();
		else
			err = new YFCException(e).getXML();
		return new XMLExceptionWrapper(err.getDocumentElement());
	}

	private Object createEnvironment(String userId, String token, boolean tokenIgnored) {
		YFCDocument envDoc = YFCDocument.createDocument("YFSEnvironment");
		envDoc.getDocumentElement().setAttribute("userId", userId);
		envDoc.getDocumentElement().setAttribute("progId", PROG_ID);
		if (!YFCCommon.isVoid(token))
			envDoc.getDocumentElement().setAttribute("userToken", token);
		try {
			InteropUIEnvStub env = (InteropUIEnvStub) getApi().createEnvironment(envDoc.getDocument());
			env.setUserTokenIgnored(tokenIgnored);
			return env;
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public Object login(HttpServletRequest request) {
		return login(request, null);
	}

	public Object login(HttpServletRequest request, YFCLocale loc) {
		return login(request, loc, true);
	}

	/**
	 * The user of the session (its token and pre-authentication carried over); without one, the
	 * UserId and Password parameters through the login API. A request with neither is refused.
	 */
	public Object login(HttpServletRequest request, YFCLocale loc, boolean validateUser) {
		HttpSession session = request.getSession(false);
		Object user = session == null ? null : session.getAttribute(YFSSessionUserInfo.CURRENT_USER);
		InteropUIEnvStub env;
		if (user instanceof YFCElement) {
			env = (InteropUIEnvStub) createEnvironment(((YFCElement) user).getAttribute("Loginid"),
					(String) session.getAttribute(YFSSessionUserInfo.USER_TOKEN),
					!validateUser || session.getAttribute(YFSSessionUserInfo.USER_TOKEN_IGNORED) != null);
		} else if (!YFCCommon.isVoid(request.getParameter("UserId")) && !YFCCommon.isVoid(request.getParameter("Password"))) {
			YFCElement login;
			try {
				login = YFSUILoginManager.doLogin(request.getParameter("UserId"), request.getParameter("Password"), request);
			} catch (Exception e) {
				throw wrap(e);
			}
			env = (InteropUIEnvStub) createEnvironment(login.getAttribute("LoginID"), login.getAttribute("UserToken"), !validateUser);
		} else {
			throw wrap(new YLoginFailedException("No logged-in user"));
		}
		if (loc != null)
			((YCPContext) env.getContext()).setYFCLocale(loc);
		return env;
	}

	public Object login(String userId, String password) {
		return login(userId, password, true);
	}

	/** The password is not checked here: YFSUILoginManager.doLogin checks it through the login API. */
	public Object login(String userId, String password, boolean validateUser) {
		return createEnvironment(userId, null, !validateUser);
	}

	public void logout(Object env, HttpServletRequest request) {
		if (env == null)
			return;
		try {
			getApi().releaseEnvironment((YFSEnvironment) env);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public YFCElement invokeAPI(Object loggedInUser, YFCElement apiElement, YFCElement inputElement,
			YFCElement templateElement) throws XMLExceptionWrapper {
		return invokeAPI(loggedInUser, apiElement, inputElement, templateElement, null, false, false);
	}

	public YFCElement invokeAPI(Object loggedInUser, YFCElement apiElement, YFCElement inputElement,
			YFCElement templateElement, HttpServletRequest request, boolean flushDBCache, boolean flushCache)
			throws XMLExceptionWrapper {
		return invokeAPI(loggedInUser, apiElement, inputElement, templateElement, request, flushDBCache, flushCache, null);
	}

	/**
	 * Runs the API that the &lt;API Name="..."/&gt; element names (apiOverrideName instead when given)
	 * with the input and the output template, in the context of the environment. (The callers pass
	 * the API element, the input and the template in this order.)
	 */
	public YFCElement invokeAPI(Object loggedInUser, YFCElement apiElement, YFCElement inputElement,
			YFCElement templateElement, HttpServletRequest request, boolean flushDBCache, boolean flushCache,
			String apiOverrideName) throws XMLExceptionWrapper {
		InteropUIEnvStub env = (InteropUIEnvStub) loggedInUser;
		String apiName = YFCCommon.isVoid(apiOverrideName) ? apiElement.getAttribute("Name") : apiOverrideName;
		YCPContext ctx = (YCPContext) env.getContext();
		ctx.setTokenID(env.getTokenID());
		ctx.setApplicationID(env.getApplicationID());
		if (templateElement != null)
			ctx.setApiTemplate(apiName, toDocument(templateElement));
		try {
			org.w3c.dom.Document out = getApi().invoke(ctx, apiName, inputElement == null ? null : toDocument(inputElement));
			return out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
		} catch (Exception e) {
			env.setRollbackOnly(true);
			throw wrap(e);
		} finally {
			ctx.clearApiTemplate(apiName);
		}
	}

	private static org.w3c.dom.Document toDocument(YFCElement elem) {
		return YFCDocument.getDocumentFor(elem.getString()).getDocument();
	}

	public SavedSearchHandler getSavedSearchHandler() {
		return SAVED_SEARCHES;
	}

	/**
	 * The saved searches of the logged-in user: the SavedSearch records (YFS_Saved_Search) of its
	 * Loginid, by SearchName, with the console entity searched as SearchContext; read and written
	 * through the entity APIs in the context of the environment.
	 */
	private static final SavedSearchHandler SAVED_SEARCHES = new SavedSearchHandler() {
		private YFCElement run(Object loggedInUser, String api, YFCElement input) {
			InteropUIEnvStub env = (InteropUIEnvStub) loggedInUser;
			try {
				YFCDocument out = YCPEntityApi.getInstance().invoke((YCPContext) env.getContext(), api,
						YFCDocument.getDocumentFor(input.getString()));
				return out == null ? null : out.getDocumentElement();
			} catch (Exception e) {
				env.setRollbackOnly(true);
				throw wrap(e);
			}
		}

		private YFCElement search(Object loggedInUser, String searchName, YFCElement values) {
			YFCElement in = YFCDocument.createDocument("SavedSearch").getDocumentElement();
			if (values != null)
				in.setAttributes(values.getAttributes());
			in.setAttribute("Loginid", getLoginId(loggedInUser));
			if (searchName != null)
				in.setAttribute("SearchName", searchName);
			return in;
		}

		public YFCElement getSavedSearchList(Object loggedInUser, String userLocaleStr) {
			return run(loggedInUser, "listSavedSearch", search(loggedInUser, null, null));
		}

		public YFCElement getSavedSearchDetail(Object loggedInUser, String searchName) {
			return run(loggedInUser, "listSavedSearch", search(loggedInUser, searchName, null)).getChildElement("SavedSearch");
		}

		public YFCElement createSavedSearch(Object loggedInUser, String searchType, String safeSearchName, YFCElement inputElement) {
			YFCElement in = search(loggedInUser, safeSearchName, inputElement);
			in.setAttribute("SearchContext", searchType);
			return run(loggedInUser, "createSavedSearch", in);
		}

		/** NewSearchName among the new values renames the search. */
		public YFCElement modifySavedSearch(Object loggedInUser, String originalName, YFCElement newSearchValues) {
			YFCElement in = search(loggedInUser, originalName, newSearchValues);
			in.setAttribute("SavedSearchKey", key(loggedInUser, originalName));
			return run(loggedInUser, "modifySavedSearch", in);
		}

		public YFCElement deleteSavedSearch(Object loggedInUser, String searchName) {
			YFCElement in = search(loggedInUser, searchName, null);
			in.setAttribute("SavedSearchKey", key(loggedInUser, searchName));
			return run(loggedInUser, "deleteSavedSearch", in);
		}

		private String key(Object loggedInUser, String searchName) {
			YFCElement found = getSavedSearchDetail(loggedInUser, searchName);
			if (found == null)
				throw wrap(new YFCException("YFC0002"));
			return found.getAttribute("SavedSearchKey");
		}
	};

	/** The theme XML at themeURL in the web application (else on the class path); the default theme when there is none. */
	public YFCTheme getThemeObj(HttpServletRequest request, String themeURL, String userLocaleCode) throws XMLExceptionWrapper {
		InputStream in = request == null ? null : request.getServletContext().getResourceAsStream(themeURL);
		if (in == null)
			in = YFSUIAPIManager.class.getResourceAsStream(themeURL.startsWith("/") ? themeURL : "/" + themeURL);
		if (in == null)
			return new YFCTheme();
		try {
			return new YFCTheme(YFCDocument.parse(in).getDocumentElement());
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** The permissions of the user, kept in the session once read. */
	public Set getPermissions(Object loggedInUser, HttpServletRequest request) throws XMLExceptionWrapper {
		HttpSession session = request == null ? null : request.getSession(false);
		String key = PERMISSIONS + getLoginId(loggedInUser);
		Set perms = session == null ? null : (Set) session.getAttribute(key);
		if (perms == null) {
			perms = getPermissionsForUser(loggedInUser, request);
			if (session != null)
				session.setAttribute(key, perms);
		}
		return perms;
	}

	/** The ids of the resources the user may use, by its own grants and its groups'. */
	public Set getPermissionsForUser(Object loggedInUser, HttpServletRequest request) throws XMLExceptionWrapper {
		String loginId = getLoginId(loggedInUser);
		Set perms = new HashSet();
		YCPContext ctx = null;
		try {
			ctx = new YCPContext(loginId, PROG_ID);
			YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, loginId);
			if (user != null) {
				for (Iterator i = YFS_ResourceDBHome.getInstance().listWithWhere(ctx, "", Integer.MAX_VALUE).iterator(); i.hasNext();) {
					YFS_Resource r = (YFS_Resource) i.next();
					if (user.hasPermission(r))
						perms.add(r.getResource_Id());
				}
			}
		} catch (Exception e) {
			throw wrap(e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return perms;
	}

	private static String getLoginId(Object loggedInUser) {
		if (loggedInUser instanceof YFSEnvironment)
			return ((YFSEnvironment) loggedInUser).getUserId();
		return ((YFCElement) loggedInUser).getAttribute("Loginid");
	}
}
