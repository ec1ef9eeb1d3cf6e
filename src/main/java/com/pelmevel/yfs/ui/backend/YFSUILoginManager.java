/*
 * Loads login settings once through the platform getProperty API under a system login, then
 * handles console sign-in by form password, by single sign-on through a configured manager class,
 * by OIDC login id, or by user token. Every sign-in path ends in loading user data into a fresh or
 * reused HTTP session; processLogin may call the login API before doing so. Outcomes go through
 * redirect, which either sets request attributes for special callers or sends an HTTP redirect to
 * the target, with an error message in the query string when there is one. checkUser, timeout,
 * isValidUser and validateOIDCUniqueID re-check an existing session or identity, using getUserList
 * and a pluggable validator. Settings sit in static fields filled by the constructor, so the
 * getters return null until the first instance is built.
 */
package com.pelmevel.yfs.ui.backend;

import com.ibm.sterling.Utils;
import com.obbenor.security.csrf.SCUIcsrfHelper;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.interop.client.InteropUIEnvStub;
import com.pelmevel.interop.services.security.util.UserTokenHelper;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.interop.util.YFSUILocalContext;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.japi.util.YCPSSOManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class YFSUILoginManager 
{
	
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSUILoginManager.class);	
	/**
	 * Shared validator for isValidUser and fetchloginID; created lazily on first use by
	 * createUserValidatiorClassObject and then reused by every instance.
	 */
	private static YFSUserValidation userValidatiorClassObject = null;
	private static YFSUILoginManager _instance = null;
	/**
	 * Read when the class loads; the name is spliced between the prefix and the suffix of the next
	 * two property keys, so a name of p1 gives a key ending in ".p1.uniqueClaim".
	 */
	private static String sProvisionerName =	Manager.getProperty("yfs",	"yfs.ibmid.provisioner.name");
	/**
	 * Key looked up in the OIDC identity map to get the user's unique id, both by doLogin and by
	 * validateOIDCUniqueID.
	 */
	private static String uniqueClaim		= Manager.getProperty("yfs",	"yfs.ibmid.provisioner." + sProvisionerName + ".uniqueClaim");
	/**
	 * Identity map key used as a fallback by validateOIDCUniqueID when no user matches the unique
	 * claim.
	 */
	private static String secondaryid		= Manager.getProperty("yfs",	"yfs.ibmid.provisioner."+ sProvisionerName  +".secondaryid");

	/* Returns the shared instance, creating it on first use.
	 */
	public static YFSUILoginManager getInstance()
	{
	    // The first call constructs the object, which runs setSystemProperties and so fills every
	    // static setting below.
	    if (null == _instance)
	    {
	       _instance = new YFSUILoginManager();
	    }
	    return _instance;
	}

	/**
	 * Later getInstance calls return the given object; passing null makes the next getInstance
	 * build and load a new one.
	 */
	public static void setInstance (YFSUILoginManager login)
	{
		_instance = login;
	}

	/**
	 * Protected so that a subclass can be built and installed through setInstance.
	 */
	protected YFSUILoginManager() 
	{	
		try{
			// Any failure while loading settings is swallowed. Fields assigned before the failure
			// keep their values and the rest stay null, so login runs without single sign-on or an
			// authenticate-type hook.
			setSystemProperties();
		} catch(Exception e){BaseUtil.noop();}
	}

	/**
	 * Raw property text. The login paths compare it with "Y" exactly, while setSystemProperties
	 * uses Utils.isTrue to decide whether to create the manager.
	 */
	private static String sSingleSignOnEnabled = null;
	private static String sSingleSignOnClass = null;
	private static String sSingleSignOnRefresh = null;
	private static String sAuthenticator = null;		
	/**
	 * Non-null only when single sign-on is enabled and a class name is configured; getSSOUserData
	 * throws when it is null.
	 */
	private static YCPSSOManager oSingleSignonManager = null;
	private static String sAnalyticsURL = null;
	private static String sAnalyticsReportNetUrl = null;
	private static String sAnalyticsNameSpace = null;
	private static String sJavaPluginCodebase = null;
	private static String sJavaPluginClassid = null;
	private static String sJavaPluginAppletType = null;
	private static String sJavaPluginsPage = null;
	private static String sJavaVersion = null;
    /**
     * When void, isPlatformLoginNeeded returns false without consulting authenticateType.
     */
    private static String authenticateTypeClass = null; 
	private static IYFSAuthenticateType authenticateType = null;

	/**
	 * The settings are read one API call at a time under a single system environment. The single
	 * sign-on flag and class must be read first because the manager is created from them before
	 * the remaining values are fetched.
	 */
	private static void setSystemProperties() throws Exception 
	{
		String YCP_PROP_SINGLESIGNON_ENABLED = "yfs.security.singlesignon.enabled";
		String YCP_PROP_SINGLESIGNON_CLASS = "yfs.login.singlesignon.class";
		String YCP_PROP_SINGLESIGNON_REFRESH = "yfs.login.singlesignon.checkuser";
        String YCP_AUTHENTICATION_TYPE_CLASS = "yfs.authentication.type.class";
		String YCP_PROP_AUTHENTICATOR = "yfs.security.authenticator";
		String YCP_PROP_ANALYTICS_URL = "analytics.portal.url";
		String YCP_PROP_JAVA_PLUGIN_CODEBASE = "yfs.config.java.plugin.codebase";
		String YCP_PROP_JAVA_PLUGIN_CLASSID = "yfs.config.java.plugin.classid";
		String YCP_PROP_JAVA_PLUGIN_TYPE = "yfs.config.java.plugin.type";
		String YCP_PROP_JAVA_PLUGIN_PAGE = "yfs.config.java.plugin.page";
		String YCP_PROP_JAVA_PLUGIN_JAVAVERSION = "yfs.config.java.plugin.javaversion";
		String YCP_PROP_ANALYTICS_REPORTNET_URL = "analytics.reportnet.url";
		String YCP_PROP_ANALYTICS_NAMESPACE = "analytics.namespace";        

		// A system environment is opened for the property calls and is logged out in the finally
		// block, even when a lookup or a class creation throws.
		Object env = APIManager.getInstance().login("system", "system", true);
        try 
        {        	
        	// One API element naming getProperty is reused for every call; only the input document
        	// changes per property.
        	YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();           
            apiElem.setAttribute("Name", "getProperty");
            
        	// Save the return values into static variables
			sSingleSignOnEnabled = getProperty(env, apiElem, YCP_PROP_SINGLESIGNON_ENABLED);
			sSingleSignOnClass = getProperty(env, apiElem, YCP_PROP_SINGLESIGNON_CLASS);
			if (!YFCCommon.isVoid(sSingleSignOnEnabled))
			{
				// The manager is created only when the flag is non-void, Utils.isTrue accepts it
				// and a class name is given.
				if (Utils.isTrue(sSingleSignOnEnabled))
				{
					if (!YFCCommon.isVoid(sSingleSignOnClass))
					{
						// createSSOMInstance rethrows on failure. The exception then leaves this
						// method and is swallowed by the constructor, so every property read after
						// this point stays unset.
						oSingleSignonManager = (YCPSSOManager)createSSOMInstance(sSingleSignOnClass);
					}
				}
			}
			authenticateTypeClass = getProperty(env, apiElem, YCP_AUTHENTICATION_TYPE_CLASS);
            if(!YFCCommon.isVoid(authenticateTypeClass)){
                // A failure here likewise stops loading of the refresh flag, authenticator,
                // analytics and plugin settings.
                authenticateType = (IYFSAuthenticateType)createAuthTypeInstance(authenticateTypeClass);
            }           
			sSingleSignOnRefresh = getProperty(env, apiElem, YCP_PROP_SINGLESIGNON_REFRESH);
			sAuthenticator = getProperty(env, apiElem, YCP_PROP_AUTHENTICATOR);
			sAnalyticsURL = getProperty(env, apiElem, YCP_PROP_ANALYTICS_URL);
			sJavaPluginClassid = getProperty(env, apiElem, YCP_PROP_JAVA_PLUGIN_CLASSID);			
			sJavaPluginCodebase = getProperty(env, apiElem, YCP_PROP_JAVA_PLUGIN_CODEBASE);
			sJavaPluginAppletType = getProperty(env, apiElem, YCP_PROP_JAVA_PLUGIN_TYPE);
			sJavaPluginsPage = getProperty(env, apiElem, YCP_PROP_JAVA_PLUGIN_PAGE);
			sJavaVersion = getProperty(env, apiElem, YCP_PROP_JAVA_PLUGIN_JAVAVERSION);
			sAnalyticsReportNetUrl = getProperty(env, apiElem, YCP_PROP_ANALYTICS_REPORTNET_URL);
			sAnalyticsNameSpace = getProperty(env, apiElem, YCP_PROP_ANALYTICS_NAMESPACE);
        } 
		finally 
        {
			APIManager.getInstance().logout(env, null);
		}
	}

	/**
	 * Wraps the property name in a GetProperty document, invokes the shared getProperty element
	 * and returns its PropertyValue attribute, or null when the API returns no element.
	 */
	private static String getProperty(Object env, YFCElement apiElem, String propName) 
	{
		YFCDocument propertyInDoc = null;
	    YFCElement e = null;
	    String val = null;
    	
	    //Prep property input doc
	    propertyInDoc = preparePropertyInputDoc(propName);
	    
	    // call getProperty API
	    e = APIManager.getInstance().invokeAPI(env, apiElem, propertyInDoc.getDocumentElement(), null);
	    
	    // Set the property to local var
	    if(e == null) val = null;
	    else          val = e.getAttribute("PropertyValue");
	    
	    cat.debug("Property "+propName+" is "+val);
	    
	    return val;
    }

	/**
	 * The ApplicationName request parameter wins; when it is void, the console application id from
	 * the context params is used. With a void request the id stays null and is still set on the
	 * environment.
	 */
	private static void setApplicationNameInCtx(HttpServletRequest request, Object env) {
		String applicationName = null;
		if(!YFCCommon.isVoid(request))
		{
			applicationName = request.getParameter("ApplicationName");
			if(YFCObject.isVoid(applicationName)){
				applicationName = YFCContextParams.getInstance(request).getConsoleApplicationId();
			}
		}
		// Only these two environment types receive the id; any other type is left unchanged.
		if(env instanceof InteropUIEnvStub)
			((InteropUIEnvStub)env).setApplicationID(applicationName);
		else if(env instanceof YCPContext)
			((YCPContext)env).setApplicationID(applicationName);
	}

	/**
	 * For the name analytics.namespace this builds a GetProperty root whose PropertyName attribute
	 * is analytics.namespace.
	 */
	private static YFCDocument preparePropertyInputDoc(String sPropertyName)
	{
		YFCDocument propertyDoc = YFCDocument.createDocument("GetProperty");
		propertyDoc.getDocumentElement().setAttribute("PropertyName", sPropertyName);
		return propertyDoc;
	}

	//Getters

	public String isSingleSignOnEnabled() 
	{
		// Returns the raw string rather than a boolean; callers compare it with "Y".
		return sSingleSignOnEnabled;
	}
	
	public static String isSingleSignOnRefresh() 
	{
		// Static because checkUser reads it alongside the enabled flag.
		return sSingleSignOnRefresh;
	}

	public String getAnalyticsUrl() 
	{
		return sAnalyticsURL;
	}	

	public String getAnalyticsReportNetUrl() 
	{
		return sAnalyticsReportNetUrl;
	}
	
	public String getAnalyticsNameSpace() 
	{
		return sAnalyticsNameSpace;
	}
	
	public String getJavaPluginCodebase() 
	{
		// Each Java plugin getter returns the configured value, or a built-in default that it logs
		// at verbose level when the property is void.
		if( YFCCommon.isVoid(sJavaPluginCodebase) ) 
		{
			String codebase = "http://java.sun.com/update/1.7.0/jinstall-7u80-windows-i586.cab#Version=7,0,0,80";
			cat.verbose("Defaulting JavaPluginCodebase to "+codebase);
			return codebase;
		} 
		else 
		{
			return sJavaPluginCodebase;
		}
	}
	
	public String getJavaPluginClassid() 
	{
		if( YFCCommon.isVoid(sJavaPluginClassid) ) 
		{
			String classid = "clsid:CAFEEFAC-0017-0000-FFFF-ABCDEFFEDCBA";
			cat.verbose("Defaulting JavaPluginClassid to "+classid);
			return classid;
		} 
		else 
		{
			return sJavaPluginClassid;
		}
	}	
	
	public String getJavaAppletType() 
	{
		if( YFCCommon.isVoid(sJavaPluginAppletType) ) 
		{
			String type = "application/x-java-applet;jpi-version=1.7.0_80";
			cat.verbose("Defaulting Applet type to "+type);
			return type;
		} 
		else 
		{
			return sJavaPluginAppletType;
		}
	}
	
	
	public String getJavaPluginsPage() 
	{
		if( YFCCommon.isVoid(sJavaPluginsPage) ) 
		{
			String page = "http://java.sun.com/products/plugin/index.html#download";
			cat.verbose("Defaulting applet pluginspage to "+page);
			return page;
		} 
		else 
		{
			return sJavaPluginsPage;
		}
	}	

	public String getJavaVersion() 
	{
		// Unlike the other plugin getters there is no default, and an empty configured value comes
		// back as null.
		if( YFCCommon.isVoid(sJavaVersion) ) 
		{
			return null;
		} 
		else 
		{
			return sJavaVersion;
		}
	}
	
	public String getJavaPluginClassidForHSDE() 
	{		
		// Returns the same value as getJavaPluginClassid, default included.
		return getJavaPluginClassid();
	}
	
	public boolean isPasswordMaintained() 
	{
		// The platform maintains passwords unless an external authenticator is configured or
		// single sign-on is "Y". For example, any authenticator value gives false whatever the
		// single sign-on flag says.
		boolean bPasswordMaintained = true;
		if( !YFCCommon.isVoid(sAuthenticator) ) 
		{
			bPasswordMaintained = false;
		} 
		else if( YFCCommon.equals("Y", isSingleSignOnEnabled()) ) 
		{
			bPasswordMaintained = false;
		}
		return bPasswordMaintained;
	}
	
	public void Login(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Passes false for useExistingSession, so any current session is replaced.
		Login(request, response, false);
	}
	
	public void Login(HttpServletRequest request, HttpServletResponse response, boolean useExistingSession) throws Exception
	{
		// The mobile login page is used only when Redirect equals the rf menu URL exactly; every
		// other failure goes back to the console login page.
		String sLoginUrl = "/console/login.jsp";
		String sRedirectUrl = request.getParameter("Redirect");
		String sUserId=null;

		if ( YFCCommon.equals(sRedirectUrl, "/console/rfmenu.ppc?CurrentInnerPanelID=rfmenuD1IP1"))
		{
			sLoginUrl = "/mobile/login.jsp";
		}

		// The single sign-on path is taken only when the authenticate-type hook says platform
		// login is not needed and the flag is "Y"; otherwise the request is handled as a form
		// login.
		try { 
			// Check for the single-signon flag
			if (!isPlatformLoginNeeded(request, response) && YFCCommon.equals("Y", isSingleSignOnEnabled()))
			{
				// Single Sign on
				sUserId = getSSOUserData(request, response);
				// The client IP is logged before the id is checked. getSSOUserData throws on null,
				// so a void id here means an empty string.
				YFSLoginIPLogger.logClientIPAddress(request,sUserId);
				if ( !YFCCommon.isVoid(sUserId) )
				{
					// No login API call and an empty password: the manager has already identified
					// the user, and processLogin marks the session token as ignored.
					processLogin(sUserId, "", request, false);

					// Execute Post-Authentication Feature, if any
					String addlAuthClass = request.getSession().getServletContext().getInitParameter("PostAuthenticationClass");
					// The post-authentication class comes from a servlet context init parameter
					// and is instantiated on every login. A false result invalidates the new
					// session and sends the user back to the login page.
					IYFSPostAuthentication authObj = null;
					if (addlAuthClass != null )
					{
						authObj = (IYFSPostAuthentication)Class.forName(addlAuthClass).newInstance();
						if (authObj.doPostAuthentication(request) == false)
						{
							HttpSession session = request.getSession(false);
							if (session !=null)
							{
								session.invalidate();
							}
							redirect("Post_Authentication_Login_Failed", sLoginUrl, request, response);
							return;
						}
					}

					// This path returns here, so it skips DLSSOHelper.newLogin and the
					// password-expiry query parameters that the form path appends below.
					String sRedirect = request.getParameter("Redirect");						
					if (YFCCommon.isVoid(sRedirect))
					{	
						redirect("", "/console/home.detail", request, response);
					}
					else
					{
						redirect("", sRedirect, request, response);
					}
					return;
				} 
				else 
				{
					// Reached when the manager returned an empty user id.
					redirect("SSO_Manager_failed_to_retrieve_User_Data", sLoginUrl, request, response);
					return;
				}
		    } 
			else {
				// Form login accepts only POST, unless the request attribute IS_GUEST_LOGIN holds
				// Boolean.TRUE; a missing attribute fails the check.
				String requestMethod = request.getMethod();
		        if(!"POST".equals(requestMethod) && (Boolean) request.getAttribute("IS_GUEST_LOGIN") != Boolean.TRUE) {
					redirect("Unsupported_Login_Procedure", sLoginUrl, request, response);
		            return;
		        }

				// The user id and password come from request parameters first, then from request
				// attributes.
				sUserId = getUserId(request);
				String sPassword = getPassword(request);

				// With a user id, a Login document is built from the id and password. Otherwise a
				// prepared YFS_LOGIN_INPUT_DOC attribute is used, or a document is assembled from
				// every request parameter.
				if(!YFCCommon.isStringVoid(sUserId))
					processLogin(sUserId, sPassword, request, true, useExistingSession);
				else{
					YFCDocument loginDoc = (YFCDocument) request.getAttribute("YFS_LOGIN_INPUT_DOC");
					if(loginDoc == null)
					{
						loginDoc = YFCDocument.createDocument("Login");
						YFCElement loginRoot = loginDoc.getDocumentElement();
						Map loginMap = request.getParameterMap();
						// Only the first value of each parameter is copied; for example,
						// LoginID=a&LoginID=b gives LoginID="a".
						for (Iterator i = loginMap.keySet().iterator(); i.hasNext();) {
							String key = (String) i.next();
							String value[] = (String[]) loginMap.get(key);
							loginRoot.setAttribute(key,value[0]);
						}
					}
					processLogin(loginDoc, request, true, useExistingSession);
				}
	        } 
			// Runs only for form logins. sUserId is void when the login document path was used.
			DLSSOHelper.newLogin(request, response, sUserId);
			// Execute Post-Authentication Feature, if any
			String addlAuthClass = request.getSession().getServletContext().getInitParameter("PostAuthenticationClass");
			// Same post-authentication check as the single sign-on path, now after the form login
			// has replaced the session.
			IYFSPostAuthentication authObj = null;
			if (addlAuthClass != null )
			{
				authObj = (IYFSPostAuthentication)Class.forName(addlAuthClass).newInstance();
				if (authObj.doPostAuthentication(request) == false)
				{
					HttpSession session = request.getSession(false);
					if (session !=null)
					{
						session.invalidate();
					}
					redirect("Post_Authentication_Login_Failed", sLoginUrl, request, response);
					return;
				}
			}
			// processLogin copies ExpiresInDays and ChangePasswordLink from the login result into
			// request attributes; here they are passed on to the landing page as query parameters.
			String sRedirect = request.getParameter("Redirect");			
			if (YFCCommon.isVoid(sRedirect))
			{
				// With no Redirect and ExpiresInDays of 5 alone, the target becomes
				// /console/home.detail?ExpiresInDays=5.
				String URL = "/console/home.detail";
				if(request.getAttribute("ExpiresInDays") != null && request.getAttribute("ChangePasswordLink") != null) {
					URL = URL + "?ExpiresInDays=" +request.getAttribute("ExpiresInDays") + "&ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");
				}
				else if(request.getAttribute("ExpiresInDays") != null ) {
					URL = URL +  "?ExpiresInDays=" +request.getAttribute("ExpiresInDays");
				}
				else if(request.getAttribute("ChangePasswordLink") != null) {
					URL = URL + "?ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");
				}   
				redirect("", URL, request, response);
			}
			else    {
				if(request.getAttribute("ExpiresInDays") != null && request.getAttribute("ChangePasswordLink") != null) {
					// The separator depends on whether the target already has a query. For
					// example, /a?x=1 with ChangePasswordLink L becomes
					// /a?x=1&ChangePasswordLink=L.
					if(sRedirect.indexOf("?") == -1) 
						sRedirect = sRedirect + "?ExpiresInDays=" +request.getAttribute("ExpiresInDays") + "&ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");
					else 
						sRedirect = sRedirect + "&ExpiresInDays=" +request.getAttribute("ExpiresInDays") + "&ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");
				}
				else if(request.getAttribute("ExpiresInDays") != null ) {
					if(sRedirect.indexOf("?") == -1)
						sRedirect = sRedirect + "?ExpiresInDays=" +request.getAttribute("ExpiresInDays");
					else
						sRedirect = sRedirect + "&ExpiresInDays=" +request.getAttribute("ExpiresInDays");						
				}
				else if(request.getAttribute("ChangePasswordLink") != null)  {
					if(sRedirect.indexOf("?") == -1) 
						sRedirect = sRedirect + "?ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");
					else
						sRedirect = sRedirect + "&ChangePasswordLink=" + request.getAttribute("ChangePasswordLink");						
				}
				redirect("", sRedirect, request, response);
			}
			return;
        } 
		catch(APIManager.XMLExceptionWrapper e) 
		{
			// A login API failure defaults to the message Login_Failed. Details are added only
			// when the showDetail property is true and the failure carries error XML.
			YFSLoginIPLogger.logLoginFailure(e, request,sUserId);
        	String errorMessage = "Login_Failed";
        	String errorMessageDetails = "";

        	if( isDetailedErrorEnabled() && !YFCCommon.isVoid(e.getXML())) {   
        		errorMessageDetails = getLoginErrorDetails(	e.getXML(), request);
        	}
        	// Rich-client callers also get the raw error element in yrcloginException. A nested
        	// Error's ErrorRelatedMoreInfo replaces the message when it is non-void.
        	if( isYrcCall(request) && !YFCCommon.isVoid(e.getXML())) {
        		//rcp login case, errormessage should be sent as an exception
        		try {
        			YFCElement errorElem = e.getXML();
        			request.setAttribute("yrcloginException", errorElem);
					errorElem = errorElem.getChildElement("Error");
        			if(errorElem.getChildElement("Error")!=null) {
						errorElem = errorElem.getChildElement("Error");
						String ermi = errorElem.getAttribute("ErrorRelatedMoreInfo");
						errorMessage = YFCCommon.isVoid(ermi)?errorMessage:ermi;
        			}
					if(isDetailedErrorEnabled())
					{
						// The code comes from the inner Error when one exists, else from the outer
						// one; code X with details D gives "X : D".
						String ec = errorElem.getAttribute("ErrorCode");
						if(!YFCCommon.isVoid(ec))
							errorMessageDetails = ec+" : "+errorMessageDetails;
					}	
        		} catch(Exception e1) {
        			// Any exception while reading the error structure, such as a missing Error
        			// child, is logged and the messages built so far are kept.
        			cat.debug(e1);
        		}               	
        	}
        	
        	// Uses the five-argument redirect so that the details can reach the login page or the
        	// rich-client attributes.
        	redirect(errorMessage, errorMessageDetails, sLoginUrl, request, response);
			return;
        } 
		catch(Exception e) 
		{
			e.printStackTrace();
			YFSLoginIPLogger.logLoginFailure(e, request,sUserId);
			// Every other failure, including the exceptions getSSOUserData throws, lands here. A
			// single sign-on message left in the request takes priority over the generic
			// permission message.
			String ssoErrorMsg = (String) request.getAttribute("YFS_SSO_ERROR_MESSAGE");
			
			if(!YFCCommon.isVoid(ssoErrorMsg))
			{
				redirect(ssoErrorMsg, sLoginUrl, request, response);
			}

			else
				redirect("User_does_not_have_permission_to_Application_Console", sLoginUrl, request, response);
			return;
        } 
     }
	
	public void OIDCLogin(String loginid,HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Redirects after login, and replaces any existing session.
		OIDCLogin(loginid, request, response, false);
	}
	
	public void OIDCLogin(String loginid, HttpServletRequest request, HttpServletResponse response, boolean noRedirect) throws Exception 
	{
		OIDCLogin(loginid, request, response, noRedirect, false);

	}
	/**
	 * Trusts the caller-supplied login id: no password is checked, and a user token is created for
	 * the id under a system context. A void id only logs the client IP, with no session change or
	 * redirect.
	 */
	public void OIDCLogin(String loginid, HttpServletRequest request, HttpServletResponse response, boolean noRedirect, boolean useExistingSession) throws Exception 
	{
		String sLoginUrl = "/console/login.jsp";

		YFSLoginIPLogger.logClientIPAddress(request,loginid);
		
		if( !YFCCommon.isVoid(loginid) ) {
			// The context is released and the system environment logged out in the finally block,
			// even if token creation throws.
			YFSEnvironment env = (YFSEnvironment) APIManager.getInstance().login("system", "system");
			String tokenId = null;
			YFSContext ctx = null;
			try
			{
				ctx = YFSContextManager.getInstance().getContextForUI(env);
				tokenId = UserTokenHelper.createUserToken(ctx, loginid);
			} finally {
				if(!YFCCommon.isVoid(ctx)){
					((YFSUILocalContext)ctx).release();
				}
				APIManager.getInstance().logout(env, null);
			}

			YFSSessionUserInfo sessionUserInfo = new YFSSessionUserInfo(request, loginid, tokenId);
			YFSUserInfoManager userInfoMgr = new YFSUserInfoManager(sessionUserInfo);

			YFSLoginIPLogger.logClientIPAddress(request,loginid);            

			// Unless the session is reused, the old one is invalidated, ignoring
			// IllegalStateException if it is already invalid, and a new one is created. When
			// reusing, a session is created only if none exists.
			HttpSession session = request.getSession(false);
			if(!useExistingSession) {
				if (session != null) {
					try {
						session.invalidate();
					} catch (IllegalStateException e) {
					}
				}
				session = request.getSession(true);
			} else {
				if(session==null) {
					session = request.getSession(true);
				}
			}

			// User data is loaded only after the session is in place, so it lands in the session
			// that will be used.
			userInfoMgr.loadUserData();	
			// Execute Post-Authentication Feature, if any
			String addlAuthClass = request.getSession().getServletContext().getInitParameter("PostAuthenticationClass");
			// The post-authentication check runs even with noRedirect, and its failure still
			// redirects.
			IYFSPostAuthentication authObj = null;
			if (addlAuthClass != null )
			{
				authObj = (IYFSPostAuthentication)Class.forName(addlAuthClass).newInstance();
				if (authObj.doPostAuthentication(request) == false)
				{
					if (session !=null)
					{
						session.invalidate();
					}
					redirect("Post_Authentication_Login_Failed", sLoginUrl, request, response);
					return;
				}
			}
			// With noRedirect, the caller writes the response itself once the session is loaded.
			if (noRedirect)
			{
				return;
		}
			String sRedirect = request.getParameter("Redirect");
			if (YFCCommon.isVoid(sRedirect))
			{	
				redirect("", "/console/home.detail", request, response);
			}
			else
			{
				redirect("", sRedirect, request, response);
			}	
		} 	
	}
	
	private boolean isDetailedErrorEnabled()
	{		
		// Read from the configurator on every call rather than cached with the other settings.
		String showDetails = YFCConfigurator.getInstance().getProperty("yfs.console.login.error.showDetail");
		if(Utils.isTrue(showDetails))
			return true;

		return false;
	}

	private String getLoginErrorDetails(YFCElement errorElem, HttpServletRequest request)
	{				
		// Returns the outer Error's ErrorDescription, or the nested Error's ErrorRelatedMoreInfo
		// when one exists. With no Error child, or on an exception, which is logged, the result is
		// an empty string.
		String detailErrorMessage = "";				
        try {
        	YFCElement errorTag = errorElem.getChildElement("Error");
        	if(errorTag != null){
        		YFCElement externalErrorTag = errorTag.getChildElement("Error");
        	
        		if (externalErrorTag == null)
        			detailErrorMessage = errorTag.getAttribute("ErrorDescription");
        		else detailErrorMessage = externalErrorTag.getAttribute("ErrorRelatedMoreInfo");
        	}
          } catch (Exception e) {
              cat.error(e);
          }
        return detailErrorMessage;
	}
	
	private String getSSOUserData(HttpServletRequest request, 
								  HttpServletResponse response) throws Exception 
	{
		// Callers only ever receive a non-null id. A missing manager raises
		// ClassNotFoundException, and a null id from the manager raises a bare Exception.
		String userId = null;
		if(oSingleSignonManager == null)
		{
			Exception ex = new ClassNotFoundException("Single Signon class not found.");
			cat.error(ex);
			throw ex;
		}		
		userId = oSingleSignonManager.getUserData(request, response);
		if (userId == null)
		{
			throw new Exception();
		} else {
			return userId;
		}
	} 
	
	private boolean isPlatformLoginNeeded(HttpServletRequest request, 
			  HttpServletResponse response) throws Exception 
	{
		// The default reads the cached answer from the session when one is there.
		return isPlatformLoginNeeded(request, response, true);
	}
	
	private boolean isPlatformLoginNeeded(HttpServletRequest request, 
			  HttpServletResponse response,boolean cached) throws Exception 
	{
		// No authenticate-type class means platform login is never needed, which leaves the single
		// sign-on path open.
		if(YFCCommon.isVoid(authenticateTypeClass))
		{
			return false;
		}
		HttpSession session = request.getSession(false);
		// Only a cached true is returned; a cached false falls through and the hook is asked
		// again.
		if(cached && session!=null && session.getAttribute("IS_PLATFORM_LOGIN_NEEDED")!=null && (Boolean)session.getAttribute("IS_PLATFORM_LOGIN_NEEDED"))
		{
			return (Boolean)session.getAttribute("IS_PLATFORM_LOGIN_NEEDED");
		}
		if(YFCCommon.isVoid(authenticateType))
		{
			return false;
		}
		boolean isPlatLoginNeeded = authenticateType.isPlatformLoginNeeded(request, response);
		// The answer is stored only in an existing session; none is created here.
		if(session!=null){
			session.setAttribute("IS_PLATFORM_LOGIN_NEEDED", new Boolean(isPlatLoginNeeded));
		}
		return isPlatLoginNeeded;			

	} 
		
	private static Object createSSOMInstance(String sClassName) throws Exception 
	{
		try 
		{
			// Creates the class by its no-arg constructor and logs and rethrows any failure, so
			// setSystemProperties stops at that point.
			return Class.forName(sClassName).newInstance();
		} 
		catch(Exception ex) 
		{
			cat.error(ex);
			throw ex;
		}
	}
    
    private static Object createAuthTypeInstance(String sClassName) throws Exception 
    {
        try 
        {
            // Same reflective creation as createSSOMInstance, for the authenticate-type hook.
            return Class.forName(sClassName).newInstance();
        } 
        catch(Exception ex) 
        {
            cat.error(ex);
            throw ex;
        }
    }
    
	/**
	 * Makes no login API call: the given token is attached, any current session is always
	 * invalidated, and user data is loaded into a new one.
	 */
	public static void processTokenLogin(String sUserId, String tokenId, HttpServletRequest request) throws Exception {
		
        YFSSessionUserInfo sessionUserInfo = new YFSSessionUserInfo(request, sUserId, tokenId);
        YFSUserInfoManager userInfoMgr = new YFSUserInfoManager(sessionUserInfo);

        HttpSession session = request.getSession(false);
        if (session != null) 
        {
            session.invalidate();
        }
        session = request.getSession(true);
        
        userInfoMgr.loadUserData();	
	}


	public static void processLogin(String sUserId, 
									String sPassword, 
									HttpServletRequest request,
									boolean callLogin) throws Exception 
	{
		// Does not reuse the session, and has no response, so the CSRF login helper is skipped.
		processLogin(sUserId, sPassword, request, callLogin, false);
	}
	
	public static void processLogin(String sUserId, 
			String sPassword, 
			HttpServletRequest request,
			boolean callLogin,
			boolean useExistingSession) throws Exception
	{
		// Has no response, so the CSRF login helper is skipped.
		processLogin(sUserId, sPassword, request, callLogin, useExistingSession, null);
	}
	
	
	public static void processLogin(String sUserId, 
			String sPassword, 
			HttpServletRequest request,
			boolean callLogin,
			boolean useExistingSession,
			HttpServletResponse response) throws Exception
	{
		// Builds a Login document that asks for a user token, then continues with the document
		// form.
		processLogin(prepareLoginInputDoc(sUserId, sPassword, true), request, callLogin, useExistingSession, response);
	}
	
	public static void processLogin(YFCDocument loginDoc, 
			HttpServletRequest request,
			boolean callLogin,
			boolean useExistingSession) throws Exception
	{
		// Has no response, so the CSRF login helper is skipped.
		processLogin(loginDoc, request, callLogin, useExistingSession, null);
	}

	/**
	 * processLogin: optionally calls the login API, then loads the user data of the logged in user into the session.
	 */
	public static void processLogin(YFCDocument loginDoc, 
			HttpServletRequest request,
			boolean callLogin,
			boolean useExistingSession, HttpServletResponse response) throws Exception
	{
		String tokenId = null;
		YFCElement loginReturnElem = null;
		Map<String, String> pwdPolicyResult = null;
		// The login API runs only when callLogin is set. The CSRF helper runs only when a response
		// is given.
		if (callLogin) {
			loginReturnElem = doLogin(loginDoc, request);
			if(response!=null) {
				SCUIcsrfHelper.handleLogin(request, response);
			}
			// The result attributes are copied into request attributes so that Login can append
			// ExpiresInDays and ChangePasswordLink to its redirect target.
			if (!YFCCommon.isVoid(loginReturnElem)) {
				tokenId = loginReturnElem.getAttribute("UserToken");	
				request.setAttribute("ChangePasswordLink", loginReturnElem.getAttribute("ChangePasswordLink"));
				request.setAttribute("ExpiresInDays", loginReturnElem.getAttribute("ExpiresInDays"));
				request.setAttribute("RequirePasswordChange", loginReturnElem.getAttribute("RequirePasswordChange"));
				request.setAttribute("DaysUntilExpiration", loginReturnElem.getAttribute("DaysUntilExpiration"));
				YFCElement pwdPolicyElem = loginReturnElem.getChildElement("PasswordPolicyResult");
				if(pwdPolicyElem!=null)
				{  
					// Kept in a local variable and stored only after the session is replaced,
					// because invalidating the session would discard it.
					pwdPolicyResult = pwdPolicyElem.getAttributes(); 
				}		
			}
		}
		String user = null;
		// With the API call, the LoginID comes from the API result; without it, from the input
		// document.
		if(callLogin)
			user = loginReturnElem.getAttribute("LoginID");
		else
			user = loginDoc.getDocumentElement().getAttribute("LoginID");

		YFSSessionUserInfo sessionUserInfo = new YFSSessionUserInfo(request, user, tokenId);
		YFSUserInfoManager userInfoMgr = new YFSUserInfoManager(sessionUserInfo);

		if (callLogin)
			YFSLoginIPLogger.logClientIPAddress(request,user);

		// Unlike OIDCLogin, getSession(true) runs in both cases, returning the current session
		// when it is reused.
		HttpSession session = request.getSession(false);
		if(!useExistingSession) {
			if (session != null) {
				try {
					session.invalidate();
				} catch (IllegalStateException e) {}
			}
		}
		session = request.getSession(true);
		if (pwdPolicyResult != null)
		{
			session.setAttribute("PasswordPolicyResultMap",pwdPolicyResult);
		}
		userInfoMgr.loadUserData();	
		// No token exists without the login API call, so the session is told to ignore it once the
		// data has loaded.
		if(!callLogin) {
			sessionUserInfo.setUserTokenIgnored();
		}
	}
	
	/**
	 * Performs login using the Login API.
	 */
	public static YFCElement doLogin(String sUserId, String sPassword) throws Exception {
		// With no request, no application name reaches the context and no OIDC id is added.
		return doLogin(sUserId, sPassword, null); 
	}
	
	public static YFCElement doLogin(String sUserId,
			String sPassword, HttpServletRequest request) throws Exception 
	{
		return doLogin(sUserId, sPassword, request, true);
	}
	
	public static YFCElement doLogin(String sUserId, String sPassword, HttpServletRequest request, boolean createUserToken) throws Exception 
	{
		YFCDocument loginDoc = prepareLoginInputDoc(sUserId, sPassword, createUserToken);
		// Only this overload checks for a missing APIManager, and only after the document is
		// built.
		if (APIManager.getInstance() == null) 
		{
			throw new YFCException("YFC0003");
		} 
		return doLogin(loginDoc, request);
	}

	
	public static YFCElement doLogin(YFCDocument loginDoc) throws Exception 
	{
		return doLogin(loginDoc, null);
	}

	public static YFCElement doLogin(YFCDocument loginDoc, HttpServletRequest request) throws Exception 
	{
		// FetchTimeout is set here too, because documents built from request parameters do not
		// carry it.
		loginDoc.getDocumentElement().setAttribute("FetchTimeout", "true");
		// When the request attribute OIDCUniqueID holds a map with an entry for uniqueClaim, that
		// value is sent as Oidcuniqueid; a map without that entry adds nothing.
		if(!YFCCommon.isVoid(request) && !YFCCommon.isVoid(request.getAttribute("OIDCUniqueID"))){
			HashMap<String, String> identity = (HashMap<String, String>)request.getAttribute("OIDCUniqueID") ;
			if(identity.get(uniqueClaim)!=null){
				loginDoc.getDocumentElement().setAttribute("Oidcuniqueid", identity.get(uniqueClaim));
			}
		}

		// The login API runs under a system environment tagged with the application name; the
		// environment is logged out in finally, after the result has been produced.
		Object env = APIManager.getInstance().login("system", "system", true);               
        try 
        {
        	setApplicationNameInCtx(request, env);
        	YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();           
            apiElem.setAttribute("Name", "login");
            return APIManager.getInstance().invokeAPI(env, apiElem, loginDoc.getDocumentElement(), null, request, false, false);
        } 
		finally 
        {
			APIManager.getInstance().logout(env,null);
		}
	}


	/**
	 * CreateUserToken is written only when it is false, so it is absent when a token is wanted.
	 * doLogin with u, p and false gives LoginID u, Password p and CreateUserToken false.
	 */
	private static YFCDocument prepareLoginInputDoc(String sUserId, String sPassword, boolean createUserToken) {
		YFCDocument loginDoc =  YFCDocument.createDocument("Login");
		loginDoc.getDocumentElement().setAttribute("LoginID", sUserId);
		loginDoc.getDocumentElement().setAttribute("Password", sPassword);
		if ( !createUserToken) {
			loginDoc.getDocumentElement().setAttribute("CreateUserToken", false);
		}
		loginDoc.getDocumentElement().setAttribute("FetchTimeout", "true");
		return loginDoc;
	}

	public boolean checkUser(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		cat.beginTimer("checkUser");
		// Returns true except when single sign-on refresh fails, or when any exception leads to
		// the Unable_to_Check_User redirect.
		boolean checkuserStatus = false;

		try 
		{
			String sSSOUserId = "";
			String sUserId = "";

			if( YFCCommon.equals("Y", isSingleSignOnEnabled()) ) 
			{
				// SingleSignon
				if( YFCCommon.equals("Y", isSingleSignOnRefresh()) ) 
				{
					// Asks the hook without the session cache. When platform login is needed,
					// single sign-on is not consulted and the check passes.
					if (isPlatformLoginNeeded(request,response,false))
					{
						checkuserStatus= true;
					}
					else{
						sSSOUserId = getSSOUserData(request, response);
						if ( !YFCCommon.isVoid(sSSOUserId) ) 
						{
							// The session's user is compared with the user the manager reports. On
							// a mismatch the session is replaced by a login as the manager's user,
							// without a login API call.
							sUserId = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getUserId(request.getSession());
							// check if old one is the same as new
							if( !YFCCommon.equals(sUserId, sSSOUserId)) 
							{
								processLogin(sSSOUserId, "", request, false, false, response);
								checkuserStatus= true;
							}
							else
							{
								checkuserStatus= true;
							}
						} 
						else 
						{
							redirect("SSO_Manager_failed_to_retrieve_User_Data", "/console/login.jsp", request, response);
							checkuserStatus= false;
						}
					}
				}
				else 
				{
					checkuserStatus= true;
				}
			}
			else 
			{
				checkuserStatus= true;
			}
		} 
		catch(Exception e) 
		{
			redirect("Unable_to_Check_User", "/console/login.jsp", request, response);
			checkuserStatus= false;
		} 
		finally 
		{
			cat.endTimer("checkUser");
		}
		return checkuserStatus;
	}

	public boolean timeout(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		cat.beginTimer("timeout");
		boolean checkuserStatus = false;
		// Exui and Ajax callers start at true; for them redirect only sets a request attribute, so
		// they report true even when the session has timed out.
		if("Y".equals(request.getHeader("YFC-Exui")) || "Y".equals(request.getParameter("SCAjaxCall")) ){
			checkuserStatus = true;

		}
		try 
		{
			String action = (String) request.getAttribute("Action");	
			String sRedirect = request.getParameter("Redirect");

			// An action of ppc drops the session and sends the user to the mobile login page.
			if ("ppc".equals(action)) 
			{	
				invalidateSession(request);
				redirect("System_Timeout", "/mobile/login.jsp", request, response);
			} 
			else 
			{
				// Uses the cached answer. When platform login is needed, the user is sent to the
				// login page and the session is left intact.
				if (isPlatformLoginNeeded(request,response))
				{
					redirect("System_Timeout", "/console/login.jsp", request, response);
				}
				else if( YFCCommon.equals("Y", isSingleSignOnEnabled()) ) 
				{
					// Single Sign on
					String sSSOUserId = getSSOUserData(request, response);
					// When the manager still knows the user, the session is rebuilt for that user
					// and the original Redirect target is honoured.
					if ( !YFCCommon.isVoid(sSSOUserId) ) 
					{
						processLogin(sSSOUserId, "", request, false);
						checkuserStatus= true;

						if (YFCCommon.isVoid(sRedirect))
						{		 
							redirect("", "/console/home.detail", request, response);
						}
						else
						{
							redirect("", sRedirect, request, response);
						}
					} 
					else 
					{
						invalidateSession(request);
						redirect("SSO_Manager_failed_to_retrieve_User_Data", "/console/login.jsp", request, response);
					}
				} 
				else 
				{
					// Otherwise DLSSOHelper may identify the user. This branch does not set the
					// status, so callers that started at false still get false after the re-login.
					String sSSOUserId =	DLSSOHelper.getUser(request);
					if(sSSOUserId != null) {
						cat.verbose("User "+sSSOUserId+" authenticated via DLSSO");
						processLogin(sSSOUserId, "", request, false);	
						if (YFCCommon.isVoid(sRedirect))
						{ 
							redirect("", "/console/home.detail", request, response);
						} 
						else 
						{
							redirect("", sRedirect, request, response);
						}
					} else {
						cat.verbose("User not identified, timing out");
						redirect("System_Timeout", "/console/login.jsp", request, response);
					}
				}
			}
		} 
		catch(Exception e) 
		{
			// Any exception drops the session and reports false, even for Exui and Ajax callers.
			invalidateSession(request);
			checkuserStatus= false;
			redirect("System_Timeout", "/console/login.jsp", request, response);
		} 
		finally 
		{
			cat.endTimer("timeout");
		}

		return checkuserStatus;
	}

	/**
	 * Does nothing when the request has no session.
	 */
	private void invalidateSession (HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session != null) 
		{
			session.invalidate();
		}

	}

	private static void redirect(String msg, String errorMessageDetail, String target, HttpServletRequest request,	HttpServletResponse response) throws Exception
	{	
		// The checks run in a fixed order, and each special caller returns before the HTTP
		// redirect at the end is reached.
		String frameworkType = (String) request.getAttribute("FrameworkType");
		// For the framework login, the message and target are only stored in request attributes,
		// except for config calls carrying a message, which get the timeout body.
		if(frameworkType != null && frameworkType.equals("PLATFORM_IMPL_UI_FRAMEWORK_LOGIN")) {
			request.setAttribute("ERROR_MESSAGE", msg);
			request.setAttribute("TARGET_URL", target);
			if(!YFCCommon.isVoid(msg) && request.getHeader("YFC-MethodName")!=null){
				writeTimeoutResponseForConfigSMCCalls(msg, request, response);
				return;
			}

			return;
		}
		// Exui and Ajax callers get only a timeout flag attribute; the message and target are
		// dropped.
		if("Y".equals(request.getHeader("YFC-Exui"))) {
			request.setAttribute("YFCExuiTimeOut", "Y");
			return;
		}
		if("Y".equals(request.getParameter("SCAjaxCall"))) {
			request.setAttribute("SCAjaxTimeOut", "Y");
			return;
		}

		// A config call identified by the YFC-MethodName header gets the timeout body for any
		// non-void message.
		if(!YFCCommon.isVoid(msg) && request.getHeader("YFC-MethodName")!=null){
			writeTimeoutResponseForConfigSMCCalls(msg, request, response);
			return;
		}
		// Rich-client callers get the message and details as request attributes and no redirect.
		if (isYrcCall(request)) 
		{
			if ( !YFCCommon.isVoid(msg) )
			{				
				request.setAttribute("LoginError",msg);
			}
			if (!YFCCommon.isVoid(errorMessageDetail)) {
				request.setAttribute("LoginErrorDetail", errorMessageDetail);
			}
			return;
		}
		
		String ErrorMsg = "";
		//If error message exists, append the query string param ErrorMsg, plus ErrorMsgDetail when details are present
		if( !YFCCommon.isVoid(msg) ) {
			ErrorMsg = "?ErrorMsg="+msg;
			if (!YFCCommon.isVoid(errorMessageDetail)){
				errorMessageDetail = "&ErrorMsgDetail="+URLEncoder.encode(errorMessageDetail, "UTF-8");
				ErrorMsg = ErrorMsg + errorMessageDetail;
			}
		}

		//Create Redirect URL
		StringBuilder stringBuilder = new StringBuilder();     
		stringBuilder.append(request.getContextPath());
		stringBuilder.append("/");
		// Leading separators are stripped so that the path joins the context path with exactly one
		// slash; /app and /console/login.jsp give /app/console/login.jsp.
		stringBuilder.append(stripLeadingSeparators(target));
		stringBuilder.append(ErrorMsg);
		response.sendRedirect(stringBuilder.toString());
	}

	private static String stripLeadingSeparators(String path)
	{
		int start = 0;
		// Skips every leading / or \; for example, //\a becomes a, and a path made only of
		// separators becomes an empty string.
		while (start < path.length() && (path.charAt(start) == '/' || path.charAt(start) == '\\')) {
			start++;
		}
		return path.substring(start);
	}

	//Signals a login timeout through response headers and a plain-text body
	private static void writeTimeoutResponseForConfigSMCCalls(String msg, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setHeader("YFC-HasError", "true");
		response.setHeader("YFC-LoginTimeout", "true");
		response.setContentType("text/plain");						
		// The writer uses the platform default charset and is flushed but not closed.
		Writer w = new OutputStreamWriter(response.getOutputStream());
		w.write("login timeout");
		w.flush();
	}
	
	private static void redirect(String Msg, String target, HttpServletRequest request,	HttpServletResponse response) throws Exception
	{	
		//Calls redirect using empty string instead of error message detail.
		redirect(Msg, "", target, request, response);
	}

	private static boolean isYrcCall(HttpServletRequest request)
	{
		// The request parameter is consulted only when both the calling-module and yrcssomode
		// headers are absent. The match against YRCUI ignores case.
		String callingModule = request.getHeader("com.pelmevel.rcp.callingmodule");
		
		if(YFCObject.isNull(callingModule)
			&& YFCObject.isNull(request.getHeader("yrcssomode")))
		{		
			callingModule = request.getParameter("com.pelmevel.rcp.callingmodule");
		}
		return "YRCUI".equalsIgnoreCase(callingModule) ;
	}

	public boolean isValidUser(HttpSession session) 
	{
		cat.debug("Validating User Credentials ..");
		boolean isValidUser = false;

		// No session, no CurrentUser element, or a CurrentUser without Loginid all fail validation
		// without any API call.
		if (session == null) 
		{
			return isValidUser;
		}

		YFCElement currentUserInfo = (YFCElement)session.getAttribute("CurrentUser");
		if(currentUserInfo == null || (!currentUserInfo.hasAttribute("Loginid"))) 
		{
			return isValidUser;
		}
		YFCElement apiInElement = YFCDocument.createDocument("User").getDocumentElement();
		apiInElement.setAttribute("Loginid", currentUserInfo.getAttribute("Loginid"));

		Object env = APIManager.getInstance().login("system", "system");
		try 
		{
			((YFSEnvironment)env).setDataAccessFilter(false);
			YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();           
			apiElem.setAttribute("Name", "getUserList");
			cat.debug("Input for getUserList API : "+ apiInElement);
			YFCElement apiOutElement = APIManager.getInstance().invokeAPI(env, apiElem, apiInElement, null);
			cat.debug("Output from getUserList API : "+ apiOutElement);

			YFCElement userDetailsEl = prepareUserDetailsEl(currentUserInfo.getAttribute("Loginid"));
		
			// The status is taken from the first returned user: NOTFOUND when there is none, FOUND
			// when Activateflag is Y, INACTIVE otherwise. The validator then decides the result.
			if (apiOutElement.getFirstChildElement() == null)
			{
				userDetailsEl.setAttribute("Status", "NOTFOUND");
			}
			else if ("Y".equals(apiOutElement.getFirstChildElement().getAttribute("Activateflag")))
			{
				userDetailsEl.setAttribute("Status", "FOUND");
			}
			else
			{
				userDetailsEl.setAttribute("Status", "INACTIVE");
			}
			isValidUser= invokeUserValiation(userDetailsEl, session);
		} 
		finally 
		{
			APIManager.getInstance().logout(env, null);
		}
		if(isValidUser)
			cat.debug("User Validation Successful.");
		else
			cat.debug("User Validation Failed.");
		return isValidUser;
	}

	public String validateOIDCUniqueID(HashMap<String, String> identity, HttpSession session) 
	{
		// Looks the user up by the unique claim first, then by the secondary claim lowercased. For
		// example, a secondary value of Ann@X is searched as ann@x.
		cat.debug("Validating OIDC Unique ID");
		YFCElement apiInElement = YFCDocument.createDocument("User").getDocumentElement();		
		String loginId = null;
		if(identity.get(uniqueClaim)!=null){
			cat.debug("fetching user with unique claim: "+   identity.get(uniqueClaim));
			apiInElement.setAttribute("Oidcuniqueid", identity.get(uniqueClaim) );
			loginId=fetchloginID(apiInElement, session);
		}

		if(loginId==null && !YFCCommon.isVoid(identity.get(secondaryid)) ){
			cat.debug("No user found, trying again with secondary claim: "+   identity.get(secondaryid));
			apiInElement = YFCDocument.createDocument("User").getDocumentElement();	
			String secId = identity.get(secondaryid);
			apiInElement.setAttribute("Oidcsecondaryid", secId.toLowerCase());
			loginId=fetchloginID(apiInElement, session);
			// After a match on the secondary claim, the unique claim value is saved on the user
			// record so that the next lookup by unique id succeeds. A null loginId skips the
			// update.
			updateUniqueId(loginId , identity.get(uniqueClaim));
		}
		cat.debug("found user with loginid: "+  loginId);
		return loginId;
	}

	private YFCElement prepareUserDetailsEl(String loginId) 
	{
		// Builds the input for the validator; the root element name and the Loginid attribute are
		// what the validator receives.
		YFCElement retEl =  YFCDocument.createDocument("UserDeatils").getDocumentElement();
		retEl.setAttribute("Loginid", loginId);
		return retEl;
	}

	private String fetchloginID(YFCElement apiInElement, HttpSession session ){
		Object env = APIManager.getInstance().login("system", "system", true);
		boolean isValidUser = false;
		String loginid = null;
		try 
		{
			((YFSEnvironment)env).setDataAccessFilter(false);
			YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();           
			apiElem.setAttribute("Name", "getUserList");
			cat.debug("Input for getUserList API : "+ apiInElement);
			YFCElement apiOutElement = APIManager.getInstance().invokeAPI(env, apiElem, apiInElement, null);
			cat.debug("Output from getUserList API : "+ apiOutElement);
			// A login id is picked only when exactly one user matches. Zero or several matches
			// return null, as do exceptions, which are printed.
			if (apiOutElement.getChildren().getTotalCount() == 1 ){ // pick the user only if we can distinguish the matching user
				loginid=((YFCElement)apiOutElement.getChildren().next()).getAttribute("Loginid");
				YFCElement userDetailsEl = prepareUserDetailsEl(loginid);
				if (apiOutElement.getFirstChildElement() == null)
				{
					userDetailsEl.setAttribute("Status", "NOTFOUND");
				}
				else if ("Y".equals(apiOutElement.getFirstChildElement().getAttribute("Activateflag")))
				{
					userDetailsEl.setAttribute("Status", "FOUND");
				}
				else  {
					userDetailsEl.setAttribute("Status", "INACTIVE");
				}
				isValidUser= invokeUserValiation(userDetailsEl, session);
			}	
		} 
		catch (Exception  e){
			e.printStackTrace();
		} finally 
		{
			APIManager.getInstance().logout(env, null);
		}
		if(isValidUser){
			cat.debug("User Validation Successful.");
			// The id is returned only when the validator allows the user.
			return loginid;
		}
		cat.debug("User Validation Failed.");
		return null;
	}

	private void updateUniqueId(String loginId, String uid) {
		if(loginId==null)
			return;
		// Opens its own system context, updates the user, commits, and closes the context in
		// finally. Any failure is wrapped in YFCException and thrown to validateOIDCUniqueID's
		// caller.
		YCPContext ctx = null;
		try 
		{
			ctx = new YCPContext("system","system");
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, loginId);
			oUser.setOidcuniqueid(uid);
			oUser.update();
			ctx.commit();
		} catch(Exception e) 
		{
			throw new YFCException(e);
		} 
		finally 
		{
			if(ctx != null) {
				ctx.close();
			}
		}
	}
	
	private boolean invokeUserValiation(YFCElement userDetailsEl, HttpSession session) 
	{
		cat.debug("Input for User Validation Rule : "+ userDetailsEl);
		// The validator is created on first use from the session's servlet context and shared from
		// then on.
		if(userValidatiorClassObject == null)
		{
			createUserValidatiorClassObject(session);
		}
		return userValidatiorClassObject.allowUser(userDetailsEl.getOwnerDocument());
	}

	private synchronized void createUserValidatiorClassObject(HttpSession session)
	{
		// Re-checking under the lock stops a second call that was waiting from replacing a
		// validator that has already been created.
		if(userValidatiorClassObject != null)
			return;
		// The init parameter can name a replacement class; without it the default
		// YFSUserValidation is used.
		String className = session.getServletContext().getInitParameter("yfc-validate-user-on-refresh-class");
		if( YFCCommon.isVoid(className)) 
			className = "com.pelmevel.yfs.ui.backend.YFSUserValidation";

		cat.debug("Instantiating User Validatior Class: "+ className);
		try 
		{
			
			// The class is loaded by this class's loader and created by its no-arg constructor.
			// Each listed reflective failure is logged and rethrown as YFCException naming the
			// class.
			userValidatiorClassObject = (YFSUserValidation) YFSUILoginManager.class.getClassLoader().loadClass(className).newInstance();
		}
		catch(SecurityException ex) 
		{
			cat.debug("SecurityException while invoking user validator : "+ className);
			throw new YFCException("SecurityException while invoking user validator : "+ className);
		} 
		catch(ClassNotFoundException ex) 
		{
			cat.debug("ClassNotFoundException while invoking user validator : "+ className);
			throw new YFCException("ClassNotFoundException while invoking user validator : "+ className);
		}
		catch(InstantiationException ex) 
		{
			cat.debug("nstantiationException while invoking user validator : "+ className);
			throw new YFCException("nstantiationException while invoking user validator : "+ className);
		}
		catch(IllegalAccessException ex) 
		{
			cat.debug("IllegalAccessException while invoking user validator : "+ className);
			throw new YFCException("IllegalAccessException while invoking user validator : "+ className);
		}
		catch(ClassCastException ex) 
		{
			cat.debug("ClassCastException while invoking user validator : "+ className);
			throw new YFCException("ClassCastException while invoking user validator : "+ className);
		}
	}
	
	/* Extracts user id from UI request
	 */
	private String getUserId(HttpServletRequest request){
		// An empty parameter also falls through to the UserId request attribute.
		String userId = request.getParameter("UserId");
		if(YFCCommon.isVoid(userId))
			userId = (String)request.getAttribute("UserId");
		
		return userId;
	}
	
	/* Obtains password from UI request
	 */
	private String getPassword(HttpServletRequest request){
		// An empty Password parameter also falls through to the request attribute.
		String sPassword = request.getParameter("Password");
		if(YFCCommon.isVoid(sPassword))
			sPassword = (String)request.getAttribute("Password");
		
		return sPassword;
	}
	
}
