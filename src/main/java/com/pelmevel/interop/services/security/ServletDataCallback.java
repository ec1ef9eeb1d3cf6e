package com.pelmevel.interop.services.security;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

/**
 * Hands a login module the servlet request and the login params of that request;
 * ServletDataCallbackHandler fills it.
 */
public class ServletDataCallback implements Callback {
	private HttpServletRequest request;
	private ServletRequestParams servletParams;

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public ServletRequestParams getServletParams() {
		return servletParams;
	}

	public void setServletParams(ServletRequestParams servletParams) {
		this.servletParams = servletParams;
	}
}
