/*
 * Sends a form-encoded HTTP POST to a URL built from a string and returns the whole response body
 * as one string. The request body is written and closed before the response is read, and the
 * response is read in 500-character chunks.
 */
package com.pelmevel.yfc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class YFCHttpConnector {
	
	/**
	 * The post method for the incoming Map
	 */
	public static String post(String aUrl, Map params) throws 
     IOException,
     MalformedURLException, 
     ProtocolException {
    URL urlYFSAPI = new URL(aUrl);
    HttpURLConnection connection = 
      (HttpURLConnection)urlYFSAPI.openConnection();
    
    connection.setDoOutput(true); // Let the RTS know that we want to do output.
    connection.setDoInput(true);  // Let the RTS know that we want to do input.
    connection.setRequestMethod("POST");  // Use a post method.
    Writer out = 
        new OutputStreamWriter(connection.getOutputStream());
    // Every key and value is cast to String, URL-encoded with the one-argument URLEncoder.encode
    // and written as name=value followed by '&'. For example, {a="x y"} becomes "a=x+y&", so the
    // body always ends with '&' unless the map is empty.
    Iterator i = params.keySet().iterator();
    while(i.hasNext()) {
    	String name = (String) i.next();
    	String value = (String)params.get(name);
      name = URLEncoder.encode(name);
      value = URLEncoder.encode(value);
      out.write(name);
      out.write('=');
      out.write(value);
      out.write('&');
    }
    // Closing the writer finishes the request body before getInputStream is called for the
    // response.
    out.close();

    BufferedReader in = new BufferedReader(
              new InputStreamReader(connection.getInputStream()));
    StringWriter sout = new StringWriter(500);
    char[] cbuf = new char[500];
    int cread = 0;
    try {
      // read returns the number of characters it filled, or -1 at end of stream, so only cread
      // characters of each chunk are copied.
      while((cread =in.read(cbuf)) != -1) {
          sout.write(cbuf, 0, cread);
      }
    } finally {
      in.close();
    }
    sout.close();
    return sout.toString();
	}	
	
}
