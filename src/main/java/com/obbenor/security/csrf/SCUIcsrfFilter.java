package com.obbenor.security.csrf;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * The csrf filter of the web application (see {@link SCUIcsrfHelper}): off unless the context parameter
 * console-csrf-request-validation-method is set. Then a request of a session is validated by the token validator
 * (sc-csrf-token-validator), which takes the token from the parameter, else the header, of the token's name; a
 * valid one goes on with redirects carrying the token ({@link SCUIcsrfResponseWrapper}) and the response headers
 * sc_csrf_token_name and sc_csrf_token_value (which the desktop clients send back); an invalid one is forwarded to the
 * validator's forward URL, else refused (403).
 */
public class SCUIcsrfFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
		SCUIcsrfHelper.init(config);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse) response;
		if (!SCUIcsrfHelper.isSecurityEnabled((HttpServletRequest) request)) {
			chain.doFilter(request, response);
			return;
		}
		// The desktop clients (YFCUIUtils.post) send the token as a header of the token's name.
		HttpServletRequest req = new HttpServletRequestWrapper((HttpServletRequest) request) {
			public String getParameter(String name) {
				String value = super.getParameter(name);
				return value == null && name.equals(SCUIcsrfHelper.getToken(this, SCUIcsrfHelper.TOKEN_NAME)) ? getHeader(name) : value;
			}
		};
		SCUIcsrfValidationResponse valid = SCUIcsrfHelper.getTokenValidator(req).validate(req, res);
		if (valid.status) {
			if (SCUIcsrfHelper.getToken(req, SCUIcsrfHelper.TOKEN_NAME) != null) {
				res.setHeader(SCUIcsrfHelper.TOKEN_NAME, SCUIcsrfHelper.getToken(req, SCUIcsrfHelper.TOKEN_NAME));
				res.setHeader(SCUIcsrfHelper.TOKEN_VALUE, SCUIcsrfHelper.getToken(req, SCUIcsrfHelper.TOKEN_VALUE));
			}
			chain.doFilter(request, new SCUIcsrfResponseWrapper(res, req));
		} else if (valid.forwardURL != null) {
			request.getRequestDispatcher(valid.forwardURL).forward(request, res);
		} else {
			res.sendError(HttpServletResponse.SC_FORBIDDEN,
					valid.securityException == null ? null : valid.securityException.getMessage());
		}
	}

	public void destroy() {
	}
}
