/*
 * Defines the contract shared by the config client front ends: connection settings (server url,
 * context root, process type), version and about-box text, parameter lookup, posting documents to
 * the server, and the login and main-mode startup hooks. SMCConfigClient implements it with its
 * own fields, while WebstartConfigClient wraps another ConfigClient and forwards most calls to it.
 */
package com.pelmevel.app.config;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.YFCFrame;

import java.net.URL;

interface ConfigClient {
 
	/**
	 * SMCConfigClient declares its own MODE of "SMC", which hides this constant rather than
	 * overriding it.
	 */
	public static final String MODE = "mode";

	public String getaUrl();

	public void setaUrl(String url);

	public URL getDocumentBase();
 
	public String getProcessTypeId();

	public void setProcessTypeId(String processTypeId);

	public String getContextRoot();

	public void setContextRoot(String contextRoot);
	
	public YFCDocument getServerVersionXML();

	public void setServerVersionXML(YFCDocument serverVersionXML);

	public String getAboutBoxText();

	public void setAboutBoxText(String aboutBoxText);

	public String getClientVersionText();

	public void setClientVersionText(String clientVersionText);

	public void processVersions() ;

	public String name();

	public void showMenu();
	
	public void resetTitleWithUser() ;

	public void handleSessionAuth();

	public void testServerSSLConnection() throws Exception;

	public YFCFrame getMainForm_Wrap();

	public boolean getErrorDuringLoad_Wrap();

	public void loadVersionDescriptions(String param);

	public String getParameter(String name);
	
	public YFCDocument post(String methodName, YFCDocument doc) ;

	public void setMainMode_Wrap(String user, String pass, StandaloneConfigClient.BundleInfo bundleInfo) ;

	public ClassLoader getBundleClassLoader();

	/**
	 * WebstartConfigClient's version returns the user and password slots as null, followed by the
	 * server url and context root.
	 */
	public String[] intialLoginPrompt(String preuser, String prepass, StandaloneConfigClient.BundleInfo bundleInfo);
}
