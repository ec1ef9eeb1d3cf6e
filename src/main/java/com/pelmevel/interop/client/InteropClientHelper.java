/*
 * Carries a cookie between HTTP exchanges: the cookie from a response is saved in an HttpState and
 * sent back as the Cookie header on later connections that share that state.
 */
package com.pelmevel.interop.client;

import com.pelmevel.interop.services.httpclient.HttpState;

import java.net.HttpURLConnection;

public class InteropClientHelper {
  public static void readCookiesFromResponse(HttpState state, HttpURLConnection conn) {
      // Stores the Set-Cookie header value, up to the first ';', in the state.
      String cookie = conn.getHeaderField("Set-Cookie");
      // A response without Set-Cookie leaves any previously stored cookie in place.
      if (cookie != null) {
          int index = cookie.indexOf(";");
          if (index >= 0) {
              cookie = cookie.substring(0,index);
          }
          state.setCookie(cookie);
      }
  }

  /**
   * With no stored cookie the request goes out without a Cookie header.
   */
  public static void addCookieRequestHeader(HttpState state, HttpURLConnection conn) {
      String cookie = state.getCookie();
      if (cookie != null) {
          conn.setRequestProperty("Cookie",cookie);
      }
  }
	
	
}
