package com.pelmevel.ycp.japi.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugs an external single sign-on layer into servlet request handling.
 */
public interface YCPSSOManager {
	/**
	 * This method should return the user id, authenticated by the SSO layer. If no user is authenticated
	 * return null.
	 * 
	 * @param request
	 * @param response
	 */
	public String getUserData(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
