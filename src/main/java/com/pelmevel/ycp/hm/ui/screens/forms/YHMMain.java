package com.pelmevel.ycp.hm.ui.screens.forms;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.icu.util.UResourceBundle;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.common.YLoginFailedException;
import com.pelmevel.ycp.hm.ui.screens.YHMTopLevelBehavior;
import com.pelmevel.ycp.hm.ui.screens.dao.YHMMonitorRepository;
import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPFontManager;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.laf.YFCLookAndFeel;
import com.pelmevel.yfc.ui.laf.YFCTheme;
import com.pelmevel.yfc.ui.util.YFCIconFactory;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Main frame.
 *
 */
public class YHMMain extends YFCFrame implements ActionListener {
	/**
	 * Server URL given at construction; identifyServer keeps only its protocol, host and port. It
	 * stays null with the no-arg constructor, so identifyServer then fails.
	 */
	private URL aUrl = null;

	/**
	 * Servlet used to obtain application resources.
	 */
	public final String yantraConfigServlet = "com.pelmevel.app.config.YantraConfigServlet";

	private final String YHM_MONITOR_SERVLET= "com.pelmevel.ycp.hm.ui.backend.YHMMonitorServlet";

	/**
	 * The application name.
	 */
	private String applicationName = null;

	/**
	 * Applet.
	 */
	private JApplet aYApp = null;

	// begin objects holding information about the user
	private String userid = null;
	private YFCLocale activeLocale = null;
	private static YFCDocument dataTypeDoc = null;

	// end objects holding information about the user

	/**
	 * The current panel.
	 */
	private YFCPanel currentPanel = null;

	/**
	 * Collection of resources in the application. Runtime permission check does
	 * not take place for ResourceId AttributeNames which are not hardcoded here.

	 */
	private ArrayList allValidPermissionResources = new ArrayList();


	/**
	 * Interval in milliseconds for polling the statistics.
	 */
	private int refreshInterval = 600000;

	private YHMTopLevelBehavior topLevelBehavior = null;

	/**
	 * Set to true on every login failure and back to false only after doLogin logs in
	 * successfully.
	 */
	private boolean sessionExpired = false;

	/**
	 * Permission constant for ClearCache
	 */
	public final String YHM_CLEAR_CACHE_PERMISSION = "YSMD010I15A02";
	/**
	 * Permission constant for Suspend Agent
	 */
	public final String YHM_SUSPEND_AGENT_PERMISSION = "YSMD010I02A01";
	
	/**
	 * Permission constant for Tracing
	 */
	public final String YHM_TRACING_PERMISSION = "YSMD010SV3";
	/**
	 * Permission constant for Change Threads
	 */
	public final String YHM_CHANGE_THREADS_PERMISSION = "YSMD020SV2";
	/**
	 * Permission constant for Disable Cache
	 */
	public final String YHM_DISABLE_CACHE_PERMISSION = "YSMD050SV3";
	
	/**
	 * Permission constant for Change Threshold
	 */
	public final String YHM_CHANGE_THRESHOLD_PERMISSION = "YSMD088SV1";
	
	private static final String LOGO_ICON = "com/pelmevel/ycp/ui/icons/Swooshes_White_16x.gif";

	/**
	 * Standard constructor.
	 */
	public YHMMain() {
		initComponents();
	}

	/**
	 * Creates a new instance of YHMMain
	 *
	 * @param baseURL The url object
	 */
	public YHMMain(URL baseURL) {
		this.aUrl=baseURL;
		initComponents();
	}
	 /**
		 * To set applet.
		 *
		 * @param x
		 */
	public void setApplet(JApplet x) {
		this.aYApp = x;
	}
	 /**
		 * To get applet.
		 *
		 * @return JApplet
		 */
	public JApplet getApplet() {
		return this.aYApp;
	}

	/**
	 * Sets the application version descriptions.
	 *
	 * @param s The version descriptions
	 */
	public void loadVersionDescriptions(String s) {
		VersionManager.setVersionDescriptions(s);
	}

	 /**
		 * Posts the document to the given servlet method, logging in again
		 * if the session has expired.
		 *
		 * @return YFCDocument
		 * @param aUrl
		 * @param methodName
		 * @param doc
		 *
		 * @throws YFCException
		 */
	public YFCDocument post(String aUrl, String methodName, YFCDocument doc)
		throws YFCException {

		YFCDocument outDoc;
		try {
			// An empty document (no root element) is swapped for one with a YDummy root, so the
			// post always sends a root element.
			if (doc.getDocumentElement() == null) { // replace an empty document with a dummy one
				doc = YFCDocument.createDocument("YDummy");
			}
			YCPUISystem.trace(doc);
			outDoc = super.post(aUrl, methodName, doc);
		} catch (YLoginFailedException ex) {
			//session is logged out. Try login back again
			setSessionExpired(true);
			// In main mode the connection-lost dialog is skipped and the flow goes straight to
			// relogin.
			if(!mainMode){
				JOptionPane.showMessageDialog(this ,getString("YHM_Connection_Lost"));			
			}
			// With relogin disabled this call throws, so the exception leaves post and no retry
			// happens.
			if(!bReloginSupported){
				showReLoginNotSupportedMessage();
			}else if (YFCObject.equals("Y",YCPUISystem.getSystemProperty("EnableHttpsPasswordPrompt")))
				doSecuredLogin(aUrl,methodName,doc);
			else	
				doLogin(aUrl,methodName,doc);
			
			//now call again
			outDoc = post(aUrl, methodName, doc);
		} catch (YFCException ex) {
			// Any other YFCException is traced and rethrown unchanged, so only a login failure
			// triggers the relogin and retry path.
			YCPUISystem.trace("YHMMain post(String,String,YFCDocument) exception thrown:\n" + ex);
			throw ex;
		}
		if (outDoc != null) {
			YCPUISystem.trace(outDoc);
		}
		return outDoc;

	}
		
 	/**
 	 * Set session expired indicator.
 	 * @param isExpired True if session expired, False otherwise.
 	 */	
	private void setSessionExpired(boolean isExpired){
		sessionExpired = isExpired;
		
	}
	
 	/**
 	 * Returns session expired indicator.
 	 * @return True if session expired, False otherwise.
 	 */	
	public boolean isSessionExpired(){
		return sessionExpired;
	}
	
 	/**
 	 * Checks to see if the session is valid.
 	 */
	public void checkSession(){
		try{
			YFCDocument inDoc = YFCDocument.createDocument("Dummy");
			// This calls super.post directly, bypassing relogin. A login failure only sets the
			// expired flag, which is never cleared here, and other YFCExceptions propagate.
			super.post(yantraConfigServlet, "getUserInformation", inDoc);
		}catch(YLoginFailedException e){
			setSessionExpired(true);
		}
	}
	
	/**
	 *	Iniialize the relogin supported respecting the input.
	 * @param strReloginNotSupported String - either "true" or "false" (case-insensitive)
	 * 
	 */
	void setReLoginNotSupported(String strReloginNotSupported){
		// Only "true", in any case, disables relogin; null or any other value enables it. The flag
		// is static, so it applies to every instance in the VM.
		bReloginSupported = !"true".equalsIgnoreCase(strReloginNotSupported);	
	}
		
	/**
	 * Throws an appropriate message when relogin is not supported.
	 *
	 */		
	private void showReLoginNotSupportedMessage(){
		throw new YFCException(getString("Session_Expired_Relaunch_Application"));
	}
		
 	/**
	 * Pops up a modal dialog asking the user to log in through the console;
	 * throws if the user does not confirm.
	 */	
	private void doSecuredLogin(String aUrl, String methodName, YFCDocument doc){
		//show a confirm dialog	

			int pwd = JOptionPane.showOptionDialog(this,
						getString("Login_Through_Console_Message_System_Management"),
						getString("Session_Timed_Out"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, //icon
						null,//options
						null //initial value
						);
			// No login call is made here; on OK the caller just retries the post and relies on the
			// session having been restored through the console. The session-expired flag is not
			// cleared on this path.
			if(pwd!=JOptionPane.OK_OPTION)
				throw new YFCException(getString("NoLonger_Connected_Message"));						
	}

  	/**
 	 * Logs in again. In main mode the stored credentials are used if present,
 	 * otherwise a modal dialog asks for the user's password.
 	 */
	private void doLogin(String aUrl, String methodName, YFCDocument doc) {

		// Stored credentials are used at most once. The finally block clears the password even
		// when the login fails, so any later expiry falls back to the password dialog.
		if (mainMode && mainUserId != null && mainPassword != null) {
			try {
				callApiLogin(mainUserId, mainPassword);
				setSessionExpired(false);
			} finally {
				mainPassword = null; // dont hold onto it longer than necessary
			}
			return;
		}

		JPanel jPnl = new JPanel();

		JLabel jLb1 = new JLabel();
		jLb1.setText(getString("Enter_Password"));

		jPnl.setLayout(new GridLayout(2, 1));

		jPnl.add(jLb1);

		JPasswordField oPwd = new JPasswordField();
		jPnl.add(oPwd);

		String userid = getLoginId();
		String password=null;
		int pwd = JOptionPane.showOptionDialog(this,
				jPnl,
				getString("Session_Timed_Out"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null, //icon
				null,//options
				null //initial value
				);

		if (pwd == JOptionPane.OK_OPTION) {
			password = new String(oPwd.getPassword());
			callApiLogin(userid, password);		
			setSessionExpired(false);
		}
		else
			throw new YFCException(getString("NoLonger_Connected_Message"));

	}
	
	/**
 	 * Logs in again.
 	 */
	public void doLogin() {	

		// The arguments are ignored by the private doLogin, so nulls are fine here.
		doLogin(null, null, null);

	}
	private void callApiLogin(String userid, String password) {
		YFCDocument aDoc = YFCDocument.createDocument("UserLogin");
		YFCElement root = aDoc.getDocumentElement();
		root.setAttribute("UserId", userid);
		root.setAttribute("Password",password);
		// The cookie is cleared only in main mode and only when the reset flag was passed to
		// setMainMode.
		if (mainMode && resetCookieBeforeLogin) {
			YFCUIUtils.setCookie(null);
		}
		// The login goes through post, so a rejected login raises YLoginFailedException and
		// re-enters the relogin flow.
		post(yantraConfigServlet, "login", aDoc);
	}
	@Override
	public void showDialog(YFCPanel form) {
		currentPanel = form;
		super.showDialog(form);
	}

	/**
	 * Initializes the application.
	 */
	public void init() {
		try {
			// Any failure here exits only in main mode; otherwise it is swallowed.
			setSize(1440, 735);

			YHMMonitorRepository.getInstance().clearRepository();
		} catch (Exception ex) {

			exitForm(null);
		}
	}

	/**
	 * These static fields are shared by every YHMMain in the VM and are set only through
	 * setMainMode.
	 */
	private static boolean bReloginSupported = true;
	
	/**
	 * Flag indicating if the form is to be displayed in main-mode.
	 */
	
	private static boolean mainMode = false;

	private static boolean resetCookieBeforeLogin = false;

	private static String mainUserId;

	private static String mainPassword;

	private static String mainModeModuleBundlePath;
	private static String mainModeYcpApiBundle;
	private static String mainModeExtnBundle;
	private static ClassLoader mainModeBundleClassLoader;

	/**
	 * Used to indicate that this VM is running in main(String[]).
	 */
	static void setMainMode(boolean mode, String userId, String password,
			boolean resetCookieBeforeLoginFlag) {
		// Defaults to relative resource paths and the calling thread's context class loader.
		setMainMode(mode, userId, password, resetCookieBeforeLoginFlag,
				"resources/", "resources/ycpapibundle",
				"resources/extn/extnbundle", Thread.currentThread()
						.getContextClassLoader());
	}

	static void setMainMode(boolean mode, String userId, String password,
			boolean resetCookieBeforeLoginFlag, String moduleBundlePath,
			String ycpBundle, String extnBundle, ClassLoader bundleClassLoader) {
		mainMode = mode;

		mainUserId = userId;
		mainPassword = password;
		resetCookieBeforeLogin = resetCookieBeforeLoginFlag;
		mainModeModuleBundlePath = moduleBundlePath;
		mainModeYcpApiBundle = ycpBundle;
		mainModeExtnBundle = extnBundle;
		mainModeBundleClassLoader = bundleClassLoader;

		// initializes YFCUIUtils.mainMode too.
		YFCUIUtils.setMainMode(mode);
	}

	
	/**
	 * Used to find out if main-mode is on.
	 */
	public static boolean getMainMode() {
		return mainMode;
	}

	
	/**
	 * Loads the YFS core resources.
	 */
	public void loadResourceBundles() {
		initResourceBundle();

		String ycpApiBundle;

		ClassLoader cl = Thread.currentThread().getContextClassLoader();

		// The choice follows YFCUIUtils main mode, which main sets alone: then the bundle that
		// setMainMode defaults to is read. This class's main mode overrides the path and class
		// loader with those given to setMainMode.
		if (YFCUIUtils.isMainMode()) {
			ycpApiBundle = "resources/ycpapibundle";
		} else {
			ycpApiBundle = getContextPath() + "/yfscommon/ycpapibundle";
		}
		if (mainMode) {
			ycpApiBundle = mainModeYcpApiBundle;
			cl = mainModeBundleClassLoader;
		}

		// activeLocale must already be set by setLocale, or this throws NullPointerException.
		UResourceBundle oycpApiBnd = UResourceBundle.getBundleInstance(
				ycpApiBundle, activeLocale.getLocale(), cl);
		addResourceBundle(oycpApiBnd);

	}
	
	

	/**
	 * Loads the YFS core resources.
	 */
	public void loadResourceBundles(String sModuleResourceBundles) {
		initResourceBundle();

		String extnBundle;
		String ycpApiBundle;
		String sModuleBundlePath;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();

		if (YFCUIUtils.isMainMode()) {
			extnBundle = "webpages/extn/extnbundle";
			ycpApiBundle = "webpages/yfscommon/ycpapibundle";
			sModuleBundlePath = "webpages/yfscommon/";
		} else {
			extnBundle = getContextPath() + "/extn/extnbundle";
			ycpApiBundle = getContextPath() + "/yfscommon/ycpapibundle";
			sModuleBundlePath = getContextPath() + "/yfscommon/";
		}

		// A second stage: this class's main mode overrides the YFCUIUtils-based paths and class
		// loader with those given to setMainMode.
		if (mainMode) {
			extnBundle = mainModeExtnBundle;
			ycpApiBundle = mainModeYcpApiBundle;
			sModuleBundlePath = mainModeModuleBundlePath;
			cl = mainModeBundleClassLoader;
		}

		// A missing extension bundle is only traced. A missing module or core API bundle
		// propagates MissingResourceException.
		try {
			UResourceBundle oextnBnd = UResourceBundle.getBundleInstance(
					extnBundle, activeLocale.getLocale(), cl);
			addResourceBundle(oextnBnd);
		} catch (MissingResourceException mrex) {
			YCPUISystem
					.trace("Warning: Could not load extnBundle.properties");
		}

		if (!YFCCommon.isVoid(sModuleResourceBundles)) {
			loadModuleBundles(sModuleBundlePath, sModuleResourceBundles, cl);
		}

		UResourceBundle oycpApiBnd = UResourceBundle.getBundleInstance(
				ycpApiBundle, activeLocale.getLocale(), cl);
		addResourceBundle(oycpApiBnd);

	}

	private void loadModuleBundles(String sModuleBundlePath,
			String sModuleResourceBundles, ClassLoader bundleClassLoader) {
		StringTokenizer st = new StringTokenizer(
				sModuleResourceBundles, ",");
		while (st.hasMoreTokens()) {
			// The path is joined without a separator, so it must end with "/"; e.g.
			// "webpages/yfscommon/" + "hmbundle". Tokens are not trimmed.
			String sModBundle = sModuleBundlePath + st.nextToken();
			UResourceBundle oModuleBundle = UResourceBundle
					.getBundleInstance(sModBundle, activeLocale
							.getLocale(), bundleClassLoader);
			addResourceBundle(oModuleBundle);
		}
	}
	
	/**
	 * Loads the basic icons in the yantra icon jar file.
	 * @param moduleIconJars 
	 * 		- comma-separated-string of additional jars to be loaded
	 */
	public void loadIcons(String moduleIconJars) {

		boolean checkIconCP = YFCUIUtils.isMainMode();

		// load the basic icons, then the module icons, if any
		YFCIconFactory ic = new YFCIconFactory("/yantraicons", getLocale(),
				checkIconCP);
		setIconFactory(ic);

		handleModuleIconJars(ic, moduleIconJars);
		
		// The instanceof check also covers a null result from getIcon.
		if(getIcon(LOGO_ICON) instanceof ImageIcon){
			setIconImage(((ImageIcon)getIcon(LOGO_ICON)).getImage());
		}	
		
	}	
		private void handleModuleIconJars(YFCIconFactory ic, String moduleIconJars) {
			
			if(YFCObject.isVoid(moduleIconJars))
				return;
			StringTokenizer st = new StringTokenizer(moduleIconJars, ",");
	
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				// Each jar name gets a leading "/", e.g. "hmicons.jar" becomes "/hmicons.jar".
				// This needs activeLocale unless the list is void.
				ic.addIconJar("/" + s, activeLocale.getLocale());
			}
	
		}


	/**
	 * Identify the server.
	 */
	public void identifyServer() throws Exception {
			 try {
			 	
			 	// Only protocol, host and port of aUrl are kept. E.g. context "/app" gives the
			 	// path "/app/servlets/"; a port of -1 means the protocol default.
			 	setBaseURL(new URL(aUrl.getProtocol(), aUrl.getHost(),
						aUrl.getPort(), getContextPath() + "/servlets/"));
			 }
			 catch (Exception ex) {
			 	ex.printStackTrace();
				throw ex;
			}
	}

	/**
	 * Called once the application is identified.
	 */
	public YFCDocument loadResources() {
		YFCDocument dummyDoc = YFCDocument.createDocument("Dummy");		
		YFCDocument resourceDoc = callMonitorServlet("getMonitorApplicationXML", dummyDoc);
		transformResourcesDocument(resourceDoc);
		
		return resourceDoc;
	}
	
	/**
	 * This method transforms the input resource document obtained from the
	 * MonitorServlet. A help action is added to every Form in the FormDefs
	 * that does not set HideScreenLevelHelp, so that the help is accessible
	 * without adding the XML properties for each form.
	 *
	 */
	private void transformResourcesDocument(YFCDocument inResourceDoc){
		if(null != inResourceDoc){
			YFCElement rootElem = inResourceDoc.getDocumentElement();
			// Passing true creates FormDefs if it is absent, so a document without it passes
			// through with an empty FormDefs.
			YFCElement formDefsElem = rootElem.getChildElement("FormDefs",true);
			Iterator i = formDefsElem.getChildren();
			while(i.hasNext()){
				YFCElement singleFormDef = (YFCElement)i.next();
				if(YFCObject.equals("Form", singleFormDef.getNodeName())){
					if(!singleFormDef.getBooleanAttribute( "HideScreenLevelHelp" )){
						//For every valid form get the action children element and add
						//the help button to the actions.
						YFCElement actionsElem = singleFormDef.getChildElement("Actions", true);
						// The help action is appended on every call, so transforming the same
						// document twice adds duplicate help actions.
						YFCElement helpActionElem = actionsElem.createChild("Action");
						helpActionElem.setAttribute("Name","btnHelp");
						helpActionElem.setAttribute("ID","btnHelp");
						helpActionElem.setAttribute("Description","MENU_CONFIG_Help");
						helpActionElem.setAttribute("Icon","com/pelmevel/ycp/ui/icons/help.gif");
					}
				}
			}
			
		}
	}

	
	/**
	 * Used to call the monitor servlet
	 * 
	 * @param methodName the method name
	 * @param inputDoc the input  message
	 */
	public YFCDocument callMonitorServlet(String methodName, YFCDocument inputDoc) {
		return post(YHM_MONITOR_SERVLET,methodName,inputDoc);
		
	}

	public YFCDocument callExposedAPI(String methodName, YFCDocument inputDoc) {
		// This modifies the caller's document, which must have a root element.
		inputDoc.getDocumentElement().setAttribute("ExternalAPIName",methodName);
		return post(YHM_MONITOR_SERVLET,"callSystemExposedAPI",inputDoc);
		
	}


	/**
	 * Used to initialize the Locale information.
	 */
	public void initinalizeLocale() {
		setUserInfo();
		setLocale();

	} // method

	/**
	 * Defines the application from the resources document and shows the main form.
	 *
	 * @param resourcesDoc The resources YFCDocument
	 *
	 * @throws Exception
	 */
	public void loadApplication(YFCDocument resourcesDoc) throws Exception {
		YFCElement root;
		root = resourcesDoc.getDocumentElement();
		try {
			YCPUISystem.trace("YHMMain---->resourcesDoc.getString():" + resourcesDoc.getString());
			defineApplication(resourcesDoc);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		// Permissions are loaded before the checked resource list is registered. Until
		// setValidPermissionResources runs, hasPermission returns true for every id.
		loadUserPermissions();
		setValidPermissionResources();
		// The tray tooltips call getCurrentFont, so a YFC locale must already be set.
		initSysTray();
		YHMScreenUtils.setFrame(YHMMain.this);
		
		//Determine if stats need to be polled.
		YFCDocument inDoc = YFCDocument.createDocument("StatPollInterval");
		YFCDocument pollIntDoc = callMonitorServlet("getStatPollInterval", inDoc);
		if(null != pollIntDoc){
			YFCElement pollIntElem = pollIntDoc.getDocumentElement();
			// A void attribute keeps the current interval; the default 600000 ms is 10 minutes.
			if(!YFCCommon.isVoid(pollIntElem.getAttribute("StatPollInterval"))){
				refreshInterval = pollIntElem.getIntAttribute("StatPollInterval");
			}
		}

		YFCPanel mainPanel = newForm("YHMMAIN");
		getFormContainer().add(mainPanel, "Center");
		setTitle(getString("Yantra_System_Management"));
		
	}

	/**
	 * Show the Main Title with login information..
	 */	
	public void resetTitleWithUser(){
		String contextPath = getContextPath();
		// A context path without a leading slash gets a trailing one, e.g. "app" becomes "app/".
		// The user part is appended to the current title, so each call lengthens it.
		if ((contextPath != null) && !contextPath.startsWith("/")) {
			contextPath = contextPath + "/";
		} 
		
		setTitle(getTitle() + 
		" [" + getLoginId() + "@" + aUrl + contextPath + "]");
		
	}

	/**
	 * Returns whether the user holds the specified permission. Only the
	 * resources registered in setValidPermissionResources are checked;
	 * any other resource is always permitted.
	 *
	 * @param funcId - a valid ResourceId
	 */
	public boolean hasPermission(String funcId){
		if(allValidPermissionResources.contains(funcId))
			return super.hasPermission(funcId);
		return true;
	}

	private void setValidPermissionResources(){
		// Calling this again adds duplicates, which does not change the contains check in
		// hasPermission.
		allValidPermissionResources.add(YHM_CLEAR_CACHE_PERMISSION);
		allValidPermissionResources.add(YHM_SUSPEND_AGENT_PERMISSION);
		allValidPermissionResources.add(YHM_TRACING_PERMISSION);
		allValidPermissionResources.add(YHM_CHANGE_THREADS_PERMISSION);
		allValidPermissionResources.add(YHM_DISABLE_CACHE_PERMISSION);
		allValidPermissionResources.add(YHM_CHANGE_THRESHOLD_PERMISSION);
	}

	/**
	 * Calls getResourcesForUser through the monitor servlet and passes the
	 * resulting permissions on to the parent frame.
	 */
	private void loadUserPermissions() {
		YFCDocument permInputDoc = YFCDocument.createDocument(
				"getResourcesForUser");
		YFCElement permInputElem = permInputDoc.getDocumentElement();
		permInputElem.setAttribute("ResourceId", "system");
		permInputElem.setAttribute("Loginid", getLoginId());

		permInputElem.setAttribute("ExternalAPIName", "getResourcesForUser");
		// This posts "getExposedAPI" directly, not "callSystemExposedAPI" as callExposedAPI does.
		YFCDocument permissionDoc = post(YHM_MONITOR_SERVLET, 
						"getExposedAPI", permInputDoc);
		
		YCPUISystem.trace("loadUserPermissions:permissionDoc:"+permissionDoc.getString());
		
		YFCDocument transPermDoc = transformPermissionElement(permissionDoc);
		initPermissions(transPermDoc);

	}

	
	/**
	 * The input is the output document from the getResourcesForUser API.
	 * The resulting document is parsed and the appropriate transformation
	 * into the required <Permissions> XML is done.
	 * 
	 * @param inPermsDoc Document to transform into a permission doc
	 * @return a permission doc with a Function element per ResourceId
	 */
	private YFCDocument transformPermissionElement(YFCDocument inPermsDoc) {
		YFCDocument outputDoc = YFCDocument.createDocument("Permissions");
		YFCElement outputElem = outputDoc.getDocumentElement();
		YFCElement functionElem = null;
		// A null input yields an empty Permissions document. Otherwise the root ResourceId, if
		// present, plus every Resource element found by tag name each become one Function node
		// value. E.g. ResourceId="system" with two Resource children gives three Functions.
		if (null != inPermsDoc) {
			YFCElement inPermsElem = inPermsDoc.getDocumentElement();
			if(inPermsElem.hasAttribute("ResourceId")){
				functionElem = outputElem.createChild("Function");
				functionElem.setNodeValue(inPermsElem.getAttribute("ResourceId"));
			}
			YFCNodeList resourceList = inPermsElem.getElementsByTagName("Resource");
			if (resourceList != null) {
				for (int i = 0; i < resourceList.getLength(); i++) {
					YFCElement singleResourceElem = (YFCElement)resourceList.item(i);									
					functionElem = outputElem.createChild("Function");
					functionElem.setNodeValue(singleResourceElem.getAttribute("ResourceId"));
				}
			}
		}
		return outputDoc;
	}
	

	/**
	 * Load meta data.
	 */
	public void loadMetaData() {
		// The data types are cached statically, so they are fetched and parsed once per VM and
		// shared by all instances.
		if(dataTypeDoc==null){
			dataTypeDoc = YCPScreenUtils.getDataTypesXML(this);
			YFCDataTypeRepository.getInstance().parse(dataTypeDoc.getDocumentElement());
		}

	}

	/**
	 * Visit parent to get information about the user, application, resources.
	 */
	public void initEnv() throws YFCException {
		try {
			loadResourceBundles();
			loadIcons("");
			// The server must be identified before loadResources posts to the monitor servlet.
			// setUserInfo must precede loadApplication, which uses the login id for permissions.
			identifyServer();
			YFCDocument resourcesDoc = loadResources();
			setUserInfo();
			loadApplication(resourcesDoc);			
			loadMetaData();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure, checked or not, is wrapped in a YFCException.
			throw new YFCException(ex);
		}
	}


	/**
	 * Set the application name.
	 *
	 * @param appName The name of the application to be set
	 */
	public void setApplicationName(String appName) {
		applicationName = appName;
	}

	/**
	 * Returns the application name.
	 *
	 * @return String
	 */
	public String getApplicationName() {
		if (YFCObject.isVoid(applicationName)) {
			// A void name falls back to this fixed id.
			return "YFSSYS00002";

		}
		return applicationName;
	}



		private void setUserInfo() {
			YFCDocument dummyDoc = YFCDocument.createDocument("Dummy");
			YFCDocument outDoc = post(yantraConfigServlet, "getUserInformation", dummyDoc);
			YFCElement root = outDoc.getDocumentElement();
			// In main mode getLoginId still prefers the user id given to setMainMode over this
			// one.
			setLoginId(root.getAttribute("Loginid"));
			YCPUISystem.setFrame(this);
			YCPUISystem.setSystemProperties(root);

		}

		private void setLocale() throws YFCException {

			YFCDocument localeDoc = post(yantraConfigServlet, "getAvailableLocales",YFCDocument.createDocument());
			
			YFCDocument systemLocaleDoc = callMonitorServlet("getBackendLocale",YFCDocument.createDocument());

			// With a null locale document, activeLocale stays null.
			if(!YFCObject.isNull(localeDoc)) {

				YFCElement localeElement=localeDoc.getDocumentElement();

				// The user's DefaultLocale is read first, then overwritten with the backend locale
				// code before YFCLocale.init. The frame and activeLocale still use the user's
				// locale.
				String userLocale = localeElement.getAttribute("DefaultLocale");				
			
				localeElement.setAttribute("DefaultLocale",systemLocaleDoc.getDocumentElement().getAttribute("LocaleCode"));//set locale from VM
				
				YFCLocale.init(localeElement);
				setYFCLocale(YFCLocale.getYFCLocale(userLocale));
				activeLocale = YFCLocale.getYFCLocale(userLocale);

			}//if


		}
	/**
	 * Initialize the system tray.
	 */
	private void initSysTray() {

		JLabel userInfo = new JLabel();
		userInfo.setText(null);
		userInfo.setIcon(getIcon("com/pelmevel/ycp/ui/icons/user.gif"));

		userInfo.setToolTipText("<html><body>"+
		"<table border=0 cellpadding=2 cellspacing=0>"+
		"<tr><td><font  "+getCurrentFont()+">" + getString("User_ID")+ ": " + userid + "</font></td></tr>" +
		"<tr><td><font  "+getCurrentFont()+">" + getString("User_Name")+": " + YCPUISystem.getSystemProperty("UserName")
		+ "</font></td></tr>"+
		"<td><font  "+getCurrentFont()+">"  +
		getString("OrganizationCode") + ": " + YCPUISystem.getOrganizationCode() +
		"</font></td></tr></table>"+
		"</body></html>");

		addToSysTray(userInfo);

		JLabel localeInfo = new JLabel();
		localeInfo.setText(null);
		localeInfo.setIcon(getIcon("com/pelmevel/ycp/ui/icons/locale.gif"));
		if(getYFCLocale() != null)
			localeInfo.setToolTipText(
				"<html><body><table border=0 cellpadding=2 cellspacing=0><tr><td>" +
				"<font  "+getCurrentFont()+">" + getString("Locale_Code") + ": " + YCPUISystem.getLocaleCode() + "</font></td></tr>" +
				"<tr><td><font  "+getCurrentFont()+">" + getString("Locale_Name")+ ": "
				+ getYFCLocale().getLocaleDescription() +
				"</font></td></tr>"+
				"<td><font  "+getCurrentFont()+">" + getString("Date_Format")+ ": " + getYFCLocale().getDateFormat() +
				"</font></td></tr></table></body></html>");
		else
			// fall back
			localeInfo.setToolTipText("US English");
		addToSysTray(localeInfo);
		
		initTracer();

	}
	
public String getCurrentFont(){
	// Requires getYFCLocale to be non-null.
	Font font=YCPFontManager.getFont(getYFCLocale().getLocaleCode(),true);
	// e.g. a 12-point plain "Dialog" font gives "face='Dialog' size='12' style='0'"; style is the
	// AWT style int.
	return "face='"+font.getFontName()+"' size='"+font.getSize()+"' style='"+font.getStyle()+"'";
}
	/**
	 * Initialize the Tracer.
	 */
	private void initTracer(){

		final JButton tracer = new JButton();
		tracer.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		tracer.setBorderPainted(false);
		tracer.setFocusPainted(false);
		// actionPerformed recognises the button by this name.
		tracer.setName("Tracer");
		tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/disallow.gif"));
		tracer.setToolTipText(getString("Check_to_enable_trace"));
		addToSysTray(tracer);
		
		tracer.addActionListener(this);
	
	}
	/**
	 * An action listener
	 * @param event
	 */
	public void actionPerformed(ActionEvent event){
		if(event.getSource() instanceof JButton) {
			JButton tracer = (JButton) event.getSource();
			if("Tracer".equals(tracer.getName())) {
				// Tracing is a global switch; the icon and tooltip show the new state.
				if(YCPUISystem.isTraceOn()) {
					YCPUISystem.setTrace(false);
					tracer.setToolTipText(getString("Check_to_enable_trace"));
					tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/disallow.gif"));					
				}
				else {
					YCPUISystem.setTrace(true);
					tracer.setToolTipText(getString("Uncheck_to_disable_trace"));
					tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/allow.gif"));	
				}
			}// end if the Tracer button is clicked
		}//end if the event source is a JButton
		
	}//end actionPerformed
	/**
	 * To set Toplevel behavior
	 * @param topBehavior
	 */
	public void setTopLevelBehavior(YHMTopLevelBehavior topBehavior){
		topLevelBehavior = topBehavior;
	}
	/**
	 * Call performUpdate() of the topLevel tab.
	 */
	public void refreshRepository(){
		if(null != topLevelBehavior)
			topLevelBehavior.performUpdate();
	}
	/**
	 * Call revalidateAllComponents() of the topLevel tab.
	 */
	public void validateTopPanel(){
		if(null != topLevelBehavior)
			topLevelBehavior.revalidateAllComponents();
	}
	
	/**
	 * To initialize components
	 */
	private void initComponents(){
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent evt){
				exitForm(evt);
			}
		});
	}
	
	/**
	 * To exit the form
	 * @param evt
	 */
	private void exitForm(WindowEvent evt){
		// Outside main mode closing the window does nothing here, and a failed init is swallowed.
		if (mainMode) {
			System.exit(0);
		}
	}
	/**
	 * Used to open help
	 */
	public void invokeOnlineHelp(){
		invokeOnlineHelp("YHMMAIN");	
	}

	/**
	 * To invoke online help for the given screeen
	 */
	public void invokeOnlineHelp(String formID){
		// formID is only traced; the same onlineHelpPath is opened for every form.
		YCPUISystem.trace("Opening online help for form: " + formID);
		try {
			if (mainMode) {
				boolean ret = YFCUIUtils.openURLInBrowser(onlineHelpPath);
				if (!ret) {
					YCPUISystem.trace("could not open help url:"
							+ onlineHelpPath);
				}
				return;
			}
			
			// Here onlineHelpPath must be a full URL with a protocol. Otherwise new URL throws,
			// and the exception is only printed. A null applet fails the same way.
			getApplet().getAppletContext().showDocument(
					new URL(onlineHelpPath),
					"Yantra System Management Console Online Help");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Used to get the refresh interval
	 * @return int
	 */
	public int getRefreshInterval(){
		return refreshInterval;
	}

	/**
	 * Used to set the refresh interval
	 * @param interval
	 */
	private void setRefreshInterval(int interval){
		refreshInterval = interval;
	}

	/**
	 * Main method. This is the entry point.
	 * @param args String[]
	 */
	public static void main(final String args[]) throws Exception
	{
		try
		{
			String path = null;
			URL aUrl;
			if (args.length == 0) {
				aUrl = new URL("http://localhost:9080/platformdemo/servlets/");
				path = "/platformdemo";
			} else {
				aUrl = new URL(args[0] + "/servlets/");//url
				// The context path runs from the last '/' of the base argument; e.g. a base ending
				// in "/app" gives "/app" and a servlet URL of base + "/servlets/".
				path = args[0].substring(args[0].lastIndexOf('/'));
			}
			
			
			
			// Only YFCUIUtils is switched to main mode here. This class's mainMode stays false
			// unless setMainMode is called, so the connection-lost dialog still shows and closing
			// the window does not exit.
			YFCUIUtils.setMainMode(true);

			YHMMain mainForm = new YHMMain(aUrl);
			
			if (path != null) {				
				mainForm.setContextPath(path);
			}

			// The second argument is the login id; without it "consoleadmin" is used.
			if (args.length > 1) {
				mainForm.setLoginId(args[1]);
			} else {
				mainForm.setLoginId("consoleadmin");
			}

			// The base URL must be set before setLocale and initEnv, since both post to servlets.
			mainForm.identifyServer();

			YCPUISystem.setFrame(mainForm);

			YFCDocument themeDoc = YCPScreenUtils.getThemeXML();
			YFCTheme theme =
				new YFCTheme(themeDoc.getDocumentElement());
			MetalLookAndFeel mlf = new YFCLookAndFeel();
			MetalLookAndFeel.setCurrentTheme(theme);
			UIManager.setLookAndFeel(mlf);

			mainForm.setSize(800, 600);
			// setLocale has to run before initEnv, because loadResourceBundles reads activeLocale.
			mainForm.setLocale();
			mainForm.initEnv();
			// The size is set again after initEnv, so the window opens at 800x600 whatever size
			// the setup left.
			mainForm.setSize(800, 600);
			mainForm.show();

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	private void setLoginId(String userId) {
		this.userid = userId;		
	}
	
	/**
	 * to get the loginid.
	 * @return - loginid
	 */
	private String getLoginId() {
		if(mainMode){
			return YFCObject.isVoid(this.mainUserId) ? this.userid:this.mainUserId;	// if main mode was initialized with a blank loginid, use the loginid from the config servlet
		}
		else{
			return this.userid;
		}
	}
	
	private void traceObj(Object obj){
		if(obj instanceof YFCElement){
			YFCElement elem = (YFCElement)obj;
			YCPUISystem.trace("traceObj():elem.getString():"+elem.getString());
		}
		else if(obj instanceof HashMap){
			Map inMap = (HashMap)obj;
			// Only a YFCDocument under the "Document" key is traced; other types are ignored.
			if(!YFCObject.isNull(inMap.get("Document"))){
				YFCDocument inDoc = (YFCDocument)inMap.get("Document");
				YCPUISystem.trace("traceObj():inDoc.getString():"+inDoc.getString());
			}
		}
	}

	private String onlineHelpPath = "/yantradocs/yfscommon/online_help/";

	/**
	 * Sets the online help path
	 * @param s
	 */
	public void setOnlineHelpPath(String s) {
		// A null path is ignored and the current path kept.
		if (s != null) {
			onlineHelpPath = s;
		}
	}
}
