package com.pelmevel.yfc.ui.backend.servlets;

import com.obbenor.security.dv.web.SCUIRequestValidationException;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the console servlets: GET and POST both go to processRequest. In servlet 2.2 mode a
 * servlet runs inside another one (the console servlet) and leaves the page to it. login keeps
 * the API environment of the logged-in user on the request for the servlet's API calls, logout
 * releases it.
 */
public abstract class BaseServlet extends HttpServlet {
	private static final YFCLogCategory cat = YFCLogCategory.instance(BaseServlet.class);

	/** Request attribute holding the API environment of the request. */
	public static final String ENVIRONMENT_ATTRIBUTE = "YFC_ENVIRONMENT";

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

	protected void debug(String msg) {
		cat.debug(getClass().getName() + ": " + msg);
	}

	protected void debug(String type, String msg) {
		cat.debug(getClass().getName() + ": " + type + ": " + msg);
	}
}
