/*
 * Adapts another ConfigClient for Java Web Start launches. Most getters, setters and actions are
 * forwarded to the wrapped delegate, while launch-specific parameters (cookies, CSRF token name
 * and value, bundle paths, help path) are answered from StandaloneConfigClient._options. The
 * constructor copies the numbered cookie entries out of those options, and handleSessionAuth later
 * installs the first of them as the session cookie. Static helpers strip the jnlp. prefix from
 * system properties and can mark the launching JNLP file for deletion at exit. Version processing,
 * the SSL test and the login prompt do nothing, and the server-version and client-version
 * accessors throw.
 */
package com.pelmevel.app.config;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JApplet;

class WebstartConfigClient extends JApplet implements ConfigClient {

	private static final String JNLP_PREFIX = "jnlp.";
	static final String WEBSTART_APP_MANAGER = "jnlp.WebstartAppManager";
	private static final long serialVersionUID = 1L;
	/**
	 * Set once by the constructor; every forwarding method calls it directly.
	 */
	private ConfigClient delegate = null;
	/**
	 * Cookie entries keyed with their index suffix, such as CookieName1, so getParameter can
	 * return them under the same keys.
	 */
	private Map<String, String> cookiedata = new HashMap();
	/**
	 * The "name=value" of the first cookie found; it stays null when the options list no cookie.
	 */
	private String mainModeCookie;
	private String onlineHelpFromServer;

	WebstartConfigClient(ConfigClient delegate) {		
		this.delegate = delegate;
		// Runs during construction, so StandaloneConfigClient._options must already be filled
		// before this client is built.
		storeCookieData(StandaloneConfigClient._options);
	}

	static void handleJNLPFileDeletion() {
		try {
			// Acts only when the system property yfs.deleteJnlpFileOnExit is "true";
			// Boolean.getBoolean reads a system property rather than parsing a string.
			if (!Boolean.getBoolean("yfs.deleteJnlpFileOnExit")) {
				return;
			}

			// The path comes from the jnlpx.origFilenameArg property; deleteOnExit only registers
			// removal at JVM exit, and only for an existing regular file.
			String filePath = System.getProperty("jnlpx.origFilenameArg");
			if (!YFCCommon.isVoid(filePath)) {
				File f = new File(filePath);
				if (f.exists() && f.isFile()) {
					f.deleteOnExit();
				}
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so startup continues.
			System.out.println("could not register deletion of jnlp file:"
					+ e.getMessage());
		}

	}

	/**
	 * Copies each jnlp.-prefixed property to its unprefixed name and then removes the original, so
	 * jnlp.yfs.deleteJnlpFileOnExit becomes yfs.deleteJnlpFileOnExit; an existing unprefixed
	 * property with that name is overwritten. handleJNLPFileDeletion sees a flag passed with the
	 * prefix only after this has run.
	 */
	static void setSystemProperties() {
		// need to remove jnlp prefix from system properties arg
		Properties sys = System.getProperties();
		Map propmap = new HashMap();// map needed to avoid
									// ConcurrentModificationException
		for (String propName : sys.stringPropertyNames()) {
			if (propName != null && propName.startsWith(JNLP_PREFIX)) {
				propmap.put(propName, sys.getProperty(propName));
			}
		}
		for (Object key : propmap.keySet()) {
			System.setProperty(((String) key).substring(JNLP_PREFIX.length()),
					(String) propmap.get(key));
			System.clearProperty((String) key);
		}
	}

	// build and save cookie data
	private void storeCookieData(Map opts) {
		// Scans indices upward from 1 and stops at the first index with no CookieName, so if
		// cookies 1, 2 and 4 are given, cookie 4 is dropped.
		int i = 1;
		while (true) {
			String cookieName = (String) opts.get("CookieName" + i);
			String cookieValue = (String) opts.get("CookieValue" + i);
			String cookiePath = (String) opts.get("CookiePath" + i);
			String cookieVersionFromServer = (String) opts.get("CookieVersion" + i);
			
			if (YFCCommon.isVoid(cookieName)) {
				break;
			}
			cookiedata.put("CookieName" + i, cookieName);
			cookiedata.put("CookieValue" + i, cookieValue);
			cookiedata.put("CookiePath" + i, cookiePath);
			// The version is stored only when present, so a lookup of a missing CookieVersion
			// returns null.
			if(!YFCCommon.isVoid(cookieVersionFromServer)){
			    cookiedata.put("CookieVersion" + i, cookieVersionFromServer);
			}
			// Only the first cookie becomes mainModeCookie; for example, CookieName1=a and
			// CookieValue1=b give "a=b".
			if (YFCCommon.isVoid(mainModeCookie)) {
				mainModeCookie = cookieName + "=" + cookieValue;
			}
			i++;
		}

	}

	public String[] intialLoginPrompt(String preuser, String prepass, StandaloneConfigClient.BundleInfo bundleInfo) {
		// No prompt is shown: the user and password slots are null, and the url and context root
		// come from the delegate.
		return new String[] { null, null, getaUrl(), getContextRoot() };
	}

	public void testServerSSLConnection() throws Exception {
		// do nothing

	}

	public void processVersions() {
		// do nothing
	}

	public URL getDocumentBase() {
		return delegate.getDocumentBase();	
	}

	/**
	 * Launch-specific names are answered here, and everything else falls through to the delegate,
	 * so the delegate's fallbacks still apply.
	 */
	public String getParameter(String param) {
		if ("VersionDescriptions".equals(param)) {
			// VersionDescriptions comes only from options, with "" as the fallback, instead of
			// being built as SMCConfigClient builds its about text.
			return StandaloneConfigClient.readFromOptions(param, "");
		} else if ("sc_csrf_token_name".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param);
		} else if ("sc_csrf_token_value".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param);
		} else if (param != null
				&& (param.startsWith("CookieName")
						|| param.startsWith("CookieValue")
						|| param.startsWith("CookiePath") || param
						.startsWith("CookieVersion"))) {
			// Any name that starts with a cookie prefix is looked up in cookiedata; an unknown
			// index returns null.
			return (String) cookiedata.get(param);
		} else if ("MainModeModuleBundlePath".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param, "");
		} else if ("MainModeYcpApiBundle".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param, "ycpapibundle");
		} else if ("MainModeExtnBundle".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param,
					"extn/extnbundle");
		} else if ("OnlineHelpPath".equals(param)) {
			if (YFCCommon.isVoid(onlineHelpFromServer)) {
				// The server fetch is an argument, so it runs before the OnlineHelpPath option is
				// checked, even when that option is set and wins.
				onlineHelpFromServer = StandaloneConfigClient.readFromOptions(param, StandaloneConfigClient.fetchOnlineHelpPathFromServer(this));
			}
			return onlineHelpFromServer;
		} else if ("ForceCookieVersionZero".equals(param)) {
			return StandaloneConfigClient.readFromOptions(param);
		} else {
			return delegate.getParameter(param);
		}
	}

	public void handleSessionAuth() {
		// YFCUIUtils first processes this applet's cookies, and only then is the first cookie set
		// as a "name=value" string.
		YFCUIUtils.handleCookies(this);
		YFCUIUtils.setCookie(mainModeCookie);
	}

	public ClassLoader getBundleClassLoader() {
		// load bundle resources from the server's /yfscommon/ path under the context root
		String path = getaUrl() + getContextRoot() + "/yfscommon/";
		try {
			return new URLClassLoader(new URL[] { new URL(path) });
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A bad path is rethrown as an unchecked exception naming the path, so callers never
			// receive a null loader.
			throw new RuntimeException(
					"Could not create class loader for bundle properties from path:"
							+ path);
		}

	}

	/**
	 * This launch mode keeps no server version document, and any call throws
	 * UnsupportedOperationException.
	 */
	public YFCDocument getServerVersionXML() {
		throw new UnsupportedOperationException();
	}

	public void setServerVersionXML(YFCDocument serverVersionXML) {
		throw new UnsupportedOperationException();

	}

	public String getClientVersionText() {
		throw new UnsupportedOperationException();
	}

	public void setClientVersionText(String clientVersionText) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Connection settings live only in the delegate, so values set through this wrapper and
	 * through the delegate are the same.
	 */
	public String getaUrl() {
		return delegate.getaUrl();
	}

	public void setaUrl(String url) {
		delegate.setaUrl(url);;
	}

	public String getProcessTypeId() {
		return delegate.getProcessTypeId();
	}

	public void setProcessTypeId(String processTypeId) {
		delegate.setProcessTypeId(processTypeId);;
	}

	public String getContextRoot() {
		return delegate.getContextRoot();
	}

	public void setContextRoot(String contextRoot) {
		delegate.setContextRoot(contextRoot);;
	}

	public String getAboutBoxText() {
		return delegate.getAboutBoxText();
	}

	public void setAboutBoxText(String aboutBoxText) {
		delegate.setAboutBoxText(aboutBoxText);;
	}

	public String name() {
		return delegate.name();
	}


	public YFCFrame getMainForm_Wrap() {
		return delegate.getMainForm_Wrap();
	}

	public boolean getErrorDuringLoad_Wrap() {
		return delegate.getErrorDuringLoad_Wrap();
	}

	public void loadVersionDescriptions(String param) {
		delegate.loadVersionDescriptions(param);;
	}

	public YFCDocument post(String methodName, YFCDocument doc) {
		return delegate.post(methodName, doc);
	}

	public void setMainMode_Wrap(String user, String pass, StandaloneConfigClient.BundleInfo bundleInfo) {
		delegate.setMainMode_Wrap(user, pass, bundleInfo);;
	}

	public void showMenu() {
		delegate.showMenu();
	}

	public void resetTitleWithUser() {
		delegate.resetTitleWithUser();
	}

}
