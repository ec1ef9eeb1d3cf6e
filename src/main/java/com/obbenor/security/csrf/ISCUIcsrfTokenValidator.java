package com.obbenor.security.csrf;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISCUIcsrfTokenValidator {

	/**
	 * Will be called 1 time for the application. 
	 * You will have 'console-csrf-request-validation-method' & bypassed uris available to cache here<br>
	 * @param ctx
	 */
	void init(ServletContext ctx);

	/**
	 * This method may be invoked for any reqeust. 
	 * @param req
	 * @return the result of the validation
	 */
	SCUIcsrfValidationResponse validate(HttpServletRequest req, HttpServletResponse res);

	/**
	 * This method will be called by Console on login.
	 * @param req
	 */
	void handleLogin(HttpServletRequest req, HttpServletResponse res);
}
