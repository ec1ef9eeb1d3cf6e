package com.pelmevel.interop.services.security;

/**
 * Supplies the login information and API name for a request.
 */
public interface ServletRequestParams {
	/**
	 * Absent values differ by implementation: the NVP version returns empty strings, the V2
	 * version returns null.
	 */
	String getApiName();
	boolean isFlow();
	String getUserId();
	String getUserToken();
	String getPassword();
}
