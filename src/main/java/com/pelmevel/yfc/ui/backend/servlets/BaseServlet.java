package com.pelmevel.yfc.ui.backend.servlets;

import com.obbenor.security.dv.web.SCUIRequestValidationException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APICall;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.LocalizedXMLPeon;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.ui.backend.util.View;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the console servlets: GET and POST both go to processRequest. In servlet 2.2 mode a
 * servlet runs inside another one (the console servlet) and leaves the page to it. login keeps
 * the API environment of the logged-in user on the request for the servlet's API calls, logout
 * releases it. The XML a page posts comes as parameters named by XML bindings
 * (name="xml:/User/@Loginid"); getRequestDOM gathers them under one root, an element per namespace.
 */
public abstract class BaseServlet extends HttpServlet {
	private static final YFCLogCategory cat = YFCLogCategory.instance(BaseServlet.class);

	/** Request attribute holding the API environment of the request. */
	public static final String ENVIRONMENT_ATTRIBUTE = "YFC_ENVIRONMENT";

	/** Records a list API returns when the page names no other maximum. */
	public static final String DEFAULT_MAX_RECORDS = "30";

	private boolean servlet2_2Mode = false;

	protected abstract void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	public void setServlet2_2Mode(boolean servlet2_2Mode) {
		this.servlet2_2Mode = servlet2_2Mode;
	}

	public boolean isServlet2_2Mode() {
		return servlet2_2Mode;
	}

	protected boolean hasPermission(HttpServletRequest request, String resourceId) {
		return Util.getInstance().hasPermission(request, resourceId);
	}

	/** Logs the API environment of the request's user in and keeps it on the request. */
	protected Object login(HttpServletRequest request) {
		Object env = APIManager.getInstance().login(request);
		request.setAttribute(ENVIRONMENT_ATTRIBUTE, env);
		return env;
	}

	protected void logout(HttpServletRequest request) {
		Object env = request.getAttribute(ENVIRONMENT_ATTRIBUTE);
		if (env != null) {
			request.removeAttribute(ENVIRONMENT_ATTRIBUTE);
			APIManager.getInstance().logout(env, request);
		}
	}

	protected Object getEnvironment(HttpServletRequest request) {
		return request.getAttribute(ENVIRONMENT_ATTRIBUTE);
	}

	/** Forwards to the page (includes it once the response is committed). */
	protected void callJSP(HttpServletRequest request, HttpServletResponse response, String url)
			throws ServletException, IOException {
		RequestDispatcher rd = getServletContext().getRequestDispatcher(url);
		if (rd == null)
			throw new ServletException("No page " + url);
		if (response.isCommitted())
			rd.include(request, response);
		else
			rd.forward(request, response);
	}

	/** The error of a refused request input, as the console shows errors. */
	protected YFCException convertValidationExceptionToYFCException(SCUIRequestValidationException rvex,
			HttpServletRequest request) {
		YFCException ex = new YFCException(rvex.getUserMessage());
		if (rvex.getInputName() != null)
			ex.setAttribute("InputName", rvex.getInputName());
		return ex;
	}

	/** The request attribute of that name when it is a string, else the request parameter. */
	protected String getAttribute(HttpServletRequest request, String name) {
		Object o = request.getAttribute(name);
		return o instanceof String ? (String) o : request.getParameter(name);
	}

	/** The entity of the request: the one the console servlet takes from the path, else the Entity parameter. */
	protected String getEntity(HttpServletRequest request, YFCElement root) {
		return getAttribute(request, "Entity");
	}

	/**
	 * The XML the request posts: each parameter named by an XML binding is set in the element of
	 * its namespace under the root (delocalized with the user's locale when localized is true).
	 */
	protected YFCElement getRequestDOM(HttpServletRequest request, boolean localized) {
		YFCElement root = YFCDocument.createDocument("YFCRequest").getDocumentElement();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!XMLBinding.isXMLBinding(name))
				continue;
			LocalizedXMLPeon peon = new LocalizedXMLPeon(name);
			String ns = peon.getBinding().getNamespace();
			if (ns == null)
				continue;
			YFCElement nsElem = root.getChildElement(ns, true);
			if (localized)
				peon.setValue(nsElem, request.getParameter(name), UIApplication.getInstance(
						YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession()));
			else
				peon.setValue(nsElem, request.getParameter(name));
		}
		return root;
	}

	/** The maximum records the page asks for (MaxRecords). */
	protected String getMaxRecords(HttpServletRequest request) {
		return getAttribute(request, "MaxRecords");
	}

	/** The default when no maximum is given. */
	protected String fixMaxRecords(String maxRecords) {
		return YFCCommon.isVoid(maxRecords) ? DEFAULT_MAX_RECORDS : maxRecords.trim();
	}

	protected void setMaxRecords(String maxRecords, YFCElement input) {
		input.setAttribute("MaximumRecords", maxRecords);
	}

	/** The views by priority (a stable sort: equal priorities keep their order). */
	protected List sort(List views) {
		List sorted = new ArrayList(views);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return Integer.compare(((View) a).getPriority(), ((View) b).getPriority());
			}
		});
		return sorted;
	}

	/** The first view of the view group, else the first view. */
	protected View getFirstViewFromGroup(List views, String viewGroupID) {
		for (Iterator i = views.iterator(); i.hasNext();) {
			View v = (View) i.next();
			if (!YFCCommon.isVoid(viewGroupID) && viewGroupID.equals(v.getViewGroupID()))
				return v;
		}
		return (View) views.get(0);
	}

	/**
	 * Runs the APIs of the view as the logged-in user. An API's input is its configured input, with
	 * the XML posted under its InputNode laid over it; its output goes on the request under its
	 * OutputNode (its name when none). An API marked IgnoreException leaves its output out on error.
	 */
	protected void callAdditionalAPIs(HttpServletRequest request, View view) {
		for (Iterator i = view.getAdditionalAPIList(); i.hasNext();) {
			APICall api = (APICall) i.next();
			YFCElement input = YFCCommon.isVoid(api.getInputNode()) ? api.getInput(request)
					: api.getMergedInput(request, Util.getInstance().findXML(request, api.getInputNode()));
			try {
				YFCElement out = APIManager.getInstance().invokeAPI(getEnvironment(request), api.getApiElement(), input,
						api.getTemplate(), request, false, false);
				if (out != null)
					request.setAttribute(YFCCommon.isVoid(api.getOutputNode()) ? api.getName() : api.getOutputNode(), out);
			} catch (APIManager.XMLExceptionWrapper ex) {
				if (!api.hasIgnoreException())
					throw ex;
			}
		}
	}

	/** Calls the saved search handler of the API manager; null when it has none. */
	protected YFCElement invokeSearchAPI(HttpServletRequest request, String apiName, String searchType,
			String searchName, String originalName, YFCElement input) {
		APIManager.SavedSearchHandler h = APIManager.getInstance().getSavedSearchHandler();
		if (h == null)
			return null;
		Object user = getEnvironment(request);
		if ("getSavedSearchList".equals(apiName))
			return h.getSavedSearchList(user, UIApplication.getInstance(YFCContextParams.getInstance(request)
					.getConsoleApplicationId()).getLocaleCode(request.getSession()));
		if ("getSavedSearchDetail".equals(apiName))
			return h.getSavedSearchDetail(user, searchName);
		if ("createSavedSearch".equals(apiName))
			return h.createSavedSearch(user, searchType, searchName, input);
		if ("modifySavedSearch".equals(apiName))
			return h.modifySavedSearch(user, originalName, input);
		if ("deleteSavedSearch".equals(apiName))
			return h.deleteSavedSearch(user, searchName);
		throw new YFCException("Unknown saved search API " + apiName);
	}

	protected void debug(String msg) {
		cat.debug(getClass().getName() + ": " + msg);
	}

	protected void debug(String type, String msg) {
		cat.debug(getClass().getName() + ": " + type + ": " + msg);
	}
}
