/*
 * Sends HTTP requests with Apache HttpClient through static helpers, each building a new client
 * from JVM system properties and closing it afterwards. postHttpRequest posts a body and only logs
 * the outcome, performHttpGetRequest adds query parameters and returns the response body, and
 * doHttpUpdate sends POST, PATCH, PUT or DELETE and turns error responses into exceptions. The
 * header and query parameter maps are copied onto the request entry by entry, so a null map fails
 * at keySet.
 */
package com.ibm.sterling.afc.services.utils;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class RESTClient {
	private static YFCLogCategory cat = YFCLogCategory.instance(RESTClient.class);
	public static void postHttpRequest(String url,String body,Map<String,String> headers)
	throws IOException { 
	// useSystemProperties makes the client honour JVM settings such as the proxy and SSL system
	// properties.
	CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
	String responseString = null;
	try {
	ByteArrayEntity entity = new ByteArrayEntity (body.getBytes("UTF-8"));
	cat.debug("Posting to " + url);
	HttpPost post = new HttpPost(url);
	Set<String> headerList = headers.keySet();
	for(String header:headerList){ //Set headers, if sent from Callee 
	post.addHeader(header,headers.get(header));
	}
	post.setEntity(entity); HttpResponse response = client.execute(post);
	cat.debug("Response code: " + response.getStatusLine ().getStatusCode());
		try {
		//'EntityUtils.toString' gives possibility to get value fromResponse InputStream
			responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
			// The match covers the whole body regardless of status code, so a success payload
			// containing such text is also logged as an error.
			if(responseString.contains("rror") || responseString.contains("ERROR")) { // can be "Error" or  "error" or "ERROR"

				cat.error("Error message from server: " + responseString); }
			else {
				if(cat.isDebugEnabled())
				cat.debug("Response from server: " + responseString); }
		}
		catch(Throwable e) {
			cat.error("Unable to get response message from server or response was empty!");
			cat.error(e);
			client.close(); 
		}
		
	client.close(); 
	}
	catch(Throwable e) { 
	// Every failure, including a null body or a null header map, ends here and is only logged, so
	// the caller gets neither an exception nor a response.
	cat.error(e);
	client.close();
	} 
	}
	public static String performHttpGetRequest(String url, Map<String,String> queryParams, Map<String,String> headers) throws Exception
    { 
    CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
    String responseString = null;
    try {
    	  // URIBuilder encodes each added name and value when build produces the request URI.
    	  URIBuilder builder =  new URIBuilder(url);
    	  Set<String> queryParamsList = queryParams.keySet();
    	  for(String param:queryParamsList){ //Set Query Params, if sent from Callee
    		  builder.addParameter( param,queryParams.get(param));
          }
    	  cat.debug("RESTClient: URL: " + url);
		  HttpGet get = new HttpGet( builder.build() ); 
		//Add headers as sent from Callee.
	      Set<String> headerList = headers.keySet();
	      for(String header:headerList){ 
	    	  get.addHeader(header,headers.get(header));
		  }
      HttpResponse response = client.execute(get);
      // The status code is only logged, so the body is returned for any status, including 4xx and
      // 5xx.
      int responseCode = response.getStatusLine().getStatusCode();
      cat.debug("RESTClient: Response code: " + responseCode);
      try {
      //'EntityUtils.toString' gives possibility to get value fromResponse InputStream
    	  responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
    	  cat.debug("RESTClient: Response from server: " + responseString);
      }
      catch(Exception e) {
          cat.debug("RESTClient: Unable to get response message from server or response was empty!" + responseString);
          cat.error(e);
          client.close();
          // The exception is rethrown after logging, and the outer catch logs it a second time
          // before rethrowing it again.
          throw e;
      }
      client.close(); 
      return responseString;
    } catch(Exception e){
          cat.error(e);
          client.close();
          throw e;
    } 
    }
	
	public static String doHttpPost(String url,String body,Map<String,String> headers) throws Exception {
		// POST goes through the shared update path, so it gets the same error-text and status
		// checks.
		return doHttpUpdate(url,body,headers,"POST");

	}
	
	public static String doHttpUpdate(String url,String body,Map<String,String> headers,String method) throws Exception {
		// Try-with-resources closes the client on every exit, including the exceptions thrown
		// below.
		try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build()) {
			String responseString = null;
			ByteArrayEntity entity = new ByteArrayEntity (body.getBytes("UTF-8"));
			cat.debug("RESTClient: URL: " + url);
			cat.debug("RESTClient: Input: " + body);
			cat.debug("RESTClient: Method: " + method);
			Set<String> headerList = headers.keySet();
			HttpResponse response = null;
			// The method is matched case-sensitively. Any value other than the four uppercase
			// names leaves response null, so getStatusLine below throws a NullPointerException,
			// which is logged and rethrown.
			if("POST".equals(method)){
				HttpPost post = new HttpPost(url);
				for(String header:headerList){ //Set headers, if sent from Callee
					post.addHeader(header,headers.get(header));
				}
				post.setEntity(entity); 
				response = client.execute(post);
			}else if("PATCH".equals(method)){
				HttpPatch patch = new HttpPatch(url);
				for(String header:headerList){ //Set headers, if sent from Callee
					patch.addHeader(header,headers.get(header));
				}
				patch.setEntity(entity); 
				response = client.execute(patch);
			}else if("PUT".equals(method)){
				HttpPut put = new HttpPut(url);
				for(String header:headerList){ //Set headers, if sent from Callee
					put.addHeader(header,headers.get(header));
				}
				put.setEntity(entity); 
				response = client.execute(put);
			}else if("DELETE".equals(method)){
				HttpDelete delete = new HttpDelete(url);
				for(String header:headerList){ //Set headers, if sent from Callee
					delete.addHeader(header,headers.get(header));
				}
				// DELETE sends no body, so the entity built above is left unused.
				response = client.execute(delete); 
			}
			
			int responseCode = response.getStatusLine().getStatusCode();
			cat.debug("RESTClient: Response code: " + responseCode);
			try {
				//'EntityUtils.toString' gives possibility to get value fromResponse InputStream
				if(response != null)
					responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
			}catch(IOException |ParseException e) {
				cat.debug("RESTClient: Unable to get response message from server or response was empty!");
			}
			// Error text is checked before the status. A 404 whose body holds errorMessage becomes
			// a YFCException from throwYFCException. A 500 body saying only Error falls through to
			// the generic HTTPError=500 exception below. A 200 body with error text is returned.
			if(responseString!=null && (responseString.contains("rror") || responseString.contains("ERROR"))) {
				cat.debug("RESTClient: Error message from server: " + responseString);
				throwYFCException(responseCode,responseString);
			}
			else {
				cat.debug("RESTClient: Response from server: " + responseString);
			}
			// Any 4xx or 5xx status whose body has no errorMessage throws a plain Exception naming
			// the code.
			if(responseCode >= 400)
				throw new Exception("HTTPError="+responseCode);
			return responseString;
    	}catch(Throwable e) {
    		cat.error(e);
    		throw e;
    	}
		
	}
	/**
	 * Throws only for a status of 400 or more with errorMessage in the body; otherwise it returns
	 * and the caller continues.
	 */
	private static void throwYFCException(int responseCode, String responseString) {
	    cat.beginTimer("throwYFCException");
	    if(responseCode >= 400 && responseString.contains("errorMessage")){
	     JSONObject errorJson = new JSONObject();
	     try {
	      errorJson = new JSONObject(responseString);
	     } catch (JSONException e) {
	      // When the body is not valid JSON, errorJson stays the empty object created above, so no
	      // message is read from it.
	      cat.debug("Could not parse responseString to get errorMessage");
	          e.printStackTrace();
	     }
	     String errorMsg = errorJson.optString("errorMessage");
	     YFCException yfcEx = new YFCException("HTTPError:" + responseCode);
	     // A void message falls back to the status, e.g. HTTPError:500.
	     if (!YFCObject.isVoid(errorMsg)) {
	      yfcEx.setErrorDescription(errorMsg);
	     } else {
	      yfcEx.setErrorDescription("HTTPError:" + responseCode);
	     }
	     throw yfcEx;
	    }
	   
	   }
}
