/*
 * Reads the login fields, API name and flow flag straight from HTTP request parameters. Every
 * value goes through one helper that turns a missing parameter into an empty string, optionally
 * re-decodes it, and trims it.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import javax.servlet.http.HttpServletRequest;

public class ServletRequestParamsNVP implements ServletRequestParams
{
	private final HttpServletRequest req;
	
	public ServletRequestParamsNVP(HttpServletRequest req)
	{
		this.req = req;
	}
	
	public String getUserId()
	{
		return getParameter(req, "YFSEnvironment.userId");
	}

	public String getUserToken()
	{
		return getParameter("YFSEnvironment.userToken");
	}
	public String getPassword()
	{
		return getParameter("YFSEnvironment.password");
	}
	
	public String getApiName() {
		return getParameter(req, "InteropApiName");
	}

	public boolean isFlow() {
		// Only the exact text "Y" counts; "y", "true" or a missing parameter all give false.
		return "Y".equals(getParameter(req, "IsFlow"));
	}
	
	public String getParameter(String name)
	{
		return getParameter(req, name);
	}
	
	/**
	 * Never returns null: a missing parameter gives "", so callers' isVoid checks treat absent and
	 * blank alike. When yfs.request.encoding is set, the value is encoded with that charset and
	 * the bytes are read back as UTF-8. For example, text decoded as ISO-8859-1 from UTF-8 bytes
	 * is restored to the intended characters. A conversion failure yields "".
	 */
	private static String getParameter(HttpServletRequest req, String name)
	{
		String retVal = req.getParameter(name);
		if (retVal == null) {
			return "";
		}
		if (!YFCCommon.isVoid(YFSSystem.getProperty("yfs.request.encoding"))) {
			try
			{
				byte ba[] = retVal.getBytes(YFSSystem.getProperty("yfs.request.encoding"));
				retVal = new String( ba,"UTF-8");
			} catch (Exception e)
			{
				// if the conversion fails, just return "" rather than throw an exception.
				return "";
			}
		}
		
		// Trimming comes after re-decoding, so "  bob " becomes "bob".
		retVal = retVal.trim();
		return retVal;
	}
}
