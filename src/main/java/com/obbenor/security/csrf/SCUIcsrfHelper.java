package com.obbenor.security.csrf;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <b>Notes on csrf validation</b>
 * <p>
 * Behaviour:<br>
 * If console-csrf-request-validation-method is not defined in web.xml the
 * security is not enabled & all subsequent calls are ignored<br>
 * <br>
 * If console-csrf-request-validation-method method is valid, all GET or POST
 * (set by console-csrf-request-validation-method) requests are validated
 * against the token stored in the session. If include uris are configured,
 * only uris matching them are validated. Uris matching the bypass uris are
 * never rejected.
 * <p>
 * <b>URI control using web.xml</b><br>
 * Example given below.<br>
 * 
 * <pre>
 *  &lt;context-param&gt;
 *  		&lt;param-name&gt;sc.csrf.include.uri-1&lt;/param-name&gt;
 *  		&lt;param-value&gt;/common/jsp/newui/include/newui_trans_banner.jsp&lt;/param-value&gt;
 *  &lt;/context-param&gt;
 *  &lt;context-param&gt;
 *  		&lt;param-name&gt;sc.csrf.include.uri.equals&lt;/param-name&gt;
 *  		&lt;param-value&gt;/common/jsp/newui_dashboard.jsp&lt;/param-value&gt;
 *  &lt;/context-param&gt;
 * 		&lt;context-param&gt;
 * 				&lt;param-name&gt;sc.csrf.include.uri.starts&lt;/param-name&gt;
 * 				&lt;param-value&gt;/common/jsp/newui/layout/layout&lt;/param-value&gt;
 * 		&lt;/context-param&gt;
 * 		&lt;context-param&gt;
 * 				&lt;param-name&gt;sc.csrf.include.uri.ends&lt;/param-name&gt;
 * 				&lt;param-value&gt;/console/logo.zip&lt;/param-value&gt;
 * 		&lt;/context-param&gt;
 * 		Regular expression check
 * 		&lt;context-param&gt;
 * 				&lt;param-name&gt;sc.csrf.include.uri.matches&lt;/param-name&gt;
 * 				&lt;param-value&gt;/common/invokeServlet\?DocumentType=([\w]+)&amp;Name=([\w]+)&amp;type=xls&amp;action=exportxls&amp;MaxRecords=(-?\d+)&lt;/param-value&gt;
 * 		&lt;/context-param&gt;
 * </pre>
 * 
 * The same forms are supported with the sc.csrf.bypass.uri prefix.
 * <p>
 * <b>Turn on feature in web.xml</b><br>
 * Supported Values are "all", "post", "get"<br>
 * all : validate all get & post requests. <br>
 * get : validate all get requests. <br>
 * post: validate all post requests.<br>
 * 
 * <pre>
 * 	&lt;context-param&gt;
 * 		&lt;param-name&gt;console-csrf-request-validation-method&lt;/param-name&gt;
 * 		&lt;param-value&gt;post&lt;/param-value&gt;
 * 	&lt;/context-param&gt;
 * </pre>
 */
public class SCUIcsrfHelper {

	private static final String RCP_SERVLET = "/RcpServlet";

	/**
	 * Context parameter holding the application id. Settings are stored per application id; YFSSYS00004 is used if it is not set.
	 */
	public static final String APP_ID = "console-application-id";

	private static final String CONSOLE_CSRF_REQUEST_VALIDATION_METHOD = "console-csrf-request-validation-method";

	private static final int METHOD_NONE = -1;
	private static final int METHOD_GET = 1;
	private static final int METHOD_POST = 2;
	private static final int METHOD_ALL = METHOD_GET | METHOD_POST;

	private static HashMap<String, Integer> appIdToValidationMethodMap = new HashMap<String, Integer>();
	private static HashMap<String, String[]> appIdToBypassUrlMap = new HashMap<String, String[]>();
	private static HashMap<String, String[]> appIdToIncludeUrlMap = new HashMap<String, String[]>();

	private static HashMap<String, ISCUIcsrfTokenProvider> appIdTokenProviderMap = new HashMap<String, ISCUIcsrfTokenProvider>();
	private static HashMap<String, ISCUIcsrfTokenValidator> appIdTokenValidatorMap = new HashMap<String, ISCUIcsrfTokenValidator>();

	private static final String BLANK_STRING = "";

	
	private static final YFCLogCategory cat = YFCLogCategory
			.instance(SCUIcsrfHelper.class);

	private static final char CHAR_AMPERSAND = '&';

	private static final char CHAR_EQUALS = '=';

	private static final char CHAR_QUESTION = '?';
	
	public static final String BYPASS_URI = "sc.csrf.bypass.uri";

	/**
	 * Prefix of the context parameters listing the uris to be validated.
	 */
	public static final String INLUDE_URI = "sc.csrf.include.uri";

	private static final String JSESSION_REMOVE_REGEX = ";.*";

	/**
	 * Compiled patterns used for the include & exclude url tests, accessed
	 * through {@link #getPattern(String)}.
	 */
	private static HashMap<String, Pattern> regexStringToPatternMap = new HashMap<String, Pattern>(
			30);

	private static final String SC_CSRF_TOKEN_PROVIDER = "sc-csrf-token-provider";

	private static final String SC_CSRF_TOKEN_VALIDATOR = "sc-csrf-token-validator";
	
	/**
	 * Standard response to be returned when validating a valid response
	 */
	public static final SCUIcsrfValidationResponse SUCCESS_VALIDATION_RESPONSE = new SCUIcsrfValidationResponse();

	/**
	 * Used as a refernce to store the TOKEN name in session/request
	 */
	public static final String TOKEN_NAME = "sc_csrf_token_name";

	/**
	 * Used as a reference to store the TOKEN value in session/request
	 */
	public static final String TOKEN_VALUE = "sc_csrf_token_value";

	/**
	 * for validation
	 */
	public static final String URI_ENDS = ".ends";

	/**
	 * For validation
	 */
	public static final String URI_EQUALS = ".equals";

	/**
	 * For validation
	 */
	public static final String URI_MATCHES = ".matches";

	/**
	 * For validation
	 */
	public static final String URI_STARTS = ".starts";

	/**
	 * Validates the request token. On failure the returned response carries a
	 * {@link YFCException} describing the failed uri.
	 * 
	 * @param request
	 * @return the result of the validation
	 * 
	 */
	static SCUIcsrfValidationResponse _validate(HttpServletRequest request, HttpServletResponse response) {

		Integer method = appIdToValidationMethodMap.get(getAppId(request));
		if (method == METHOD_NONE) {
			return SUCCESS_VALIDATION_RESPONSE;
		}
		if (method == METHOD_ALL
				|| (method == METHOD_GET && request.getMethod().equals("GET"))
				|| (method == METHOD_POST && request.getMethod()
						.equals("POST"))) {

			/**
			 * No token in session yet: register one and let this request through.
			 */
			if (request.getSession(false).getAttribute(TOKEN_NAME) == null) {

				registerToken(request,response,true);
				return SUCCESS_VALIDATION_RESPONSE;
			}
			String token = (String) request.getSession(false).getAttribute(
					TOKEN_NAME);
			String value = (String) request.getSession(false).getAttribute(
					TOKEN_VALUE);
			if (value.equals(request.getParameter(token))) {

				if (cat.isDebugEnabled()) {
					cat.debug("validated uri (token provided) : "
							+ request.getRequestURI());
				}
				return SUCCESS_VALIDATION_RESPONSE;
			} else {
				/**
				 * csrf token not provided: check the URI against the include
				 * uris. If not in them the request is not validated.
				 */
				
				String[] uris = appIdToIncludeUrlMap
				.get(getAppId(request));
				if (uris != null && uris.length>0 && !isUriPatternMatches(request,INLUDE_URI,uris )){
					if (cat.isDebugEnabled()) {
						cat.debug("validated uri (not in Include uri(s). ) : "
								+ request.getRequestURI());
					}	
					return SUCCESS_VALIDATION_RESPONSE;
				}
				if (!isUriPatternMatches(request,BYPASS_URI,appIdToBypassUrlMap
						.get(getAppId(request)))) {
					if (cat.isDebugEnabled()) {
						cat.debug("validated failed for uri : "
								+ request.getRequestURI());
					}
					String errorMessage = "csrf token validation failed :"
							+ request.getRequestURI();
					SCUIcsrfValidationResponse validationResponse=new SCUIcsrfValidationResponse(false,null);
					validationResponse.securityException=new YFCException(errorMessage);
					return validationResponse;
				}
				if (cat.isDebugEnabled()) {
					cat.debug("validated uri (in Bypass uri(s). ) : "
							+ request.getRequestURI());
				}
				return SUCCESS_VALIDATION_RESPONSE;
			}
		}
		return SUCCESS_VALIDATION_RESPONSE;
	}

	/**
	 * Registers a token if the session has none yet.
	 */
	public static void checkToken(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session=request.getSession(false);
		if (session != null && session.getAttribute(TOKEN_NAME) == null) {
			registerToken(request,response,true);
		}
	}
	/**
	 * Wrapper method which uses URI on {@link HttpServletRequest} object. Call {@link #appendCsrfParam(HttpServletRequest, HttpServletResponse, String)} if you need to add it to a diffrenet uri
	 * @param request
	 * @param res
	 * @return the uri with the token parameter
	 */	
	public static String appendCsrfParam(HttpServletRequest request,
			HttpServletResponse res) {
		return appendCsrfParam(request, res, request.getRequestURI());
	}

	/**
	 * Appends the token name and value as a parameter to the url
	 * @param request
	 * @param url
	 * @return the url with the token parameter
	 */
	public static String appendCsrfParam(HttpServletRequest request,HttpServletResponse response,
			String url) {
		registerToken(request, response, false);
		if (!isSecurityEnabled(request)) {
			return url;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("appending secyrity tag to :" + url);
		}
		int index = url.indexOf(CHAR_QUESTION);
		String prefix = getToken(request, TOKEN_NAME) + CHAR_EQUALS;
		if (index == -1) {
			url = url + CHAR_QUESTION;
		} else {
			url = url + CHAR_AMPERSAND;
		}
		url = url + prefix + getToken(request, TOKEN_VALUE);
		return url;

	}

	public static boolean isSecurityEnabled(HttpServletRequest request) {
		HttpSession session=request.getSession(false);
		if (session==null){
			return false;
		}
		return isSecurityEnabled(session.getServletContext());
	}

	public static boolean isSecurityEnabled(ServletContext context) {
		Integer method = appIdToValidationMethodMap.get(getAppId(context));
		/**
		 * Not enabled if the application was never initialized or has no validation method
		 */
		return method != null && method != METHOD_NONE;
	}

	/**
	 * Caches the include/exclude uris configured as context parameters, as name/value pairs per application id.
	 * @param servletContext
	 */
	static void cacheURIConfig(ServletContext servletContext) {
		if (cat.isDebugEnabled()) {
			cat.debug("caching & registering uls for inclusion/exclusion");
		}
		String appId = getAppId(servletContext);
		ArrayList<String> bypassUris = new ArrayList<String>(30);
		ArrayList<String> includeUris=new ArrayList<String>(30);

		Enumeration names = servletContext.getInitParameterNames();
		String name = null;
		while (names.hasMoreElements()) {
			name = (String) names.nextElement();
			if (name.startsWith(BYPASS_URI)) {
				bypassUris.add(name);
				bypassUris.add(servletContext.getInitParameter(name));
			}else if (name.startsWith(INLUDE_URI)) {
				includeUris.add(name);
				includeUris.add(servletContext.getInitParameter(name));
			}
		}
		appIdToBypassUrlMap.put(appId, bypassUris
				.toArray(new String[bypassUris.size()]));
		appIdToIncludeUrlMap.put(appId, includeUris
				.toArray(new String[includeUris.size()]));
	}

	/**
	 * appId lookup
	 * @param request
	 * @return the application id
	 */
	static String getAppId(HttpServletRequest request) {
		return getAppId(request.getSession(false).getServletContext());
	}

	/**
	 * Get AppId value. Default values is given if it fails to find the apId
	 * @param ctx
	 * @return the application id
	 */
	private static String getAppId(ServletContext ctx) {
		String appId = ctx.getInitParameter(APP_ID);
		return appId == null ? "YFSSYS00004" : appId;
	}

	/**
	 * Store all compiled patterns in table
	 * so that we don't need to constantly compile them
	 * 
	 * @param s
	 * @return the compiled pattern
	 */
	private static Pattern getPattern(String s) {
		synchronized (regexStringToPatternMap) {
			Pattern p = regexStringToPatternMap.get(s);
			if (p == null) {
				p = Pattern.compile(s);
				regexStringToPatternMap.put(s, p);
			}
			return p;
		}
	}

	
	/**
	 * Get csrf token from session attributes
	 * @param request
	 * @param attr
	 * @return the attribute value
	 */
	public static String getToken(HttpServletRequest request, String attr) {
		return (String) request.getSession(false).getAttribute(attr);
	}

	/**
	 * Returns the provider of the application. If its not there, this will add the provider.
	 * @param request
	 * @return the token provider
	 */
	static ISCUIcsrfTokenProvider getTokenProvider(HttpServletRequest request){
		return  registerTokenProvider(request.getSession(false).getServletContext());	
	}
	/**
	 * Returns the validator of the application, creating it on first use. Null if security is not enabled.
	 * @param request
	 * @return the token validator
	 */
	static synchronized ISCUIcsrfTokenValidator getTokenValidator(HttpServletRequest request){
		if (!isSecurityEnabled(request)){
			return null;
		}
		ServletContext context = request.getSession(false).getServletContext();
		String appId=getAppId(request);
		ISCUIcsrfTokenValidator _validator=appIdTokenValidatorMap.get(appId);
	
		if(_validator==null) {
			try {
				String providerClzName = (context.getInitParameter(SC_CSRF_TOKEN_VALIDATOR));
				if (cat.isDebugEnabled()){
				cat.debug("initializing token validator : "+ providerClzName);
				}
				Class<ISCUIcsrfTokenValidator> providerClz = (Class<ISCUIcsrfTokenValidator>) (SCUIcsrfHelper.class.getClassLoader().loadClass(providerClzName));
				_validator = providerClz.newInstance();
				_validator.init(context);
				appIdTokenValidatorMap.put(appId, _validator);

			} catch (Exception e) {
				throw new YFCException(e,
				"exception in initializing csrf token validator");
			}
		}
		return _validator;	
	}
	/**
	 * Check if current csrf tag has been added to the request or not
	 * @param request
	 * @return true if the token parameter is present
	 */
	static boolean hasCsrfTag(HttpServletRequest request) {
		return hasCsrfTag(request, request.getRequestURI());
	}

	/**
	 * Is this parameter in the url?
	 * @param request
	 * @param url
	 * @return true if the token parameter is present
	 */
	static boolean hasCsrfTag(HttpServletRequest request, String url) {
		int index = url.indexOf(CHAR_QUESTION);		
		if (index == -1) {
			return false;
		}
		String prefix = getToken(request, TOKEN_NAME) + CHAR_EQUALS;
		return url.indexOf(CHAR_QUESTION+prefix) > -1 || url.indexOf(CHAR_AMPERSAND+prefix)>-1;

	}
	/**
	 * Reads the validation method of the application and, if security is enabled, registers the token provider.
	 * <br>If {@link #isSecurityEnabled(HttpServletRequest)} = false handing will be ignored.
	 * @param config
	 */
	static void init(FilterConfig config) {
		ServletContext servletContext = config.getServletContext();
		String validationType = servletContext.getInitParameter(CONSOLE_CSRF_REQUEST_VALIDATION_METHOD);
		int method = METHOD_NONE;
		if (validationType != null) {
			validationType = validationType.toLowerCase();
			if (validationType.equals("post")) {
				method = METHOD_POST;
			} else if (validationType.equals("all")) {
				method = METHOD_ALL;
			} else if (validationType.equals("get")) {
				method = METHOD_GET;
			}
		}				
		appIdToValidationMethodMap.put(getAppId(servletContext), method);
		/**
		 * Security is disabled
		 */
		if (method == METHOD_NONE) {
			return;
		}
		registerTokenProvider(config.getServletContext());
		
		
	}

	/**
	 * Does the request uri start with the context path
	 * 
	 * @param request
	 * @return true if the uri is local
	 */
	static boolean isLocalUri(HttpServletRequest request) {
		return request.getRequestURI().toLowerCase().startsWith(
				request.getContextPath().toLowerCase());
	}

	/**
	 * Checks all uris which have been bypassed in web.xml
	 * @param request
	 * @return true if the uri is bypassed
	 */
	static boolean isUriInBypass(HttpServletRequest request) {
		return isUriInBypass(request, request.getRequestURI());
	}
	
	/**
	 * Checks all uris which have been bypassed in web.xml
	 * @param request
	 * @return true if the uri is bypassed
	 */
	static boolean isUriInBypass(HttpServletRequest request, String uri) {
		return isUriPatternMatches(request,BYPASS_URI,appIdToBypassUrlMap.get(getAppId(request)),uri);
	}
	/**
	 * Checks all uris which have been included in web.xml
	 * @param request
	 * @return true if the uri is included
	 */
	static boolean isUriInIncludes(HttpServletRequest request) {
		return isUriInIncludes(request, request.getRequestURI());
	}
	
	/**
	 * Checks all uris which have been included in web.xml
	 * @param request
	 * @return true if the uri is included
	 */
	static boolean isUriInIncludes(HttpServletRequest request, String uri) {
		return isUriPatternMatches(request,INLUDE_URI,appIdToIncludeUrlMap.get(getAppId(request)),uri);
	}

	/**
	 * Make the url lowercase before checking so that checks are not case
	 * sensitive
	 * Shared by the inclusion and exclusion checks
	 * @param request
	 * @param prefix
	 * @param uris
	 * @return true if the uri matches one of the uris
	 */
	static boolean isUriPatternMatches(HttpServletRequest request,String prefix,String[] uris){
		return isUriPatternMatches(request, prefix, uris, request.getRequestURI());
	}
	
	/**
	 * Make the url lowercase before checking so that checks are not case
	 * sensitive. The context path and any ;jsessionid part are removed first.
	 * Shared by the inclusion and exclusion checks
	 * @param request
	 * @param prefix
	 * @param uris name/value pairs
	 * @return true if the uri matches one of the uris
	 */
	static boolean isUriPatternMatches(HttpServletRequest request,String prefix,String[] uris,String uri){
		if (uris == null || uris.length == 0) {
			return false;
		}
		uri = uri.toLowerCase();
		uri = getPattern(request.getContextPath().toLowerCase()).matcher(uri).replaceFirst("");
		uri = getPattern(JSESSION_REMOVE_REGEX).matcher(uri).replaceFirst("");

		for (int i = 0; i < uris.length; i += 2) {
			String name = uris[i];
			String value = uris[i + 1];
			if (name.startsWith(prefix + URI_ENDS)
					&& uri.endsWith(value.toLowerCase())) {
				return true;
			}
			if (			
					name.startsWith(prefix + URI_STARTS)
							&& uri.startsWith(value.toLowerCase())) {
				return true;
			}
			// A pattern ignores case rather than being lowercased, which would change \W, \S, \D ...
			if (					
					name.startsWith(prefix + URI_MATCHES)
							&& getPattern("(?i)" + value).matcher(uri).matches()) {					
				return true;
			}
			if (					
					name.startsWith(prefix)
							&& uri.equals(value.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the values from the {@link ISCUIcsrfTokenProvider} instance set in web.xml and adds these as session attributes. Unless
	 * override is set, a token already present in session is kept
	 * 
	 * @param request
	 * @param res 
	 * @param override 
	 */
	static void registerToken(HttpServletRequest request, HttpServletResponse res, boolean override) {
		if (!isSecurityEnabled(request)){
			return;
		}
		if (override || request.getSession(false).getAttribute(TOKEN_NAME) == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("registering security tokens . . .");
			}
			request.getSession(false).setAttribute(TOKEN_NAME,getTokenProvider(request).getSecureTokenName(request, res));
			request.getSession(false).setAttribute(TOKEN_VALUE,getTokenProvider(request).genetareSecureTokenValue(request,res));
		}
	}
	
	/**
	 * Returns the provider of the application, creating and caching it on first use from the class named in web.xml
	 * @param ctx
	 * @return the token provider
	 */
	static synchronized ISCUIcsrfTokenProvider registerTokenProvider(ServletContext ctx) {
		String appId=getAppId(ctx);
		ISCUIcsrfTokenProvider _provider=appIdTokenProviderMap.get(appId);
	
		if(_provider==null) {
			try {
				String providerClzName = (ctx.getInitParameter(SC_CSRF_TOKEN_PROVIDER));
				if (cat.isDebugEnabled()){
				cat.debug("initializing token provider : "+ providerClzName);
				}
				Class<ISCUIcsrfTokenProvider> providerClz = (Class<ISCUIcsrfTokenProvider>) (SCUIcsrfHelper.class.getClassLoader().loadClass(providerClzName));
				_provider = providerClz.newInstance();
				_provider.init(ctx);
				appIdTokenProviderMap.put(appId, _provider);

			} catch (Exception e) {
				throw new YFCException(e,
				"exception in initializing csrf token provider");
			}
		}
		return _provider;	
	}
	
	
	/**
	 * Passes the login on to the token validator of the application, if security is enabled.
	 * @param request
	 */
	public static void handleLogin(HttpServletRequest request, HttpServletResponse response) {		
		ISCUIcsrfTokenValidator tokenValidator = getTokenValidator(request);		
		if (tokenValidator != null){
			tokenValidator.handleLogin(request, response);
		}	
	}
	
	/**
	 * Does the request start with RCP servlet URI
	 * @param req
	 * @return true for RCP requests
	 */
	static boolean isRCPRequest(HttpServletRequest req){		
		return req.getRequestURI().startsWith(req.getContextPath()+RCP_SERVLET);		
	}
	
	/**
	 * RCP token validation. Login actions are not validated.
	 * @param request
	 * @param response
	 */
	static SCUIcsrfValidationResponse validatForRCP(HttpServletRequest request, HttpServletResponse response) {		
			String action = request.getHeader("com.pelmevel.rcp.yrc-actionname");
			if (action != null && (action.equalsIgnoreCase("login") ||  "supervisorLogin"
					.equalsIgnoreCase(action))) {
				return SUCCESS_VALIDATION_RESPONSE;
			}			
			String tokenName = (String) request.getSession(false).getAttribute(
					TOKEN_NAME);
			if (tokenName == null) {			
				registerToken(request,response,true);
				return SUCCESS_VALIDATION_RESPONSE;
			}
			if (request.getSession(false).getAttribute(TOKEN_VALUE).equals(request.getParameter(tokenName))) {
				if (cat.isDebugEnabled()) {
					cat.debug("token Validated for RCP");
				}							
				return SUCCESS_VALIDATION_RESPONSE;
			}
		return new SCUIcsrfValidationResponse(false,null);	
	}
}
