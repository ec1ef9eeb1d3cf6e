/*
 * Servlet filter that lets an HTTP request through when its session already holds a CurrentUser
 * element, or when its token request parameter is reported as Valid=Y by the access-token utility.
 * A valid token is invalidated through an API call before the request continues down the chain,
 * and every other HTTP request gets a 403. Non-HTTP requests pass through unchecked.
 */
package com.obbenor.woodstock.security;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.security.YFCAccessTokenUtils;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TokenValidationFilter implements Filter {

	@Override
	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		if(!(servletRequest instanceof HttpServletRequest)) {
			chain.doFilter(servletRequest, servletResponse);
			return;
		}
		boolean validToken = false;
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// getSession() creates a session when none exists, so the attribute lookup always has a
		// session to read.
		HttpSession session = request.getSession();
		YFCElement elem  = (YFCElement) session.getAttribute("CurrentUser");
		if(elem != null) { //User Already logged in. All is well.
			chain.doFilter(servletRequest, servletResponse);
			return;
		} else {
			String token = request.getParameter("token");
			if(!YFCCommon.isStringVoid(token)) {
				YFCElement el = YFCAccessTokenUtils.validateAccessToken(token, request);
				validToken =  "Y".equalsIgnoreCase(el.getAttribute("Valid"));
			}
			// A blank or missing token leaves validToken false and gets the same 403 as a rejected
			// one.
			if(!validToken) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "User not authorized");
				return;
			}
			invalidateAccessToken(token);
			chain.doFilter(servletRequest, servletResponse);
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}
	
	/**
	 * The API call runs under a fresh system login, and logout sits in finally so that the login
	 * is ended even when invokeAPI throws.
	 */
	private void invalidateAccessToken(String token) {
		YFCElement inEl = YFCDocument.createDocument("AccessToken").getDocumentElement();
		inEl.setAttribute("TokenValue", token);
		YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();
		apiElem.setAttribute("Name", "invalidateAccessToken");
		Object env = APIManager.getInstance().login("system", "system", true);
		try {
			APIManager.getInstance().invokeAPI(env, apiElem, inEl, null);
		} finally {
			APIManager.getInstance().logout(env, null);
		}
	}

}
