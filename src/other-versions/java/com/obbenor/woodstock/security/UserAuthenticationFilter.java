package com.obbenor.woodstock.security;

import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.YFCFilterManager;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter checks if the user is authenticated.
 *
 */
public class UserAuthenticationFilter implements Filter {

	private FilterConfig filterConfig = null;
	// HashMap used to store a unique instance of filterMap per application id
	private static HashMap applicationURIPatternsContainerMap = new HashMap();

	public void init(FilterConfig config) throws ServletException {

		filterConfig = config;

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
	throws ServletException, IOException {

		// Defaults to enabled when userauthfilter.enabled is not set.
		if (!YFCConfigurator.getInstance().getBooleanProperty("userauthfilter.enabled", true)) {
			// This filter is disabled
			filterChain.doFilter(request, response);
			return;
		}
		
		if (request instanceof HttpServletRequest) {

			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			String requestURI = ((HttpServletRequest) request).getRequestURI();
			// The attribute is set below once a request has passed the check. A later pass through
			// this filter for the same request skips processRequest.
			if(request.getAttribute("UserAuthenticationFilterCheck") != "Y") {

				boolean byPassFlag = false;
				ServletContext context = filterConfig.getServletContext();
				httpRequest.getContextPath();
				String contextPath = httpRequest.getContextPath();
				// Bypass patterns are written relative to the application. For example,
				// "/app/login.jsp" under context "/app" is tested as "/login.jsp".
				String requestURIWithoutContext = requestURI.replaceFirst(contextPath, "");

				// Lookup bypass.uri filters
				byPassFlag = isURIPatternInContextParam(requestURIWithoutContext, "bypass.uri", context);

				// Check that user is authenticated
				if (!byPassFlag) {

					YFCFilterManager fm = YFCFilterManager.getInstance(context);

					// When processRequest returns false, the chain is not called and the request
					// ends here.
					if (!fm.processRequest(httpRequest, httpResponse))
						return;
					request.setAttribute("UserAuthenticationFilterCheck","Y");
					filterChain.doFilter(request, response);
				} else {
					filterChain.doFilter(request, response);
				}
			}
			else {

				filterChain.doFilter(request, response);
			}
		}
	}

	public void destroy() {

		filterConfig = null;
	}


	/**
	 * Finds a context-param whose key begins with the given key, and
	 * whose value matches the provided URI.
	 *
	 * @param uri The URI to check
	 * @param key The context-param key prefix
	 * @param servletContext The servlet context
	 * @return true if the URI is found in one of the context-params, false otherwise
	 */
	private boolean isURIPatternInContextParam(String uri, String key, ServletContext servletContext) {
		// Any param named with the key prefix matches when its value is a prefix of the URI. Names
		// starting with key.endswith or key.regex also match by suffix or by full regex. Since
		// those names start with the key too, their values are also tried as prefixes.
		HashMap uriFilterMap = getURIPatternsMap(key,servletContext);

		if(uriFilterMap==null)
			return false;
		Iterator iter = uriFilterMap.keySet().iterator();
		while(iter.hasNext()) {
			String name = (String)iter.next();
			String value = (String)uriFilterMap.get(name);
			if (name.startsWith(key) && uri.startsWith(value))
				return true;
			if (name.startsWith(key+".endswith") && uri.endsWith(value))
				return true;
			if (name.startsWith(key+".regex") && uri.matches(value))
				return true;
		}
		return false;
	}

	/*
	 * Retrieves the URI patterns map associated with the specified
	 * context-param key; if the map is not found, initializes it first.
	 */
	private HashMap getURIPatternsMap(String key, ServletContext servletContext) {
		// Patterns are read from the context params once per key and then served from the cache.
		// Later changes to the params are not seen.
		HashMap uriPatternsContainerMap = getURIPatternsContainerMap(servletContext);
		if(uriPatternsContainerMap.containsKey(key))
			return (HashMap) uriPatternsContainerMap.get(key);
		else {
			initURIPatternsMap(key,servletContext);
			return (HashMap) uriPatternsContainerMap.get(key);
		}
	}
	/*
	 * Retrieves the URI patterns container map specific to the filter for which the request came.
	 */
	private HashMap getURIPatternsContainerMap(ServletContext servletContext) {
		// The cache is keyed by console application id, so applications sharing this class keep
		// separate pattern maps.
		String applicationId = YFCContextParams.getInstance(servletContext).getConsoleApplicationId();
		HashMap uriFilterContainerMap = (HashMap)applicationURIPatternsContainerMap.get(applicationId);
		if(uriFilterContainerMap != null){
			return uriFilterContainerMap;
		}
		else {
			uriFilterContainerMap =  new HashMap();
			applicationURIPatternsContainerMap.put(applicationId, uriFilterContainerMap);
		}
		return uriFilterContainerMap;
	}

	/*
	 * Initializes a URI patterns collection based on the entries in the specified
	 * context-param key.
	 */
	private void initURIPatternsMap (String key, ServletContext servletContext) {
		// An empty map is still cached when no param matches the key, so the scan is not repeated
		// on every request.
		HashMap uriPatternsMap = new HashMap();
		Enumeration e = servletContext.getInitParameterNames();
		while(e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String uri = servletContext.getInitParameter(name);
			if(name.startsWith(key)) {
				uriPatternsMap.put(name, uri);
			}
		}
		HashMap uriPatternsContainerMap = getURIPatternsContainerMap(servletContext);
		uriPatternsContainerMap.put(key, uriPatternsMap);
	}

}
