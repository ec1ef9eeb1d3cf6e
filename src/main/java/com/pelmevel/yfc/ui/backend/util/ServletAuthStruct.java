/*
 * Pairs a fixed servlet name with the caller's set of resource ids, stored and returned without a
 * copy, so changes to that set show here.
 */
package com.pelmevel.yfc.ui.backend.util;

import java.util.Set;

public class ServletAuthStruct
{
	private final String sServletName;
	private Set<String> oResourceIdSet;

	public ServletAuthStruct(String servletName, Set<String> resourceIdSet)
	{
		sServletName = servletName;
		oResourceIdSet = resourceIdSet;
	}
	
	public String getServletName()
	{
		return sServletName;
	}
	
	 /**
     * Returns the set of resource ids.
     */
	public Set getResourceIdSet()
	{
		return oResourceIdSet;
	}
}
