/*
 * Maps each POSTed request under the context's "entities" path to an entity API call. getEntityStr
 * cuts the request URI from the base path onward, and getEntityMap splits it into application,
 * entity name and operation. handleMethod joins the operation and the entity name into a
 * transaction name and invokes it through YCPEntityApi with the context the base servlet opened
 * for the call. Every failure leaves as a YFCException that carries the posted method name, and it
 * is logged first. The request and context come from fields that YFSServlet.service sets before
 * handleMethod runs, so these methods work only inside a call.
 */
package com.pelmevel.util;

import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServletRequest;

/**
 * YEntityServlet is the servlet which accepts URLs in the
 * following form:
 * <ol>
 * <li> POST /context/entities/entityname/operation
 * </ol>
 * and invokes the entity API named by the operation followed by the entity name.
 */
public class YEntityServlet extends YFSServlet implements SingleThreadModel {

	 /**
	  * The value returned by getServletDefaultRequestMethodSupported; the base servlet compares it
	  * with the request method ignoring case.
	  */
	 public final static String DEFAULT_REQUEST_METHOD_SUPPORTED_VAL_ENTITYSERVLET="POST";

	/**
	 * The leading slash is stripped so the result can be found inside the URI. For example,
	 * context "/app" gives "app/entities", found at index 1 of "/app/entities/Order/get". The root
	 * context "" gives "/entities".
	 */
	private String getBaseUrl() {
        String contextPath = getRequest().getContextPath();
        if (contextPath.startsWith("/")) {
            contextPath = contextPath.substring(1);
        }
        return contextPath + "/" + "entities";
    }    
    
    private static YFCLogCategory cat = YFCLogCategory.instance(YEntityServlet.class);

    public YEntityServlet() {
        cat.beginTimer("YEntityServlet");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("YEntityServlet- No Parameters");
        }
    }

    /**
     * Cuts by length alone and does not compare the start of str with prefix. For example,
     * ("app/x", "app/") gives "x".
     */
    private String mygetSuffix(String str, String prefix) {
        cat.beginTimer("mygetSuffix");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + str + ":" + prefix);
        }
        return str.substring(prefix.length());
    }

    /**
     * inStr is the YFC-MethodName header. It is only logged and attached to errors; the URL path
     * picks the API.
     */
    protected YFCDocument handleMethod(String inStr, YFCDocument inDoc ) {
        cat.beginTimer("handleMethod");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + inStr + ":" + YFCLogUtil.toString(inDoc) );
        }
        try {
            setCallingOrganizationCode(inDoc);
            Map inpMap = getEntityMap();
            // For example, the path "entities/Order/get" gives "get" + "Order" = "getOrder".
            String tranName = (String)inpMap.get("Operation") + (String)inpMap.get("EntityName");
            YCPEntityApi oApi = YCPEntityApi.getInstance();
            return oApi.invoke(getContext(),tranName,inDoc);

        } catch (YFCException ex) {
            // A YFCException is rethrown as the same object with the method name added. Any other
            // exception is wrapped first, so callers see only YFCException.
            ex.setAttribute("Method",inStr);
            cat.error(ex);
            throw ex;
        }catch (java.lang.Exception ex) {
            YFCException yex = new YFCException(ex);
            yex.setAttribute("Method",inStr);
            cat.error(yex);
            throw yex;
        }            
       
    }

    private Map getEntityMap() {
        cat.beginTimer("getEntityMap");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("getEntityMap- No Parameters");
        }
        
            String entityStr = getEntityStr();
            // Empty tokens are skipped, so the leading slash at the root context adds no part.
            StringTokenizer strtk = new StringTokenizer(entityStr,"/");
            // Three parts at the root context, where the application is empty.
            int expected = getRequest().getContextPath().length() == 0 ? 3 : 4;
            if ( strtk.countTokens() != expected ) {
                throw new YFCException("Entity URL not correct");
            }
            String app = expected == 4 ? strtk.nextToken() : "";
            // Skips the "entities" part.
            strtk.nextToken();
            String entityName = strtk.nextToken();
            String oprn = strtk.nextToken();
            Map hMap = new HashMap();
            hMap.put("Application",app);
            hMap.put("EntityName",entityName);
            hMap.put("Operation",oprn);
            
            return hMap;
        
    }

    private String getEntityStr() {
        cat.beginTimer("getEntityStr");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("getEntityStr- No Parameters");
        }
        HttpServletRequest ohttp = getRequest();
        String reqURI = ohttp.getRequestURI();
        // indexOf finds the first occurrence of the base path anywhere in the URI.
        int index = reqURI.indexOf(getBaseUrl());
        if (index == -1) {
            throw new YFCException("Should not have reached here [" + reqURI + "][" + getBaseUrl() + "]");
        }
        return reqURI.substring(index);
    }

    /**
     * service answers 405 to any request that does not use this method.
     */
    protected String getServletDefaultRequestMethodSupported() {
        return DEFAULT_REQUEST_METHOD_SUPPORTED_VAL_ENTITYSERVLET;
    }
    
}
