/*
 * Servlet filter that adds X-FRAME-OPTIONS and X-UA-Compatible headers to each response before
 * passing the request on through the inherited doFileNotFoundSuppressedFilter with the stored
 * config and chain. init reads optional overrides from the filter's init parameters, doFilter
 * writes the headers, and destroy drops the stored config.
 */
package com.obbenor.woodstock.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CrossFrameProtectionFilter extends com.obbenor.woodstock.security.FileNotFoundSuppressor
		implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// An absent parameter keeps the field's default, and a value of "skip" in any letter case
		// turns that header off in doFilter.
		if (filterConfig.getInitParameter("option") != null) {
			option = filterConfig.getInitParameter("option");
		}
		if (filterConfig.getInitParameter("compatibilityMode") != null) {
			compatibilityMode = filterConfig.getInitParameter("compatibilityMode");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		// The cast assumes an HTTP container, so a non-HTTP response would throw
		// ClassCastException here.
		HttpServletResponse res = (HttpServletResponse) response;

		if (!option.equalsIgnoreCase("skip")) {
			// addHeader is used only when the header is absent; otherwise setHeader replaces the
			// existing values, so the header ends up with a single value.
			if (!res.containsHeader("X-FRAME-OPTIONS")) {
				res.addHeader("X-FRAME-OPTIONS", option);
			} else {
				res.setHeader("X-FRAME-OPTIONS", option);
			}
		}

		if (!compatibilityMode.equalsIgnoreCase("skip")) {
			if (!res.containsHeader("X-UA-Compatible")) {
				res.addHeader("X-UA-Compatible", compatibilityMode);
			} else {
				res.setHeader("X-UA-Compatible", compatibilityMode);
			}
		}

		doFileNotFoundSuppressedFilter(request, response, filterConfig, filterChain);

	}

	@Override
	public void destroy() {
		filterConfig = null;
	}

	private FilterConfig filterConfig = null;

	private String option = "SAMEORIGIN";
	private String compatibilityMode = "IE=EmulateIE8";

	private boolean suppressIECompatibilityHeader = false;

}
