package com.obbenor.woodstock.security;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the security filters: runs the rest of the chain and answers a resource that is not found
 * (a FileNotFoundException from the chain, e.g. a missing page) with 404, without handing the
 * exception and its path on to the container's error page.
 */
public class FileNotFoundSuppressor {

	protected void doFileNotFoundSuppressedFilter(ServletRequest request, ServletResponse response,
			FilterConfig filterConfig, FilterChain filterChain) throws IOException, ServletException {
		try {
			filterChain.doFilter(request, response);
		} catch (FileNotFoundException e) {
			notFound(response);
		} catch (ServletException e) {
			if (!(e.getRootCause() instanceof FileNotFoundException))
				throw e;
			notFound(response);
		}
	}

	private void notFound(ServletResponse response) throws IOException {
		if (response instanceof HttpServletResponse && !response.isCommitted())
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
	}
}
