package com.obbenor.security.csrf;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The csrf filter of the web application (see {@link SCUIcsrfHelper}): off unless the context parameter
 * console-csrf-request-validation-method is set. Then a request of a session is validated by the token validator
 * (sc-csrf-token-validator) and, when valid, goes on with redirects carrying the token
 * ({@link SCUIcsrfResponseWrapper}); an invalid one is forwarded to the validator's forward URL, else refused (403).
 */
public class SCUIcsrfFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
		SCUIcsrfHelper.init(config);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		if (!SCUIcsrfHelper.isSecurityEnabled(req)) {
			chain.doFilter(request, response);
			return;
		}
		SCUIcsrfValidationResponse valid = SCUIcsrfHelper.getTokenValidator(req).validate(req, res);
		if (valid.status) {
			chain.doFilter(req, new SCUIcsrfResponseWrapper(res, req));
		} else if (valid.forwardURL != null) {
			req.getRequestDispatcher(valid.forwardURL).forward(req, res);
		} else {
			res.sendError(HttpServletResponse.SC_FORBIDDEN,
					valid.securityException == null ? null : valid.securityException.getMessage());
		}
	}

	public void destroy() {
	}
}
