/*
 * Implements the JAAS LoginModule lifecycle so that subclasses only supply doLogin. initialize
 * stores the subject, handler and options. login runs doLogin and records success or failure.
 * commit then optionally runs doCommit and adds a principal. abort and logout remove that
 * principal, run doLogout and clear cached credentials. The user name, token, password and servlet
 * data are each fetched through the callback handler and kept in fields, so repeated getter calls
 * reuse them.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Simplifies writing JAAS Login Modules.
 */
public abstract class SimpleLoginModuleAdapter implements LoginModule {
	/**
	 * Result of doLogin. When requiresLogin is true, commit runs doCommit and logout runs
	 * doLogout; false means the session already carries this user, so both steps are skipped.
	 */
	public static final class UserInfo {
		final String userId;
		final String tokenId;
		final boolean requiresLogin;
		public UserInfo(String userId, String tokenId, boolean requiresCommit) {
			this.userId = userId;
			this.tokenId = tokenId;
			this.requiresLogin = requiresCommit;
		}
		@Override
		public String toString() {
			return userId + " (" + requiresLogin + ")";
		}
	}
	
	/**
	 * Uses the runtime class, so log entries name the concrete subclass.
	 */
	private final YFCLogCategory cat = YFCLogCategory.instance(getClass());

	/**
	 * Stays UNKNOWN until login ends; login's finally block forces FAILURE unless SUCCESS was
	 * reached.
	 */
	private static enum STATE { UNKNOWN, FAILURE, SUCCESS };
	private STATE state = STATE.UNKNOWN;
	private CallbackHandler callbackHandler;
	private Map<String, ?> options;
	@Override
	public boolean abort() throws LoginException {
		if(principal != null)
		{
			getSubject().getPrincipals().remove(principal);
			principal = null;
		}
		try {
			logout();
		} catch (LoginException e) {
			if(state == STATE.SUCCESS) {
				throw e;
			}
		}
		return state == STATE.SUCCESS;
	}
	@Override
	public final boolean commit() throws LoginException {
		if(state == STATE.SUCCESS)
		{
			if(userInfo != null)
			{
				try {
					if(userInfo.requiresLogin)
					{
						doCommit();
					}
				} catch (Exception e)
				{
					throw getException(e);
				}
				principal = new SCIAuthPrincipal(getType(), userInfo.userId);
				getSubject().getPrincipals().add(principal);
			}
			return true;
		}
		else
		{
			try {
				cleanup();
			} catch (Exception e)
			{
				cat.verbose("Exception during commit of failed operation", e);
			}
			return false; 
		}
	}

	protected CallbackHandler getCallbackHandler() { return callbackHandler; }
	protected Map<String, ?> getOptions() { return options; }
	/**
	 * Returns defVal when there are no options or the stored value is void; otherwise the value is
	 * cast to String.
	 */
	protected String getOption(String key, String defVal)
	{
		if(options == null) return defVal;
		Object ret = options.get(key);
		return (String)(YFCCommon.isVoid(ret)? defVal : ret);
	}
	/**
	 * The TypeName option names the principal type; if it is absent, the error is logged and null
	 * is returned, and commit uses that null.
	 */
	protected String getType()
	{
		String type = getOption("TypeName", null);
		if(type == null)
		{
			cat.error("Could not find TypeName");
		}
		return type;
	}
	
	private Principal principal = null;
	private Subject subject;

	protected Subject getSubject()
	{
		return this.subject;
	}
	
	private UserInfo userInfo = null;
	/**
	 * Examples: "Y" or "TRUE" give true, "no" gives false, and an absent key with defVal true
	 * becomes "true" and so gives true.
	 */
	protected boolean getOption(String key, boolean defVal)
	{
		String val = getOption(key, Boolean.toString(defVal));
		return "true".equalsIgnoreCase(val) || "y".equalsIgnoreCase(val);
	}
	
	private String name = null;
	/**
	 * Asks the handler once and caches the answer. A null answer is not cached, so the handler is
	 * asked again on the next call.
	 */
	protected String getUserName() throws IOException, UnsupportedCallbackException {
		if(name == null)
		{
			NameCallback callback = new NameCallback("UserName");
			callbackHandler.handle(new Callback[] { callback });
			name = callback.getName();
		}
		return name;
	}
	
	private String userToken = null;
	/**
	 * Caches like getUserName, so a null token is requested again on each call.
	 */
	protected String getUserToken() throws IOException, UnsupportedCallbackException {
		if(userToken == null)
		{
			UserTokenCallback callback = new UserTokenCallback();
			callbackHandler.handle(new Callback[] { callback });
			userToken = callback.getUserToken();
		}
		return userToken;
	}
	
	private PasswordCallback passwordCallback = null;
	/**
	 * Keeps the callback itself rather than the characters, so cleanup can call clearPassword on
	 * it.
	 */
	protected char[] getPassword() throws IOException, UnsupportedCallbackException
	{
		if(passwordCallback == null)
		{
			passwordCallback = new PasswordCallback("Password", false);
			callbackHandler.handle(new Callback[] { passwordCallback });
		}
		return passwordCallback.getPassword();
	}
	
	private ServletDataCallback servletDataCallback = null;
	
	/**
	 * Request attribute marking that the platform login already ran for this request, so another
	 * module committing on the same request skips it.
	 */
	private static final String LOGIN_FLAG = "com.stercomm.SimpleLoginModuleAdapter.auth";
	/**
	 * One ServletDataCallback serves both getServletParams and getServletRequest, so the handler
	 * is asked only once for both.
	 */
	private void ensureServletDataCallback() throws IOException, UnsupportedCallbackException
	{
		if(servletDataCallback == null)
		{
			servletDataCallback = new ServletDataCallback();
			callbackHandler.handle(new Callback[] { servletDataCallback });
		}
	}
	protected ServletRequestParams getServletParams() throws IOException, UnsupportedCallbackException {
		ensureServletDataCallback();
		return servletDataCallback.getServletParams();
	}
	
	protected HttpServletRequest getServletRequest() throws IOException, UnsupportedCallbackException {
		ensureServletDataCallback();
		return servletDataCallback.getRequest();
	}
	/**
	 * Not cached here: each call sends a new callback, and ServletDataCallbackHandler returns the
	 * context it built on the first one.
	 */
	protected YFSContext getContext() throws IOException, UnsupportedCallbackException {
		YFSContextCallback callback = new YFSContextCallback();
		callbackHandler.handle(new Callback[] { callback });
		return callback.getContext();
	}

	
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		// Resets state so a reused instance starts from UNKNOWN.
		this.state = STATE.UNKNOWN;
		this.callbackHandler = callbackHandler;
		this.options = options;
		this.subject = subject;
	}
	@Override
	public final boolean login() throws LoginException {
		cat.beginTimer("login");
		try {
			UserInfo info = doLogin();
			if(getOption("CreatePrincipal", true))
			{
				cat.debug("Login Success: " + info);
				userInfo = info;
			}
			else
			{
				cat.debug("Login Success, no principal created: " + info);
				userInfo = null;
			}
			state = STATE.SUCCESS;
			return true;
		}
		catch (LoginException e)
		{
			cat.debug("Login Error: " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			cat.debug("Login Error");
			throw getException(e);
		}
		finally
		{
			if(state != STATE.SUCCESS) state = STATE.FAILURE;
			cat.endTimer("login");
		}
	}
	
	/**
	 * The new exception carries only the message text; the original exception and its stack trace
	 * go to the verbose log.
	 */
	private final LoginException getException(Exception e)
	{
		cat.verbose("Wrapping Exception", e);
  		return new LoginException("Authentication failed: " + e.getMessage());
	}

	protected abstract UserInfo doLogin() throws LoginException, Exception;
	
	/**
	 * Prefers the token: a non-null tokenId triggers a token login, otherwise a non-null userId
	 * triggers a login with a null password. With neither, nothing happens and the flag is not
	 * set. The LOGIN_FLAG check stops a second module from repeating the login on the same
	 * request.
	 */
	protected void doCommit() throws Exception
	{
		if(userInfo == null) return;
		if(userInfo.requiresLogin)
		{
			HttpServletRequest req = getServletRequest();
			if(req.getAttribute(LOGIN_FLAG) == Boolean.TRUE) return;
			if (userInfo.tokenId != null) {				
				YFSUILoginManager.processTokenLogin(userInfo.userId, userInfo.tokenId, req);
				req.setAttribute(LOGIN_FLAG, Boolean.TRUE);
			}
			else if (userInfo.userId != null)
			{
				YFSUILoginManager.processLogin(userInfo.userId, null, req, false);
				req.setAttribute(LOGIN_FLAG, Boolean.TRUE);
			}
		}
	}
	/**
	 * Uses getSession(false), so no session is created just to invalidate it.
	 */
	protected void doLogout() throws Exception
	{
		if(userInfo == null) return;
		if(userInfo.requiresLogin)
		{
			HttpServletRequest request = getServletRequest();
			HttpSession session = request.getSession(false);
			if (session != null)	{
				session.invalidate();
			}
		}
	}
	@Override
	public final boolean logout() throws LoginException {
		if(principal != null)
		{
			getSubject().getPrincipals().remove(principal);
			principal = null;
		}
		try {
			if(userInfo != null)
			{
				if(userInfo.requiresLogin)
				{
					doLogout();
				}
			}
		} catch (Exception e) {
			throw getException(e);
		}
		cleanup();
		return true;
	}
	/**
	 * Wipes the password characters and drops the handler, options, token and name. Afterwards,
	 * getters that still need to ask the handler cannot work until initialize runs again.
	 */
	protected void cleanup()
	{
		if(passwordCallback != null) passwordCallback.clearPassword();
		passwordCallback = null;
		callbackHandler = null;
		options = null;
		userToken = null;
		name = null;
	}
}
