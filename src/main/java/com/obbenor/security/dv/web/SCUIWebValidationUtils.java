package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCRuleRegistry;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCDVUtils;
import com.obbenor.security.dv.SCEncoder;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidationContext;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.regex.SCRegularExpression;
import com.obbenor.security.dv.regex.SCRegularExpressionHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This class contains a common methods that are used by the validation classes in this package
 * 
 *
 */
public class SCUIWebValidationUtils {
    /**
     * Pattern cache shared by all servlet contexts in this class loader. It is keyed by
     * application id; each value maps a parameter key to a map from init-param name to value.
     */
    private static HashMap uriPatternContainers = new HashMap();
    /**
     * Used when a context does not set console-application-id.
     */
    private static String defaultApplicationId = "YFSSYS00004"; // use this as a default
    
    public static String getDefaultApplicationId() {
        return defaultApplicationId;
    }

    /**
     * Contexts without console-application-id look up their cached patterns under this id.
     * Patterns already cached under the previous id stay there and are not moved.
     */
    public static void setDefaultApplicationId(String appId) {
        defaultApplicationId = appId;
    }
    
    /**
     * Checks to see if the URI is included in the context param list
     * @param uri the URI to be checked
     * @param key the name of the parameter. The system will also process parameters that start with this name
     * *.endswith For example if "key.endswith" will also use this
     * *.regex
     * @param servletContext the servlet context
     * @return true if the URI is in the context param list, false otherwise
     */
    public static boolean isURIPatternInContextParam(String uri, String key, ServletContext servletContext) {
        // The map is read from init params once per application id and key, then reused, so later
        // changes to the params are not seen.
        HashMap uriFilterMap = getURIPatternsMap(key, servletContext);
        
        for (Iterator iter = uriFilterMap.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            String value = (String) uriFilterMap.get(name);
            
            // Names other than the .endswith and .regex ones are tried as a plain prefix. A
            // prefix param with an empty value matches every URI, because startsWith("") is true.
            if (name.startsWith(key) && !name.startsWith(key + ".endswith") && !name.startsWith(key + ".regex") && uri.startsWith(value)) {
                return true;
            }
            if (name.startsWith(key + ".endswith") && uri.endsWith(value)) {
                return true;
            }
            // matches() needs the whole URI to fit the pattern, and a malformed pattern throws
            // PatternSyntaxException.
            if (name.startsWith(key + ".regex") && uri.matches(value)) {
                return true;
            }
        }
        return false;
    }
    
    
    
    /**
     * Checks to see if the URI in the request is included in the context param list
     * @param key the name of the parameter. The system will also process parameters that start with this name
     * *.endswith For example if "key.endswith" will also use this
     * *.regex
     * @param request the http request
     * @return true if the URI is in the context param list, false otherwise
     */
    public static boolean isURIPatternInContextParam(String key, HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        String contextPath = request.getContextPath();
        // replaceFirst reads the context path as a regex. For "/app", the URI
        // "/app/home.jsp;jsessionid=1" becomes "/home.jsp;jsessionid=1". A root context path ""
        // leaves the URI unchanged.
        String requestURIWithoutContext = requestURI.replaceFirst(contextPath, "");
        // Drops path parameters from the first ';' on, so "/home.jsp;jsessionid=1" becomes
        // "/home.jsp".
        requestURIWithoutContext = requestURIWithoutContext.replaceFirst(";.*", "");
        
        // getSession() creates a session if the request has none.
        return isURIPatternInContextParam(requestURIWithoutContext, key, request.getSession().getServletContext());
    }
    
    
    /**
     * 
     * @param key the name of the parameters. The system will also process parameters that start with this name
     * @param servletContext the servlet context
     */
    public static synchronized void initURIPatternsMap(String key, ServletContext servletContext) {
        // Keeps only init params whose name starts with key, which includes the key.endswith* and
        // key.regex* variants. Calling this again replaces any map already stored for the key.
        HashMap uriPatternsMap = new HashMap();
        Enumeration e = servletContext.getInitParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String uri = servletContext.getInitParameter(name);
            if (name.startsWith(key)) {
                uriPatternsMap.put(name, uri);
            }
        }
        
        HashMap uriPatternsContainerMap = getURIPatternsContainer(servletContext);
        uriPatternsContainerMap.put(key, uriPatternsMap);
    }
    
    /**
     * Get the uri patterns for key
     * @param key the name of the paramater
     * @param servletContext the servlet context
     * @return a map containing all the patterns
     */
    public static synchronized HashMap getURIPatternsMap(String key, ServletContext servletContext) {
        HashMap uriPatternsContainer = getURIPatternsContainer(servletContext);
        
        // Once a key is present, its map is returned without rereading the init params.
        if (uriPatternsContainer.containsKey(key)) {
            return (HashMap) uriPatternsContainer.get(key);
        }
        
        initURIPatternsMap(key, servletContext);
        // initURIPatternsMap has just stored the map in this same container, so this lookup is not
        // null.
        return (HashMap) uriPatternsContainer.get(key);
    }

    /**
     * Returns the URI pattern container based on the current servlet context
     * @param servletContext The servlet context is used to check to see if this context is in the global container
     * @return A hash map containing all the URI patterns for a given context
     */
    @SuppressWarnings("unchecked")
    private static synchronized HashMap getURIPatternsContainer(ServletContext servletContext) {
        // Containers are grouped by application id, not by ServletContext instance, so two
        // contexts with the same id share one set of patterns.
        String applicationID = getApplicationID(servletContext);
        HashMap uriFilterContainer = (HashMap) uriPatternContainers.get(applicationID);
        if (uriFilterContainer != null) {
            return uriFilterContainer;
        }
        
        uriFilterContainer = new HashMap();
        uriPatternContainers.put(applicationID, uriFilterContainer);
        
        return uriFilterContainer;
    }
    
    public static String getApplicationID(ServletContext context) {
        String retVal = context.getInitParameter("console-application-id");
        // Falls back to the default id when the init param is absent or void as judged by
        // SCDVUtils.isVoid.
        if (SCDVUtils.isVoid(retVal)) {
            retVal = defaultApplicationId;
        }
        
        return retVal;
    }

    /**
     * This stores any errors that must be processed by the application or framework code
     */
    public static void addValidaitonErrorToRequest(SCUIRequestValidationException e, HttpServletRequest request) {
        // Errors are kept only for the life of this request.
        getValidaionErrorList(request).add(e);
    }
    
    
    /**
     * The list is created and stored on the request on first use, so callers always get a non-null
     * list that they can add to.
     */
    public static ArrayList<SCUIRequestValidationException> getValidaionErrorList(HttpServletRequest request) {
        ArrayList<SCUIRequestValidationException> errorList = (ArrayList<SCUIRequestValidationException>) request.getAttribute("sc_validation_error_list");
        if (errorList != null) {
            return errorList;
        }
        
        errorList = new ArrayList<SCUIRequestValidationException>();
        request.setAttribute("sc_validation_error_list", errorList);
        return errorList;
    }

    /**
     * Returns to see if the validation error should be thrown automatically
     * If this is false, then the addValidaitonErrorToRequest() method should be called.
     * @param context
     * @return
     */
    public static boolean shouldThrowValidationException(ServletContext context) {
        // parseBoolean is true only for "true" in any case. A missing or different value leaves
        // throwing switched on.
        return ! Boolean.parseBoolean(context.getInitParameter("scui-suppress-validation-exception"));
    }
    
    
    /**
     * Handles the exception appropriately.
     * If set to throw exception, the exception will be thrown.
     * If exceptions are suppressed, this method will add the exception to the collection.
     * @param e
     * @param request
     */
    public static void handleValidationException(SCValidationException e, HttpServletRequest request) {
    	// With a null input name, no input name is set on the wrapped exception.
    	handleValidationException(e, request, null);
    }
    
    
    
    /**
     * Handles the exception appropriately.
     * If set to throw exception, the exception will be thrown.
     * If exceptions are suppressed, this method will add the exception to the collection.
     * @param e
     * @param request
     * @param inputName
     */
    public static void handleValidationException(SCValidationException e, HttpServletRequest request, String inputName) {
        // Copies the user and log messages, cause, context and message formatters into the
        // request-level exception type.
        SCUIRequestValidationException reqValException = new SCUIRequestValidationException(e.getUserMessage(), e.getLogMessage(), e.getCause(), e.getContext());
        if (inputName != null) {
        	reqValException.setInputName(inputName);
        }
        reqValException.setUserMessageForammters(e.getUserMessageForammters());
        
        
        if (shouldThrowValidationException(request.getSession().getServletContext())) {
            // When exceptions are suppressed, this method returns normally and the caller goes on
            // processing the request.
            throw reqValException;
        }
        
        addValidaitonErrorToRequest(reqValException, request);
    }
    
    
    /**
     * Use this to turn off all request validation. Changing this to true overrides all other parameters, including
     * security checks
     * */
    public static boolean suppressRequestValidation(ServletContext context) {
    	// Only "true" in any case turns validation off; an absent param keeps it on.
    	return Boolean.parseBoolean(context.getInitParameter("scui-suppress-request-validation"));
    }
    
    
    /**
     * The global switch is checked first and is not cached. The URL check result is cached on the
     * request as "Y" or "N", so the patterns run at most once per request.
     */
    public static boolean bypassRequestValidation(HttpServletRequest request) {
    	if (suppressRequestValidation(request.getSession().getServletContext())) {
    		return true;
    	}
    	
    	String attr = (String) request.getAttribute("sc_request_url_in_bypass_list");
    	if ("Y".equals(attr)) {
    		return true;
    	} else if ("N".equals(attr)) {
    		return false;
    	}
    	
		// Takes the request URI and removes the leading context path. A URI
		// "/app/page.jsp;x=1" with context "/app" gives "/page.jsp;x=1".
		String url = request.getRequestURI().substring(request.getContextPath().length());
		url = url.replaceFirst(";.*", "");
		boolean b = isURIPatternInContextParam(url, "request.validation.bypass.uri", request.getSession().getServletContext());
	    if (b) {
			request.setAttribute("sc_request_url_in_bypass_list", "Y");
	    } else {
	    	request.setAttribute("sc_request_url_in_bypass_list", "N");
	    }
	    return b;
    }
    
    
  
    /** 
     * This method returns the request without any validation
     * Use this for retreiving parameters and attributes that do not need to be used in any programmatic way.
     * @param request
     * @return
     */
    public static HttpServletRequest getUnsafeRequest(HttpServletRequest request) {
    	// Returns the request stored under sc_unsafe_request when present; otherwise it returns
    	// the same request that was passed in.
    	HttpServletRequest req = (HttpServletRequest) request.getAttribute("sc_unsafe_request");
    	if (req != null) {
    		return req;
    	}
    	
    	// if we did not find any request there, send back the current request.
    	return request;
    }
    
    
    
    
    
    
    
    
    
    /**
     * Get a snippet which returns all the JSON validataion rules for the rules defined for a particular input
     * @param inputName
     * @param inputType
     * @param applicationId
     * @return
     */
    public static StringBuffer getJSONDataValidationRepresentation(String inputName, String inputType, String applicationId) {
        // Returns null when nothing can be emitted. Otherwise it returns comma-separated entries
        // without braces, e.g. 'validators': ['f1'], 'whitelist': [['^a$', 'msg']].
        ISCRuleRegistry registry = SCValidator.getInstanceFor(applicationId).getRuleRegistry(inputType);
        ArrayList<ISCValidationRule> rules = null;

        // "_default_" and "_global_" are reserved input names. The JS function lookup below must
        // use the same three branches.
        if ("_default_".equals(inputName)) {
            rules = registry.getDefaultRules();
        } else if ("_global_".equals(inputName)) {
            rules = registry.getGlobalRules();
        } else {
            rules = registry.getRules(inputName);
        }
        
        // An input with no rules returns null before any other work.
        if (rules.size() == 0) {
            return null;
        }
        
        StringBuffer buff = new StringBuffer();
        
        ArrayList<String> jsFunctions = new ArrayList<String>();
        
        // use the following two hashmaps to store the regular expressinos that will be added to the metadata of the input
        // This will then be referenced by our library when it attempts to do its thing
        HashMap<String, String> whitelistExpressions = new HashMap<String, String>();
        HashMap<String, String> blacklistExpressions = new HashMap<String, String>();
        
        SCUIJavascriptRuleContainerRegistry javascriptRuleContainerRegistry = null;
        // Only this registry type supplies JS function names; other registries contribute regex
        // patterns alone.
        if (registry instanceof SCUIJavascriptRuleContainerRegistry) {
            javascriptRuleContainerRegistry = (SCUIJavascriptRuleContainerRegistry) registry;
        }
        
        for (ISCValidationRule rule : rules) {
            // Only regex rules add patterns; other rule types are ignored here.
            if (rule instanceof SCRegexValidationRule) {
				SCRegexValidationRule<SCValidationContext> regexRule = (SCRegexValidationRule<SCValidationContext>) rule;
				for (SCRegularExpression regex : regexRule.getWhitelistRegularExpressions()) {
				    if (regex == null) {
				        continue;
				    }
				    String jsPattern = regex.getJSPattern();
				    if (SCDVUtils.isVoid(jsPattern)) {
				        continue;
				    }
				    // Keyed by JS pattern, so a pattern used by several rules is emitted once,
				    // with the message from the last rule read.
				    whitelistExpressions.put(jsPattern, SCRegularExpressionHelper.getWhitelistErrorMessage(regex, applicationId));
				}
				
				for (SCRegularExpression regex : regexRule.getBlacklistRegularExpressions()) {
				    if (regex == null) {
				        continue;
				    }
				    String jsPattern = regex.getJSPattern();
				    if (SCDVUtils.isVoid(jsPattern)) {
				        continue;
				    }
				    blacklistExpressions.put(jsPattern, SCRegularExpressionHelper.getBlacklistErrorMessage(regex, applicationId));
				}
				
			}
        }
        
        
        if (javascriptRuleContainerRegistry != null) {
            ArrayList<String> jsFunctionsList = null;

            if ("_default_".equals(inputName)) {
                jsFunctionsList = javascriptRuleContainerRegistry.getDefaultJSFunctions();
            } else if ("_global_".equals(inputName)) {
                jsFunctionsList = javascriptRuleContainerRegistry.getGlobalJSFunctions();
            } else {
                jsFunctionsList = javascriptRuleContainerRegistry.getJSFunctions(inputName);
            }
            
            
            for (String jsFunction : jsFunctionsList) {
                if (SCDVUtils.isVoid(jsFunction)) {
                    continue;
                }
                jsFunctions.add(jsFunction);
            }
        }
        
        // This also returns null when rules exist but none of them has a JS pattern or function.
        if (jsFunctions.size() == 0 && whitelistExpressions.size() == 0 && blacklistExpressions.size() == 0) {
            return null;
        }
        
        // this is for keeping track of whether we need to prepend a comma
        boolean flag = false;
        
        // format the data into the buffer
        if (jsFunctions.size() > 0) {
            // Each section is appended only when it is non-empty. The flag tells whether a ", " is
            // needed before the next section or entry.
            buff.append("'validators': [");
            
            for (String name : jsFunctions) {
                if (flag) {
                    buff.append(", ");
                }
                flag = true;
                // Names, patterns and messages all go through encodeForJavaScript before being
                // wrapped in single quotes.
                buff.append("'" + SCEncoder.getEncoder().encodeForJavaScript(name) +"'");
            }
            
            buff.append("]");
        }
        
        
        
        if (whitelistExpressions.size() > 0) {
            if (flag) {
                buff.append(", ");
            }
            // The separator before this section is already written, so the flag is reset to keep a
            // comma from appearing before its first entry.
            flag = false;
            
            buff.append("'whitelist': [");
            // HashMap order is unspecified, so entries may not follow rule order.
            for (String pattern : whitelistExpressions.keySet()) {
                if (flag) {
                    buff.append(", ");
                }
                
                flag = true;
                
                buff.append("['" + SCEncoder.getEncoder().encodeForJavaScript(pattern) + "', '" + SCEncoder.getEncoder().encodeForJavaScript(whitelistExpressions.get(pattern)) + "']");
            }
            
            buff.append("]");
            
        }
        
        
        if (blacklistExpressions.size() > 0) {
            if (flag) {
                buff.append(", ");
            }
            flag = false;
            
            buff.append("'blacklist': [");
            
            for (String pattern : blacklistExpressions.keySet()) {
                if (flag) {
                    buff.append(", ");
                }
                
                flag = true;
                
                buff.append("['" + SCEncoder.getEncoder().encodeForJavaScript(pattern) + "', '" + SCEncoder.getEncoder().encodeForJavaScript(blacklistExpressions.get(pattern)) + "']");
            }
            

            buff.append("]");
            
        }
        
        return buff;
    }
            
    
}
