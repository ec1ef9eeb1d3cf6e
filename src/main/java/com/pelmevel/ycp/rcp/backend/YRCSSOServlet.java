/*
 * Adds single sign-on to YRCServlet through a pluggable YCPSSOManager, whose class is named by the
 * rcpssomanager init parameter and created once in init. login asks the manager for the current
 * user id. If there is no pending relogin user, or the id matches it, login runs the standard
 * login and records the id in the session. checkLogin accepts a request only when the manager's
 * user equals the session's user and the superclass session check passes, logging in again when
 * only the session is stale. Without a manager, login returns false, and checkLogin fails and
 * invalidates the session.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.ycp.japi.util.YCPSSOManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class YRCSSOServlet extends YRCServlet
{

	private static final long serialVersionUID = 194212417217L;
	private static final String PARAM_INIT_RCPSSOMANAGER = "rcpssomanager";
	
	private YCPSSOManager ssoManager;
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YRCSSOServlet.class);

	@Override
	public void init(ServletConfig config) throws ServletException {
		
		super.init(config);
		
		String rcpSSOManagerClassName = config.getInitParameter(PARAM_INIT_RCPSSOMANAGER);
		
		// The named class needs a public no-argument constructor. Any failure is logged and leaves
		// ssoManager null, which makes login return false and checkLogin reject every request.
		if (!YFCCommon.isVoid(rcpSSOManagerClassName)) 
		{
			if (cat.isDebugEnabled()) {
				cat.debug("YRCSSOServlet.init() loading '" + rcpSSOManagerClassName	+ "' as YCPSSOmanager impl");
			}
			try
			{
				ssoManager = (YCPSSOManager) Class.forName(rcpSSOManagerClassName).newInstance();
			}
			catch (Exception e)
			{
				cat.error("Error occurred while initializing rcpssomanager.", e);
			}
		} 
		else 
		{
			cat.error(PARAM_INIT_RCPSSOMANAGER, new Exception("No " + PARAM_INIT_RCPSSOMANAGER + " passed as servlet init parameter"));
		}
	
	}

	@Override
	protected boolean login(HttpServletRequest req, HttpServletResponse res) 
	{
		
		if (ssoManager != null)
		{
			// A user id left from an earlier session marks a relogin, and the SSO user must then
			// be the same id, otherwise login returns false.
			String existingUserId = YRCBackendUtil.getAttribute(req, "yrc-relogin-userid");
			String userId = null;
		    try
			{
				userId = ssoManager.getUserData(req, res);
			} catch (Exception e)
			{
				cat.error(e);
			}
		    
		    // A null or empty id from the manager, including one lost to a logged exception, sets
		    // the InvalidLogin message key on the request.
		    if (YFCCommon.isVoid(userId))
		    {
		    	if (cat.isDebugEnabled())
		        	cat.debug("YRCSSOServlet.login(): " + "InvalidLogin");
		    	
		    	req.setAttribute("yrcLoginErrorMessageKey", "InvalidLogin");
		    }
		    else if ( (existingUserId == null) || (existingUserId.equals(userId)) )
		    {
		    	if (cat.isDebugEnabled())
					cat.debug("YRCSSOServlet.login(): " +  (existingUserId != null ? "calling process login ..." : " relogin in progess ...") + "");
				
				try
				{
					// The session attribute is written only after processLogin succeeds, and
					// getUserId reads it back.
					YFSUILoginManager.processLogin(userId, null, req, false);
					//Store the userId in the session after a successful processLogin()
			    	req.getSession().setAttribute("com.pelmevel.rcp.yrc-user", userId);
					return true;
				} catch (Exception e)
				{
					cat.error(e);
				}
		    }
			
			if (cat.isDebugEnabled())
				cat.debug("Could not login using RCPSSOManager . Falling back to default implementation.");
			
			// A failed SSO login also returns false here.
			return false;
		}
		
		if (cat.isDebugEnabled())
			cat.debug("RCPSSOManager not found. Falling back to default implementation.");
		
		return false;
		
	}

	@Override
	protected boolean checkLogin(HttpServletRequest req, HttpServletResponse res)
	{
		
		// The superclass check runs on every request, even without a manager.
		boolean isValidSession = super.checkLogin(req, res);
		boolean isValidLogin = false;
		
		if (ssoManager != null)
		{
			//Get userId from session
			String previousUserId = YRCBackendUtil.getCurrentUser(req);
			String currentUserId = null;
			//Get userData from RCPSSOManager to identify trusted logged in users
			try
			{
				currentUserId = ssoManager.getUserData(req, res);
			} 
			catch (Exception e)
			{
				cat.error(e);
			}
			
			// A null SSO user, or one differing from the session's user, leaves isValidLogin
			// false, and the session is invalidated below.
			if (currentUserId != null && currentUserId.equals(previousUserId))
			{
				if (isValidSession)
					isValidLogin = true;
				else
				{
					if (cat.isDebugEnabled())
						cat.debug("YRCSSOServlet.checkLogin(): invalid session, relogin in progress");
				
					try
					{
						YFSUILoginManager.processLogin(currentUserId, null, req, false);
						//Store the userId in the session after a successful processLogin()
				    	req.getSession().setAttribute("com.pelmevel.rcp.yrc-user", currentUserId);
						isValidLogin = true;
					} 
					catch (Exception e)
					{
						cat.error(e);
					}
				}	
			}
		}
		else
		{
			cat.error("RCPSSOManager not found. Cannot perfrom login check.");
		}
		
		if (!isValidLogin)
		{
			if (cat.isDebugEnabled())
				cat.debug("YRCSSOServlet.checkLogin(): invalid login, session.invalidate() called");
			// getSession(false) avoids creating a session just to invalidate it.
			HttpSession s = req.getSession(false);
			if (s != null)
				s.invalidate();
		}
		
		return isValidLogin;
	}

	@Override
	protected String getUserId(HttpServletRequest req) {
	    // getSession() creates an empty session when none exists, and the result is then null.
	    return (String) req.getSession().getAttribute("com.pelmevel.rcp.yrc-user");
	}

}
