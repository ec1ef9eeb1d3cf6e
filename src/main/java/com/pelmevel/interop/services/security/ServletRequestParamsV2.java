/*
 * Supplies login fields from an existing YFSEnvironment and a fixed API name instead of from
 * request parameters. It never supplies a password and never marks a request as a flow.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.yfs.japi.YFSEnvironment;

public class ServletRequestParamsV2 implements ServletRequestParams
{
	private final YFSEnvironment env;
	private final String apiName;

	public ServletRequestParamsV2(YFSEnvironment env, String apiName) {
		this.env = env;
		this.apiName = apiName;
	}
	
	public String getApiName() {
		return apiName;
	}

	public String getPassword()
	{
		// Always null, so a PasswordCallback filled from these params gets no password.
		// UserPasswordLoginModule can then succeed only by reusing a matching session user.
		return null;
	}

	public String getUserId()
	{
		// A null environment gives a null id and token rather than an exception.
		return env == null ? null : env.getUserId();
	}

	public String getUserToken() {
		return env == null ? null : env.getTokenID();
	}

	public boolean isFlow() {
		return false;
	}
}
