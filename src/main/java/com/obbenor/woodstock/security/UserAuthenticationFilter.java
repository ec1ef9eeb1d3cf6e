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
 * Runs the YFC filter manager on each HTTP request unless the feature is off, the request already
 * passed this check, or its path matches a bypass.uri context parameter.
 */
public class UserAuthenticationFilter extends com.obbenor.woodstock.security.FileNotFoundSuppressor implements Filter {

  public void init(FilterConfig filterConfig) throws ServletException {
    this.filterConfig = filterConfig;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) 
          throws ServletException, IOException {

    // The encoding must be set before any parameter is read, or it has no effect.
    request.setCharacterEncoding("UTF-8");

    // userauthfilter.enabled defaults to true. When it is false, every request passes straight
    // through.
    if (!YFCConfigurator.getInstance().getBooleanProperty("userauthfilter.enabled", true)) {
        filterChain.doFilter(request, response);
        return;
    }

    if (request instanceof HttpServletRequest) {
      HttpServletRequest httpRequest = (HttpServletRequest) request;
      HttpServletResponse httpResponse = (HttpServletResponse) response;
      String requestURI = httpRequest.getRequestURI();

      // The attribute marks a request that was already checked, so the same request re-entering
      // this filter, for example on a forward, is not checked twice.
      if (!"Y".equals(request.getAttribute("UserAuthenticationFilterCheck"))) {
        boolean byPassFlag = false;

        ServletContext context = this.filterConfig.getServletContext();
        
        httpRequest.getContextPath();
        String contextPath = httpRequest.getContextPath();
        // Patterns are matched against the path relative to the application. For example,
        // "/app/console/x" with context "/app" becomes "/console/x".
        String requestURIWithoutContext = requestURI.replaceFirst(contextPath, "");
        byPassFlag = isURIPatternInContextParam(requestURIWithoutContext, "bypass.uri", context);

        if (!byPassFlag){
        	YFCFilterManager fm = YFCFilterManager.getInstance(context);
        	// When processRequest returns false, the chain stops here and this filter writes
        	// nothing further.
        	if (!fm.processRequest(httpRequest, httpResponse))
        		return;
        	// The marker is set only after the check has passed.
        	request.setAttribute("UserAuthenticationFilterCheck", "Y");

        	doFileNotFoundSuppressedFilter(httpRequest, httpResponse, this.filterConfig, filterChain);
        } else {
          filterChain.doFilter(request, response);
        }
      } else {
        filterChain.doFilter(request, response);
      }
    }
  }
  public void destroy() {
    this.filterConfig = null;
  }
  
	/**
	 * Names other than the key + ".endswith" and key + ".regex" ones are tried as a path prefix. Names
	 * starting with key + ".endswith" are tried as a suffix, for example ".css" matches
	 * "/x/a.css". Names starting with key + ".regex" must match the whole path.
	 */
	private boolean isURIPatternInContextParam(String uri, String key,
			ServletContext servletContext) {
		HashMap uriFilterMap = getURIPatternsMap(key, servletContext);
		if (uriFilterMap == null)
			return false;

		for (Iterator iter = uriFilterMap.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			String value = (String) uriFilterMap.get(name);
			if (name.startsWith(key) && !name.startsWith(key + ".endswith")
					&& !name.startsWith(key + ".regex") && uri.startsWith(value)) {
				return true;
			} else if (name.startsWith(key + ".endswith")
					&& uri.endsWith(value)) {
				return true;
			} else if (name.startsWith(key + ".regex") && uri.matches(value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Patterns are read from context parameters once per application id and key, then served from
	 * the cache. Later parameter changes are not seen.
	 */
	private HashMap getURIPatternsMap(String key, ServletContext servletContext) {
		synchronized (applicationURIPatternsContainerMap) {
			HashMap uriPatternsContainerMap = getURIPatternsContainerMap(servletContext);
			if(uriPatternsContainerMap.containsKey(key)){
				return (HashMap) uriPatternsContainerMap.get(key);
			}
			initURIPatternsMap(key, servletContext);
			return (HashMap) uriPatternsContainerMap.get(key);
		}
	}
	
	/**
	 * The cache is keyed by console application id, so each application keeps its own patterns.
	 */
	private HashMap getURIPatternsContainerMap(ServletContext servletContext) {
		String applicationId = YFCContextParams.getInstance(servletContext).getConsoleApplicationId();
		HashMap uriFilterContainerMap = (HashMap) applicationURIPatternsContainerMap.get(applicationId);
		if (uriFilterContainerMap != null) {
			return uriFilterContainerMap;
		}
		uriFilterContainerMap = new HashMap();
		applicationURIPatternsContainerMap.put(applicationId, uriFilterContainerMap);
		return uriFilterContainerMap;
	}
	
	/**
	 * An empty map is stored when no parameter matches, so the scan is not repeated.
	 */
	private void initURIPatternsMap(String key, ServletContext servletContext) {
		HashMap uriPatternsMap = new HashMap();
		Enumeration e = servletContext.getInitParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String uri = servletContext.getInitParameter(name);
			if (name.startsWith(key)) {
				uriPatternsMap.put(name, uri);
			}
		}
		HashMap uriPatternsContainerMap = getURIPatternsContainerMap(servletContext);
		uriPatternsContainerMap.put(key, uriPatternsMap);
	}
  
  

  private FilterConfig filterConfig = null;
  private static HashMap applicationURIPatternsContainerMap = new HashMap();
}
