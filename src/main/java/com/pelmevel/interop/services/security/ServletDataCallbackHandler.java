/*
 * Answers JAAS callbacks for the login modules in this package from one servlet request and its
 * ServletRequestParams. Names, passwords, user tokens and the request itself are copied out of
 * those two objects, and text messages go to the log. A YFSContext is built on the first context
 * callback and kept in a field, so every context callback sent through the same handler gets the
 * same context. commit and close act on that context only once it exists.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

/**
 * Simple Callback Handler that lets you get to the Servlet Request.
 */
public class ServletDataCallbackHandler implements CallbackHandler {
	private static final YFCLogCategory cat = YFCLogCategory.instance(ServletDataCallbackHandler.class);

	private final HttpServletRequest request;

	/**
	 * Created lazily by getContext; null means no context callback has been answered yet, and
	 * commit and close then do nothing.
	 */
	private YFSContext ctx = null;
	/**
	 * Passed as both constructor arguments when the context is built in getContext.
	 */
	private final String name;
	private final ServletRequestParams params;

	ServletDataCallbackHandler(String name, HttpServletRequest req,
			ServletRequestParams params)
	{
		this.name = name;
		this.request = req;
		this.params = params;
	}

	
	/**
	 * Satisfies the callback by handling text output, name, password, user token,
	 * servlet data and context callbacks.  Unrecognized callbacks cause an exception.
	 */
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException
	{
		// Read once per handle call, so every NameCallback in the same batch gets the same user
		// id.
		String username = params.getUserId();

		for (Callback callback : callbacks)
		{
			if (callback instanceof TextOutputCallback)
			{
				TextOutputCallback toc = (TextOutputCallback) callback;
				// Each severity goes to the matching log level. Any other message type throws an
				// IOException, which ends the whole batch and leaves later callbacks in the array
				// unfilled.
				switch (toc.getMessageType())
				{
				case TextOutputCallback.INFORMATION:
					cat.info(toc.getMessage());
					break;
				case TextOutputCallback.WARNING:
					cat.warn("WARNING: " + toc.getMessage());
					break;
				case TextOutputCallback.ERROR:
					cat.error("ERROR: " + toc.getMessage());
					break;
				default:
					throw new IOException("Unsupported message type: "
							+ toc.getMessageType());
				}
			}
			else if (callback instanceof NameCallback) 
			{
				NameCallback nc = (NameCallback) callback;
				nc.setName(username);
			}
			else if (callback instanceof UserTokenCallback)
			{
				UserTokenCallback utc = (UserTokenCallback)callback;
				utc.setUserToken(params.getUserToken());
			}
			else if (callback instanceof PasswordCallback)
			{
				PasswordCallback pc = (PasswordCallback) callback;
				String password = params.getPassword();
				// A missing password stays null rather than becoming an empty array, so login
				// modules can see it as absent.
				pc.setPassword(password == null ? null : password.toCharArray());
			}
			else if (callback instanceof ServletDataCallback)
			{
				ServletDataCallback sdc = (ServletDataCallback)callback;
				sdc.setRequest(request);
				// Request and params are handed over together, so a module can read both the raw
				// request and the parsed login fields from one callback.
				sdc.setServletParams(params);
			}
			else if(callback instanceof YFSContextCallback)
			{
				YFSContextCallback ycc = (YFSContextCallback)callback;
				ycc.setContext(getContext());
			}
			else
			{
				// Stops processing at the first unknown callback type; callbacks earlier in the
				// array have already been filled.
				throw new UnsupportedCallbackException(callback,
						"Unrecognized Callback");
			}
		}
	}

	/**
	 * Builds the context on first use and caches it. Any failure is wrapped in the unchecked
	 * YFCException, so callers of handle see a runtime exception rather than an IOException.
	 */
	private YFSContext getContext() {
		if(ctx == null)
		{
			try {
				ctx = new YCPContext(name, name);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
		return ctx;
	}
	
	/**
	 * Commits only a context that was actually created; failures are rethrown wrapped in
	 * YFCException.
	 */
	public void commit()
	{
		if(ctx != null) {
			try {
				ctx.commit();
			} catch (Exception e) {
				throw new YFCException(e);
			} 
		}
	}
	
	public void close()
	{
		if(ctx != null) {
			ctx.close();
		}
	}
}
