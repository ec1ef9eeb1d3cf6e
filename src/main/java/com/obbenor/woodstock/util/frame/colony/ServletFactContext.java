package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * A servlet request as the extensions of the extension point SERVLET_FACT_CONTEXT see it, so that
 * they can add the facts of the request (such as its colony) to the context before the servlet
 * works with it.
 */
public class ServletFactContext {

	public static final String EP_NAME = "SERVLET_FACT_CONTEXT";

	private final HttpServlet servlet;
	private final HttpServletRequest request;

	public ServletFactContext(HttpServlet servlet, HttpServletRequest request) {
		this.servlet = servlet;
		this.request = request;
	}

	public HttpServlet getServlet() {
		return servlet;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public static void invokeEP(YFSContext ctx, HttpServlet servlet, HttpServletRequest request) {
		YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_NAME, new ServletFactContext(servlet, request));
	}
}
