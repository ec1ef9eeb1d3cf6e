/*
 * Runs the System Management Console client as a YHMApplet while also serving as a ConfigClient.
 * It keeps connection settings and version text in plain fields and answers getParameter lookups
 * in place of applet page parameters. Most lookups go through
 * StandaloneConfigClient.readFromOptions with a built-in fallback, while version processing, the
 * login prompt and the SSL test are handed to StandaloneConfigClient's static helpers with this
 * object as argument. Server calls go through getMainForm, so post, loadVersionDescriptions and
 * resetTitleWithUser need the main form to exist.
 */
package com.pelmevel.app.config;

import com.pelmevel.ycp.hm.ui.screens.forms.YHMApplet;
import com.pelmevel.ycp.hm.ui.screens.forms.YHMMain;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;

import java.net.URL;

class SMCConfigClient extends YHMApplet implements ConfigClient {

	static final String MODE = "SMC";
	private static final long serialVersionUID = 1L;

	/**
	 * These start as "" rather than null, so ContextPath and ProcessTypeKey lookups return ""
	 * until a setter runs; an empty url also makes getDocumentBase fail to build a URL.
	 */
	private String url = "";
	private String processTypeId = "";
	private String contextRoot = "";
	private YFCDocument serverVersionXML;
	private String aboutBoxText;
	private String clientVersionText;
	/**
	 * Cached help path, fetched from the server on the first OnlineHelpPath lookup and fetched
	 * again while YFCCommon.isVoid still reports it empty.
	 */
	private String onlineHelpFromServer;
	
	public String getaUrl() {
		return url;
	}

	public void setaUrl(String url) {
		this.url = url;
	}

	public String getProcessTypeId() {
		return processTypeId;
	}

	public void setProcessTypeId(String processTypeId) {
		this.processTypeId = processTypeId;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public YFCDocument getServerVersionXML() {
		return serverVersionXML;
	}

	public void setServerVersionXML(YFCDocument serverVersionXML) {
		this.serverVersionXML = serverVersionXML;
	}

	public String getAboutBoxText() {
		return aboutBoxText;
	}

	public void setAboutBoxText(String aboutBoxText) {
		this.aboutBoxText = aboutBoxText;
	}

	public String getClientVersionText() {
		return clientVersionText;
	}

	public void setClientVersionText(String clientVersionText) {
		this.clientVersionText = clientVersionText;
	}

	public void loadVersionDescriptions(String param) {
		getMainForm().loadVersionDescriptions(param);
	}
	
	public void resetTitleWithUser() {
		getMainForm().resetTitleWithUser();
	}
	
	/**
	 * A chain of exact name matches maps each known parameter to an option value, a fixed path or
	 * cached server text; any unlisted name yields null.
	 */
	public String getParameter(String name) {
		
		if (name.equals("type"))
		{
			return ("application/x-java-applet;jpi-version=1.4.2_03");
		}
		else if ("Name".equals(name)) {
			// The second argument is the fallback that readFromOptions is given for this option
			// name.
			return StandaloneConfigClient.readFromOptions(name, "Config");
		} else if ("Application".equals(name)) {
			return StandaloneConfigClient.readFromOptions(name, "YFSSYS00002");
		} else if ("ModuleResourceBundles".equals(name)) {
		    return StandaloneConfigClient.readFromOptions(name, "smabundle,yscpapibundle,ywmsapibundle");
        } else if ("MainModeModuleBundlePath".equals(name)) {
            // The three main-mode bundle paths are fixed here rather than read from options,
            // unlike WebstartConfigClient, which lets options override them.
            return "resources/";
        } else if ("MainModeYcpApiBundle".equals(name)) {
            return "resources/ycpapibundle";
        } else if ("MainModeExtnBundle".equals(name)) {
            return "resources/extn/extnbundle";
        } else if ("ModuleIconJars".equals(name)) {
            return StandaloneConfigClient.readFromOptions(name, "smcfsiconsbe.jar,smcfsicons.jar,scecoreicons.jar");
        } else if ("OnlineHelpPath".equals(name)) {
            if(YFCCommon.isVoid(onlineHelpFromServer)){
                onlineHelpFromServer = StandaloneConfigClient.fetchOnlineHelpPathFromServer(this);
            }
            return onlineHelpFromServer;
        } else if ("VersionDescriptions".equals(name)) {
            // About-box text is built lazily and kept in the aboutBoxText field, so an earlier
            // setAboutBoxText with non-empty text skips the build.
            if(YFCCommon.isVoid(aboutBoxText)) {
                aboutBoxText = StandaloneConfigClient.buildAboutBoxText(this);  
            }
            return aboutBoxText;
        }  else if ("ProcessTypeKey".equals(name)) {
			return processTypeId;
		} else if ("CallingOrganizationCode".equals(name)) {
			return StandaloneConfigClient.readFromOptions(name, "DEFAULT");
		} else if ("ContextPath".equals(name)) {
			return contextRoot;
		} else if ("ReLoginNotSupported".equals(name)) { 
			return StandaloneConfigClient.readFromOptions(name);
		}
		return null;
	}

	/**
	 * Every post targets the same servlet class name; only methodName and the document vary.
	 */
	public YFCDocument post(String methodName, YFCDocument doc) {
		return getMainForm().post(
				"com.pelmevel.app.config.YantraConfigServlet", methodName, doc);
	}
	
	public YHMMain getMainForm_Wrap() {
		return getMainForm();
	}
	
	public boolean getErrorDuringLoad_Wrap() {
		return getErrorDuringLoad();
	}

	/**
	 * An empty or malformed url prints the stack trace and yields null, so callers must handle a
	 * null base.
	 */
	public URL getDocumentBase() {
		try{	
			return new URL(url);
		}catch(Exception e){
			e.printStackTrace(); 
			System.out.println("Null being returned.... ");
		}
		return null;
	}

	public void setMainMode_Wrap(String user, String pass, StandaloneConfigClient.BundleInfo bundleInfo) {
		// Unpacks the BundleInfo fields into YHMApplet's static setMainMode call.
		YHMApplet.setMainMode(true, user, pass, true, bundleInfo.mainModeModuleBundlePath, bundleInfo.mainModeYcpApiBundle, bundleInfo.mainModeExtnBundle,
				bundleInfo.mainModeClassLoader);		
	}

	public String name() {
		return "System Management Console";
	}

	public void processVersions() {
		StandaloneConfigClient._processVersions(this);
	}

	public String[] intialLoginPrompt(String preuser, String prepass, StandaloneConfigClient.BundleInfo bundleInfo) {
		return StandaloneConfigClient._intialLoginPrompt(preuser, prepass, this, bundleInfo);
	}

	public ClassLoader getBundleClassLoader() {
		// Bundles come from the current thread's context class loader here, whereas
		// WebstartConfigClient loads them from the server.
		return Thread.currentThread().getContextClassLoader();
	}

	public void testServerSSLConnection() throws Exception {
		StandaloneConfigClient._testSSLConnection(this);
	}


	@Override
    public void handleSessionAuth() {
        
    }
	
}
