/*
 * Authenticates with a user id and password, or reuses the user already logged into the session.
 * If the session's CurrentUser has a login id, and the request gives no password plus either no
 * user id or the same id, that session user is returned without a platform login. Otherwise a
 * password is required and YFSUILoginManager.doLogin checks the credentials. The UserToken from
 * its result goes into UserInfo, so commit then performs a token login.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserPasswordLoginModule extends SimpleLoginModuleAdapter{
	
	@Override
	protected UserInfo doLogin() throws LoginException, Exception {
		String sUserId = getUserName();
		char[] pass = getPassword();
		// A null password stays null, so the isVoid checks below treat it as missing.
		String sPassword = pass == null? null : new String(pass);
		
		HttpServletRequest req = getServletRequest();
		HttpSession s = req.getSession(false);
		if(s != null && s.getAttribute("CurrentUser") != null)
		{
			YFCElement elm = (YFCElement) s.getAttribute("CurrentUser");
			String existingUserId = elm.getAttribute("Loginid");
			if(!YFCCommon.isVoid(existingUserId))
			{
				// Example: the session user is "alice". A request with no user id or with "alice",
				// and no password, reuses the session. "alice" with a password, or "bob", falls
				// through to a full login.
				if((YFCCommon.isVoid(sUserId) || YFCCommon.equals(sUserId, existingUserId)))
				{
					//We've been here already
					if(YFCCommon.isVoid(sPassword))
					{
						return new UserInfo(existingUserId, null, false);
					}
				}
			}
		}
		else if(YFCCommon.isVoid(sUserId))
		{
			//At this point, session is gone, or this is a different user, so we need both user name and password
			throw new LoginException("No User id");
		}
		
		// Also reached when the session holds a different user or an empty login id.
		if(YFCCommon.isVoid(sPassword))
		{
			throw new LoginException("No password");
		}

		YFCElement elem = YFSUILoginManager.doLogin(sUserId, sPassword);
		String newToken = elem.getAttribute("UserToken");
		return new UserInfo(sUserId, newToken, true);
	}
}
