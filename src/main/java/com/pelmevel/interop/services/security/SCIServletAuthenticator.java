package com.pelmevel.interop.services.security;

import com.pelmevel.yfc.log.YFCLogCategory;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

/**
 * Authenticates a servlet request through the JAAS login configuration of the given name
 * (e.g. "interopservlet"): the login modules get the request, its login params and a context
 * through a ServletDataCallbackHandler. Security for a name is enabled when the JAAS
 * configuration has an entry of that name.
 */
public class SCIServletAuthenticator {
	private static final YFCLogCategory cat = YFCLogCategory.instance(SCIServletAuthenticator.class);

	/** Request attribute holding the subject of the last successful login on the request. */
	public static final String SUBJECT_ATTRIBUTE = SCIServletAuthenticator.class.getName() + ".subject";

	private static final SCIServletAuthenticator instance = new SCIServletAuthenticator();

	public static SCIServletAuthenticator getInstance() {
		return instance;
	}

	protected SCIServletAuthenticator() {
	}

	public boolean isEnabled(String name) {
		try {
			AppConfigurationEntry[] entries = Configuration.getConfiguration().getAppConfigurationEntry(name);
			return entries != null && entries.length > 0;
		} catch (SecurityException e) {
			cat.verbose("No login configuration", e);
			return false;
		}
	}

	/**
	 * True when the login modules of the configuration accept the request; false when they refuse
	 * it. A configuration that cannot be used throws LoginSystemException.
	 */
	public boolean authenticate(String name, HttpServletRequest req, ServletRequestParams params)
			throws LoginSystemException {
		ServletDataCallbackHandler handler = new ServletDataCallbackHandler(name, req, params);
		try {
			Subject subject = new Subject();
			LoginContext lc;
			try {
				lc = new LoginContext(name, subject, handler);
			} catch (LoginException e) {
				throw new LoginSystemException("No login configuration for " + name, e);
			} catch (SecurityException e) {
				throw new LoginSystemException("No login configuration for " + name, e);
			}
			try {
				lc.login();
			} catch (LoginException e) {
				cat.debug("Login refused for " + name + ": " + e.getMessage());
				return false;
			}
			handler.commit();
			req.setAttribute(SUBJECT_ATTRIBUTE, subject);
			return true;
		} finally {
			handler.close();
		}
	}
}
