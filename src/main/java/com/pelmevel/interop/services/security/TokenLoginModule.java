/*
 * Authenticates a request that carries a user token. If the session already holds the same login
 * id and the same token, the request is accepted without further checks; otherwise the token is
 * validated against the user name through UserTokenHelper. requiresLogin is false only in the
 * session case, so the adapter's commit runs the platform token login only for newly validated
 * tokens.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.interop.services.security.util.UserTokenHelper;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Login Module to do Security Checks when a User Token is passed in.
 */
public class TokenLoginModule extends SimpleLoginModuleAdapter {
	
	@Override
	protected UserInfo doLogin() throws LoginException, Exception {
		String token = getUserToken();
		// An empty or missing token fails at once; the NVP params return "" for a missing
		// parameter.
		if(YFCCommon.isVoid(token))
		{
			throw new LoginException("No user token");
		}
		
		HttpServletRequest request = getServletRequest();
		if(request != null)
		{
			HttpSession session = request.getSession(false);
			if(session != null)
			{
				YFCElement elm = (YFCElement) session.getAttribute("CurrentUser");
				if(elm != null) {
					String sUserId = getUserName();
					String existingUserId = elm.getAttribute("Loginid");
					// Both checks must pass: the session login id is non-empty and equals the
					// callback user name, and the session "UserToken" attribute equals the token.
					if(!YFCCommon.isVoid(existingUserId) && YFCCommon.equals(sUserId, existingUserId))
					{
						if(YFCCommon.equals(token, session.getAttribute("UserToken")))
						{
							return new UserInfo(sUserId, token, false);
						}
					}
				}
			}
		}
		
		// Reached whenever the session shortcut does not apply, including when there is no request
		// or no session.
		YFSContext ctx = getContext();
		UserTokenHelper.validateToken(ctx, token, getUserName());
		return new UserInfo(getUserName(), token, true);
	}
}
