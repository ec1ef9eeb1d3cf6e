/*
 * Servlet that turns an entity request URL into a call on YCPEntityApi. handleMethod asks
 * getEntityMap for the URL parts; getEntityMap reads them from getEntityStr, which locates the
 * base URL that getBaseUrl builds from the context path. The operation and entity name form the
 * transaction name passed with the request context and input document to YCPEntityApi.invoke, and
 * any failure comes back as a logged YFCException tagged with the method.
 */
package com.pelmevel.util;

import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServletRequest;

/**
 * SingleThreadModel asks the servlet container to pass at most one request at a time through an
 * instance.
 */
public class YEntityServlet extends YFSServlet implements SingleThreadModel 
{

	private String getBaseUrl()
	{
        // Strips one leading '/' and appends "/entities": context path "/app" gives
        // "app/entities", and the root context "" gives "/entities".
        String contextPath = getRequest().getContextPath();
				
		if (contextPath.startsWith("/")) 
		{
            contextPath = contextPath.substring(1);
        }
	
	return (contextPath + "/entities");
	}

	private static com.pelmevel.yfc.log.YFCLogCategory cat =com.pelmevel.yfc.log.YFCLogCategory.instance(com.pelmevel.util.YEntityServlet.class);
	public YEntityServlet() {
		cat.beginTimer("YEntityServlet");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled) cat.verbose("YEntityServlet- No Parameters");
	
	}
	private String mygetSuffix(String value, String prefix)
	{
		cat.beginTimer("mygetSuffix");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled) cat.verbose("Parameters:" + value + 
				":" + 
				prefix);
		
		// Cuts prefix.length() characters without comparing them to prefix: ("abcdef", "xyz")
		// gives "def".
		return value.substring(prefix.length());
	}

	protected YFCDocument handleMethod(String inStr, YFCDocument inDoc)
	{
		cat.beginTimer("handleMethod");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled) cat.verbose("Parameters:" + inStr + 
				":" + 
				com.pelmevel.yfc.log.YFCLogUtil.toString(inDoc));
		
		
		try {
			Map inpMap = getEntityMap();
			// The operation comes first, so Operation "get" and EntityName "Order" form the
			// transaction "getOrder".
			String tranName = ((String) inpMap.get("Operation")) + ((String) inpMap.get("EntityName"));
			
			YCPEntityApi oApi = YCPEntityApi.getInstance();
			YFCDocument outDoc = oApi.invoke(getContext(), tranName, inDoc);
			return outDoc;
		} catch (YFCException ex) {
			ex.setAttribute("Method", inStr);
			cat.error(ex);
			throw (ex);
		} catch (Exception ex) {
			YFCException yex = new YFCException (ex);             
			yex.setAttribute("Method", inStr);
			cat.error(yex);
			throw (yex);						
		}
	}

	private Map getEntityMap()
	{
		cat.beginTimer("getEntityMap");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled) cat.verbose("getEntityMap- No Parameters");
		
		String entityStr           = getEntityStr();
		StringTokenizer strtk      = new StringTokenizer(entityStr, "/");
		
		// The substring from getEntityStr must have exactly four '/'-separated parts (three at the
		// root context, where Application is empty). For example,
		// "/app/entities/Order/get" gives Application "app", EntityName "Order" and Operation
		// "get"; any other count throws.
		int expected               = getRequest().getContextPath().length() == 0 ? 3 : 4;
		if(strtk.countTokens() != expected)
			throw new YFCException("Entity URL not correct");
			
		String app                 = expected == 4 ? strtk.nextToken() : ""; 
		strtk.nextToken(); // skip the version segment
		String entityName          = strtk.nextToken();
		String oprn                = strtk.nextToken();

		Map hMap = new HashMap();
		hMap.put("Application" , app);
		hMap.put("EntityName"  , entityName);
		hMap.put("Operation"   , oprn);

		return hMap;
	}

	private String getEntityStr()
	{
		cat.beginTimer("getEntityStr");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled) cat.verbose("getEntityStr- No Parameters");
		
		HttpServletRequest ohttp = getRequest(); 
		String reqURI   = ohttp.getRequestURI();

		// The first occurrence of the base URL anywhere in the URI is used, and the returned text
		// starts there: "/app/entities/Order/get" with base "app/entities" gives
		// "app/entities/Order/get".
		int index 	   = reqURI.indexOf(getBaseUrl());
		
		if(index == -1)
			throw new YFCException("Should not have reached here ["+reqURI+"]["+getBaseUrl()+"]");

		return reqURI.substring(index);
	}
}
