/*
 * Builds a comma-separated list of jar names for a client to download. It reads one jar name per
 * line from a servlet resource, appends the module UI jars from ModuleManager, and ends with
 * yantrabundles.jar. When isHttpOnlyCookie is true, every entry gets a "?token=" query holding its
 * own newly created access token.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.ui.backend.security.YFCAccessTokenUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for applets to download jars.
 * 
 */
@SuppressWarnings("all")
public class YFCJarDownloadUtil
{
	  private static final YFCLogCategory cat = YFCLogCategory.instance(YFCJarDownloadUtil.class);
	  /**
	   * Read once when the class loads; when non-null it decides isHttpOnlyCookie for every
	   * request, and the cookie comparison is skipped.
	   */
	  private static final String sIsHttpOnlyCookie = YFCConfigurator.getInstance().getProperty("httpOnlyCookie");
	  
		/**
		 * Method to fetch all the jars to be downloaded
		 * 
		 * @param request
		 *            HttpServletRequest object
		 * @param context
		 *            ServletContext object
		 * @param jarListFile
		 *            Path to the jarlist file
		 */
		public static StringBuffer getJarsToDownload(HttpServletRequest request, ServletContext context, String jarListFile){
			InputStream is = null;
			BufferedReader reader = null;
			StringBuffer sbuf = new StringBuffer();
			// Decided once per call so the token step for the listed jars and for the bundles jar
			// always agree.
			boolean httpOnlyCookie = isHttpOnlyCookie(request);
			
			try {
				is = context.getResourceAsStream(jarListFile);
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sbuf.append(line);
					sbuf.append(',');
				}
	
				// Module jars follow the listed ones, each also followed by a comma.
				getModuleUIJarsToDownload(sbuf,request);

				if (httpOnlyCookie) {
					// Every entry ends with a comma here, and addTokenToJars keeps that, so
					// yantrabundles.jar can be appended directly as the last entry.
					sbuf = addTokenToJars(request, sbuf);
				}

				if (httpOnlyCookie) {
					sbuf.append("yantrabundles.jar?token=" + getToken(request));
				} else {
					sbuf.append("yantrabundles.jar");
				}
			} catch (Exception e) {
				cat.error("could not find " + jarListFile, e);
				// Any failure while reading or building gives an empty result rather than a
				// partial list.
				sbuf = new StringBuffer("");
			} finally {
				try {
					if (reader != null)
						reader.close();
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
			}
			
			return sbuf;
		}

		private static void getModuleUIJarsToDownload(StringBuffer sbuf,HttpServletRequest request) {
			Iterator<String> itr = ModuleManager.getInstance().getModuleUIJars().iterator();
			while(itr.hasNext()) {
				String s = itr.next();
				sbuf.append(s);
				sbuf.append(',');
			}
		}

		private static String getToken(HttpServletRequest request) {

			return YFCAccessTokenUtils.createAccessToken(request);

		}
		
		public static boolean isHttpOnlyCookie(HttpServletRequest request)
		{
			if (sIsHttpOnlyCookie != null)
				return Boolean.valueOf(sIsHttpOnlyCookie).booleanValue();
			Cookie[] cookies = request.getCookies();
			int size = cookies == null ? 0 : cookies.length;
			String noOfCookiesSentByClient = request.getParameter("cookiesize");
			// A missing or empty cookiesize parameter counts as true.
			if (YFCCommon.isStringVoid(noOfCookiesSentByClient)) {
				return true;
			}
			// A non-numeric value throws NumberFormatException to the caller. Example:
			// cookiesize=2 with 3 cookies received gives true; 2 received gives false.
			int cookiesize = Integer.parseInt(noOfCookiesSentByClient);
			if (size > cookiesize)
				return true;
			return false;
		}

		private static StringBuffer addTokenToJars(HttpServletRequest request, StringBuffer sbuf) {
			StringBuffer newSbuf = new StringBuffer();
			String jars = sbuf.toString();
			String[] jarsArray = jars.split(",");
			for (String jar : jarsArray) {
				// Calls getToken once per jar, so each entry gets its own token, and the last
				// entry also ends with a comma.
				newSbuf.append(jar + "?token=" + getToken(request) + ",");
			}
			return newSbuf;
		}

		public static StringBuffer addTokenToJarsIfRequired(HttpServletRequest request, StringBuffer sbuf) {
			boolean httpOnlyCookie = isHttpOnlyCookie(request);

			if (!httpOnlyCookie) {
				return sbuf;
			} else {
				StringBuffer newBuf = addTokenToJars(request, sbuf);

				// Drops the comma that addTokenToJars leaves after the last entry.
				newBuf.deleteCharAt(newBuf.length() - 1);// remove last comma

				return newBuf;
			}
		}
}
