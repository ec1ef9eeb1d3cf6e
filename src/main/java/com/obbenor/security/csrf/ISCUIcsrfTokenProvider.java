package com.obbenor.security.csrf;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISCUIcsrfTokenProvider {

		/**
		 * Secure name is the token attribute name which will be added to the url as a parameter, e.g. ?&lt;returned token name&gt;=&lt;token value&gt;
		 * <br>The name returned by {@link SCUIcsrfTokenProvider} is <b>securetoken</b>
		 * <br><b>How to set this?</b>
		 * <br>The provider class is set in web.xml with the context parameter sc-csrf-token-provider.
		 * 
		 * @return the token parameter name
		 */
		public String getSecureTokenName(HttpServletRequest req, HttpServletResponse res);
		/**
		 * Used to generate a unique secure value test token.
		 * @return the token value
		 */
		public String genetareSecureTokenValue(HttpServletRequest req, HttpServletResponse res);
		/**
		 * Will be called 1 time for the application
		 * @param ctx
		 */
		public void init(ServletContext ctx);
}
