/*
 * Builds the XML request document that RemoteAPI-based adapters consume and turns their XML reply
 * into JSON. A caller typically goes through executeRemoteAPICall, which normalizes the URL,
 * appends query parameters, and fills a "SimAPI" element with the method, the URL, the headers and
 * an optional body. invokeRemoteAPI runs that document through SIMRemoteAPI. It returns a
 * JSONObject with the keys responseString, httpStatuscode and responseHeaders.
 * getRemoteApplicationOAuthToken reuses the same request shape to pull an Authorization header out
 * of an OAuth call, and collectStats records call timings.
 */
package com.ibm.sterling.afc.services.utils;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.CallStageStatistics;
import com.ibm.sterling.afc.services.sim.SIMRemoteAPI;
import com.ibm.sterling.afc.services.sim.SIMRemoteApplicationOAuth;
import com.obbenor.baseutil.SCXmlUtil;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;

import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.http.client.utils.URIBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RESTUtils {
	private static YFCLogCategory cat = YFCLogCategory.instance(RESTUtils.class);

	/**
	 * An empty map adds no RequestHeaders element at all; otherwise each entry becomes one Header
	 * child carrying Name and Value attributes, in the map's iteration order.
	 */
	public static void addRequestHeadersToRemoteAPI(Element inputElem, Map<String, String> headers) {
		if(!headers.isEmpty()) { 
			Element reqHeaders=  SCXmlUtil.createChild(inputElem, "RequestHeaders");
			for (Map.Entry<String, String> entry : headers.entrySet()) { 
				String name = entry.getKey();
				String value = entry.getValue();    				
				cat.debug("***** header name is ****" + name);
				Element headerElem =  SCXmlUtil.createChild(reqHeaders, "Header");
				headerElem.setAttribute("Name", name);
				headerElem.setAttribute("Value", value);
			}
		}
	}
	
	

	/**
	 * Creates a fresh document whose root element holds the request; every later helper hangs its
	 * children on this root.
	 */
	public static Element getRemoteAPIInput(String httpMethod, String restAPIurl) {
		Element inputElem = SCXmlUtil.createDocument("SimAPI").getDocumentElement();
		inputElem.setAttribute("HTTPMethod", httpMethod);
		inputElem.setAttribute("URL", restAPIurl);
		return inputElem;
	}
	
	/**
	 * The body goes in as a single text node under Input, so XML special characters are escaped by
	 * the DOM rather than parsed as markup.
	 */
	public static void addRequestBodyToRemoteApiInput(String requestBody, Element inputElem) {
        Element input = SCXmlUtil.createChild(inputElem, "Input");
        input.appendChild(inputElem.getOwnerDocument().createTextNode(requestBody));
	}
	
	/**
	 * Reads Status from the child Output, the body from the first child node of the first Output
	 * element, and each Header under ResponseHeaders into a name-to-value JSON object.
	 */
	public static JSONObject invokeRemoteAPI(Element inputElem, boolean supressErrorLogging) throws JSONException {
		JSONObject responseObject = new JSONObject();
		RemoteAPI remoteAPI = new SIMRemoteAPI(supressErrorLogging);
		String responseString = null;
        Document outDoc = remoteAPI.invoke(null, inputElem.getOwnerDocument());
        NodeList list = outDoc.getElementsByTagName("Output");
        Element outputElem = SCXmlUtil.getChildElement(outDoc.getDocumentElement(), "Output");
        Element responseHeaders = SCXmlUtil.getChildElement(outDoc.getDocumentElement(), "ResponseHeaders");
        NodeList responseHeadersNL = responseHeaders.getElementsByTagName("Header");
        JSONObject headerObject = new JSONObject();
        for (int i = 0; i<responseHeadersNL.getLength(); i++) {
            Element headerElem =  (Element)responseHeadersNL.item(i);
            headerObject.put(SCXmlUtil.getAttribute(headerElem, "Name"), SCXmlUtil.getAttribute(headerElem, "Value"));
        }
		// The status comes from the Output element even when the body text is absent.
		int httpStatuscode = SCXmlUtil.getIntAttribute(outputElem, "Status");
        if (list != null && list.getLength() > 0) {
                NodeList subList = list.item(0).getChildNodes();

            // An Output element with no child nodes leaves responseString null, which is still put
            // into the result.
            if (subList != null && subList.getLength() > 0) {
                responseString = subList.item(0).getNodeValue();
            }
        }
        responseObject.put("responseString", responseString);
        responseObject.put("httpStatuscode", httpStatuscode);
        responseObject.put("responseHeaders", headerObject);
        return responseObject;
	}

	/**
	 * Shortcut that keeps error logging on.
	 */
	public static JSONObject executeRemoteAPICall (String url, Map<String, String> queryParams, Map<String, String> headers, String httpMethod, String body) throws Exception {
		return executeRemoteAPICall(url, queryParams, headers, httpMethod, body, false);
                        
	}
		
	
	
	public static JSONObject executeRemoteAPICall (String url, Map<String, String> queryParams, Map<String, String> headers, String httpMethod, String body, boolean supressErrorLogging) throws Exception {
		try {
			// A URL that already parses as a URI with a host is kept as given, so its
			// percent-encoded characters keep their meaning.
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				uri = null;
			}
			if (uri == null || uri.getHost() == null) {
			url = URLDecoder.decode(url, "UTF-8");
			URL tmpurl = new URL(url);
			uri = new URI(tmpurl.getProtocol(), tmpurl.getUserInfo(), IDN.toASCII(tmpurl.getHost()),
			tmpurl.getPort(), tmpurl.getPath(), tmpurl.getQuery(), tmpurl.getRef());
			}
			// toASCIIString percent-encodes any remaining non-ASCII characters so URIBuilder
			// receives a pure ASCII URL.
			url = uri.toASCIIString();
			URIBuilder builder = new URIBuilder(url);
			Set<String> queryParamsList = queryParams.keySet();
			// addParameter appends rather than replaces, so a name already in the URL's query
			// appears twice.
			for (String param: queryParamsList) {
				builder.addParameter(param, queryParams.get(param));
			}
			url = builder.build().toString();
			cat.debug("RESTUtils: URL: " + url);
			Element inputElem = getRemoteAPIInput(httpMethod, url); 
			addRequestHeadersToRemoteAPI(inputElem, headers);

			// The body is sent only for these exact upper-case methods; "post" or a GET with a
			// body sends no Input element.
			if (httpMethod.equals("POST") || httpMethod.equals("PUT") || httpMethod.equals("PATCH")) {
				addRequestBodyToRemoteApiInput(body, inputElem);
			}
			
			return invokeRemoteAPI(inputElem, supressErrorLogging);
		} catch (Exception e) { 
			throw e;
		}	
	}


	/*
	 * Returns the value of the "Authorization" header produced by the OAuth
	 * call, or null if there is none.
	 */
        public static String getRemoteApplicationOAuthToken (String url, Map<String, String> queryParams, Map<String, String> headers, String httpMethod, String body) throws Exception {
                // It is given empty Properties before invoke, so it runs with no configured
                // settings.
                SIMRemoteApplicationOAuth remoteApplicationOAuth = new SIMRemoteApplicationOAuth();
                Properties properties = new Properties();
                remoteApplicationOAuth.setProperties(properties);
                Element inputElem = getRemoteAPIInput(httpMethod, url);
                addRequestHeadersToRemoteAPI(inputElem, headers);
                Document outDoc = remoteApplicationOAuth.invoke(null, inputElem.getOwnerDocument());
                Element requestHeaders = SCXmlUtil.getChildElement(outDoc.getDocumentElement(), "RequestHeaders");
                NodeList requestHeadersNL = requestHeaders.getElementsByTagName("Header");
                String oAuthToken = null;
                // The loop does not stop at the first match, so if several Header elements are
                // named Authorization the last one's Value is returned.
                for(int i=0; i<requestHeadersNL.getLength(); i++) {
                        Element headerElem =  (Element)requestHeadersNL.item(i);
                        if(SCXmlUtil.getAttribute(headerElem, "Name").equals("Authorization")) {
                                oAuthToken = SCXmlUtil.getAttribute(headerElem, "Value");
                        }
                }
               return oAuthToken;
        }
        /**
         * Does nothing when no statistics context exists for the name and type. Otherwise it adds
         * the call's execution time to "Invocations" and, on failure, 1.0 to "Fail".
         */
        public static void collectStats(String name, String type, CallStageStatistics<URI> remoteInvocationStats) {
                YFCStatisticsContext oStatCtx = YFCStatisticsContextFactory.getTypedContext(name,type);
                if(null != oStatCtx) {
                            try
                            {
                                    oStatCtx.addToStatistic("Invocations", remoteInvocationStats.getExecutionTimeMilliSec());
                                    if(!remoteInvocationStats.isSuccess()) {
                                            oStatCtx.addToStatistic("Fail", 1.0);
                                    }
                            }
                                                              finally
                {
                    // Runs in finally so the collector is notified even if adding a statistic
                    // throws.
                    oStatCtx.notifyCollector();
                } 
                }
        }
	
	
	
}
