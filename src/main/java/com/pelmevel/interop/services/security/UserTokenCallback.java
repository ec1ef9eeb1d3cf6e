/*
 * Carries a user token from the callback handler to a login module; the token starts as null and
 * holds whatever the handler sets.
 */
package com.pelmevel.interop.services.security;

import javax.security.auth.callback.Callback;

public class UserTokenCallback implements Callback {
	private String userToken;
	public String getUserToken()
	{
		return userToken;
	}
	public void setUserToken(String arg)
	{
		userToken = arg;
	}
}
