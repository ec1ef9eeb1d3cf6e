/*
 * Runs the configurator's main window. It loads server properties, user and locale details,
 * resource bundles, icons and a menu document from the server, then builds the menus, permissions
 * and status tray, and opens forms subject to permission checks. Every server call goes through
 * post, which wraps empty requests and traces traffic; on a login failure it picks a re-login path
 * (an error, a prompt, or a silent login with stored credentials) and then resends the same
 * request. Static fields set by setMainMode switch between two modes: a standalone mode that
 * supplies credentials, bundle locations and a class loader and exits the JVM on close, and a
 * hosted mode that derives bundle paths from the context path. resourcesDoc, fetched by
 * loadResources, is shared by menu pruning, resource lookups and getApplicationMenuComponents, and
 * newForm records scrnMgr, applicationSwitched and isReadOnlyMode for setFormModifyFlag to read.
 */
package com.pelmevel.app.config;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.icu.util.UResourceBundle;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.common.YLoginFailedException;
import com.pelmevel.ycp.greex.LibraryFunctionFactory;
import com.pelmevel.ycp.greex.library.LibraryFunction;
import com.pelmevel.ycp.ui.screens.YCPUIScreenManager;
import com.pelmevel.ycp.ui.screens.util.YCPConfigurationObj;
import com.pelmevel.ycp.ui.screens.util.YCPFontManager;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.ycp.wf.ui.screens.util.YCPWFRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCConfigInitializer;
import com.pelmevel.yfc.ui.util.YFCIconFactory;
import com.pelmevel.yfc.ui.util.YFCTagDescriptor;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * The main frame of the Yantra Configurator
 * It loads all resources, sets up the menus, handles logins etc.
 */
public class YantraConfigMain extends YFCFrame implements ActionListener
{
	private static final long serialVersionUID = -7158951225524675122L;		
	/**
	 * Base URL given to the URL constructor; identifyServer takes protocol, host and port from it,
	 * and resetTitleWithUser shows it in the title. The aUrl parameter of post and the login
	 * helpers shadows this field.
	 */
	private URL aUrl = null;                
    /**
     * Passed as the URL argument of every post made from this class, including the login request
     * built in callApi.
     */
    final String menuUrlName = "com.pelmevel.app.config.YantraConfigServlet";
    private String applicationName = null;
    private String pcaModuleCode = null;
    /**
     * Static, so one call to setReLoginNotSupported affects every instance; when false, a login
     * failure in post ends in an exception instead of a prompt.
     */
    private static boolean bReloginSupported = true;
    
    /**
     * Set only through setMainMode. initComponents reads it during construction, so setMainMode
     * must run before the frame is built for the Run GC menu item to appear.
     */
    private static boolean mainMode = false;
    private static boolean resetCookieBeforeLogin = false;
    /**
     * Bundle base names and path prefix used by loadResourceBundles instead of context-path names
     * when mainMode is on; the three-argument and four-argument setMainMode fill them with
     * "resources/" defaults.
     */
    private static String mainModeModuleBundlePath, mainModeYcpApiBundle, mainModeExtnBundle;
    private static ClassLoader mainModeBundleClassLoader;
    
    
    /**
     * Credentials for a silent login in doLogin; mainPassword is cleared after each such attempt,
     * and mainUserId also overrides userid in getLoginId.
     */
    private static String mainUserId = null;
    private static String mainPassword = null;
    /**
     * Menu and permission document from loadResources; loadApplication later detaches its
     * Permissions child, and the lookup methods scan what remains.
     */
    private YFCDocument resourcesDoc;
    private JApplet aYApp = null;            // The applet associated with this menu
    
    // logged in userid
    private String userid = null;
 
   /**
    * Stays null until setLocale receives a locale document; loadResourceBundles,
    * loadModuleBundles, loadIcons and handleModuleIconJars all call getLocale on it.
    */
   private YFCLocale activeLocale = null;
   /**
    * Screen manager for the last form that the four-argument newForm found; hasFormPermission and
    * setFormModifyFlag read it during that same call.
    */
   private YCPUIScreenManager scrnMgr;
  /**
   * Reset for each existing form by newForm, set to true by hasFormPermission when the primary
   * permission had to stand in, and read by setFormModifyFlag.
   */
  boolean applicationSwitched = false;
   /**
    * Reset per form by newForm and set by hasFormPermission from the read-only check; when true,
    * setFormModifyFlag forces ModifyFlag to false.
    */
   boolean isReadOnlyMode = false;
    
    // Set while the tracer button is being built
    boolean loading = false;
    
    /**
     * Copied as the ShowNodeContext attribute of the initial form's input in loadInitialForm, only
     * when it is not void.
     */
    private String isNodeContext = null;
    
    /**
     * aUrl stays null with this constructor, and identifyServer reads it, so callers that need the
     * servlet base URL use the URL constructor.
     */
    public YantraConfigMain()    
    {
    	initComponents();
    }

    public YantraConfigMain(URL baseURL)
    {
    	aUrl = baseURL;

    	// Tracing starts off; the tray button made in initTracer toggles it later.
    	YCPUISystem.setTrace(false);
    	initComponents();
    }

    public void setApplet(JApplet x)
    {
    	aYApp = x;
    }

    public JApplet getApplet()
    {
    	return aYApp;
    }
    
	/**
	 * A login failure is answered by exactly one of the branches below, chosen in order. Each
	 * branch either throws a YFCException or returns after a prompt or login, and then the same
	 * request is posted again through this method, so another failure goes through the same choice
	 * again.
	 */
	@Override
	public YFCDocument post(String aUrl, String methodName, YFCDocument doc) throws YFCException
	{
		YFCDocument outDoc = null;
		try
		{
			// A document without a root element is swapped for a YDummy one, so super.post and the
			// trace calls always receive an element.
			if(doc.getDocumentElement() == null)
					doc = YFCDocument.createDocument("YDummy");
				
			// Login requests are not traced, which keeps the Password attribute built in callApi
			// out of the trace output.
			if(!"login".equals(methodName))
				YCPUISystem.trace(doc);
			
			// The current login id goes with every request; in main mode getLoginId prefers the id
			// given to setMainMode.
			outDoc = super.post(aUrl, methodName, doc, getLoginId());
		}           

		catch (YLoginFailedException ex)
		{
			// Re-login is off only after setReLoginNotSupported("true"); in that case the helper
			// throws, and the retry below is never reached.
			if(!bReloginSupported){
					//Show error: Sorry, the application has expired. Please relaunch the application.
					showReLoginNotSupportedMessage();
			} else if(singleSignOnEnabled){
				// Single sign-on, as read in initProperties: the user is only asked to sign in
				// again elsewhere. OK leads to the retry, and any other answer throws.
				showSingleSingOnLoginMessage();
				} else if(ibmIdEnabled && !ibmIdDisabledSMCFS) {
	                // When the first authentication flag from initProperties is true and the
	                // second is false, the session cannot be renewed here, so this path throws.
	                showReLoginNotSupportedMessage();
				} else if(YFCObject.equals("Y", YCPUISystem.getSystemProperty("EnableHttpsPasswordPrompt"))){
					// Used only when the system property EnableHttpsPasswordPrompt is exactly "Y".
					doSecuredLogin(aUrl, methodName, doc);
				}
				else {
					doLogin(aUrl, methodName, doc);
				} 
			//and call layout log in form and call post again
			outDoc = post(aUrl, methodName, doc);
		}
		catch (YFCException ex) 
		{
			// Other YFCExceptions propagate unchanged, with no retry.
			throw ex;
		}
		
		// The response is traced only when super.post returned a document.
		if(outDoc != null)
			YCPUISystem.trace(outDoc);
		
		return outDoc;
	}

	/**
	 * Returns normally only when the user presses OK, which lets post resend the request.
	 */
	private void showSingleSingOnLoginMessage() {
		Component dialogParent = getDialogParent();

		int pwd = JOptionPane.showOptionDialog(dialogParent,
				YFCFrame.getString("Single_SignOn_Login_Through_Console_Message_Configurator"),
				YFCFrame.getString("Session_Timed_Out"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, 
				null, null, null);
		// Cancel, closing the dialog, or any other result ends the session with
		// NoLonger_Connected_Message.
		if (pwd != JOptionPane.OK_OPTION) {
			throw new YFCException(YFCFrame.getString("NoLonger_Connected_Message"));
		}
	}
	
	/**
	 * Always throws, so post never retries after this call.
	 */
	private void showReLoginNotSupportedMessage(){
		throw new YFCException(YFCFrame.getString("Session_Expired_Relaunch_Application"));
	}

	/**
	 * Shows a message without a password field; returning on OK lets post resend the request.
	 */
	private void doSecuredLogin(String aUrl, String methodName, YFCDocument doc) {
		Component dialogParent = getDialogParent();

		int pwd = JOptionPane.showOptionDialog(dialogParent,
				YFCFrame.getString("Login_Through_Console_Message_Configurator"),
				YFCFrame.getString("Session_Timed_Out"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, 
				null, null, null);
		if (pwd != JOptionPane.OK_OPTION) {
			throw new YFCException(YFCFrame.getString("NoLonger_Connected_Message"));
		}
	}

	/**
	 * Either logs in silently with the stored main-mode credentials or asks for a password for the
	 * current login id; any path that does not throw returns to post, which resends the request.
	 */
	private void doLogin(String aUrl, String methodName, YFCDocument doc)
	{
		//if this is a Java Swing app with values populated, call the API directly with these values, else show the form
		if(mainMode && mainUserId != null && mainPassword != null){
			try
			{	
				// The stored pair is sent through callApi, which posts a login request through
				// post.
				callApi(mainUserId, mainPassword);
			}
			finally
			{	
				//set to null so that if this password fails, you dont try to login with it again.
				mainPassword = null;
			}
			
			// default behavior on SUCCESS
			return;
			
		}
		JPanel jPnl = new JPanel();
		JLabel jLb1 = new JLabel();
		jLb1.setText(YFCFrame.getString("Enter_Password"));

		// Two rows and one column: the prompt label sits above the password field.
		jPnl.setLayout(new GridLayout(2,1));
		jPnl.add(jLb1);
		
		JPasswordField oPwd = new JPasswordField();
		jPnl.add(oPwd);
		
		// Only the password is asked for; the user id comes from getLoginId, so in main mode the
		// id given to setMainMode is reused.
		String userid = getLoginId();
		String password = null;
		
		Component dialogParent = getDialogParent();

		int pwd = JOptionPane.showOptionDialog(dialogParent,
			jPnl,
			YFCFrame.getString("Session_Timed_Out"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE, 
			null, null, null);
		// On OK the typed characters become a String and go to the server through callApi.
		if (pwd == JOptionPane.OK_OPTION)
		{
			password = new String (oPwd.getPassword());
			
			callApi(userid, password);
		}
		else{

       		 // Cancelling the password prompt throws, which ends post's retry cycle.
       		 throw new YFCException(YFCFrame.getString("NoLonger_Connected_Message"));
			
        }		
		return;
	}

	/**
	 * Only "true", in any letter case, turns re-login off; any other value, including null, turns
	 * it back on. For example, "TRUE" gives false and "yes" gives true.
	 */
	void setReLoginNotSupported(String strReloginNotSupported)
	{
		bReloginSupported = !"true".equalsIgnoreCase(strReloginNotSupported);
	}

	/**
	 * While showDialog is running, prompts are parented to the panel on display so they open over
	 * it; otherwise the frame is the parent.
	 */
	private Component getDialogParent() {
		Component dialogParent = this;
        if(isDialogShown && null!=currentPanel)
        	dialogParent=currentPanel;
		return dialogParent;
	}

	/**
	 * Builds a UserLogin document with UserId and Password attributes and posts it as method
	 * "login"; the response is discarded.
	 */
	private void callApi(String userid, String password)
	{
		YFCDocument aDoc = YFCDocument.createDocument("UserLogin");
		YFCElement root = aDoc.getDocumentElement();
		root.setAttribute("UserId", userid);
		root.setAttribute("Password", password);
	
		// The cookie is cleared first only in main mode, and only when setMainMode was given a
		// true reset flag.
		if(mainMode && resetCookieBeforeLogin)
			YFCUIUtils.setCookie(null);
		
		post(menuUrlName, "login", aDoc);
		return;
		
	}

    /**
     * Recorded by showDialog for getDialogParent; currentPanel keeps its last value, but
     * isDialogShown decides whether it is used.
     */
    private YFCPanel currentPanel = null;
    private boolean isDialogShown = false;
    
	@Override
	public void showDialog(YFCPanel form) {
		// The flag is true only while super.showDialog runs, so any login prompt raised during
		// that time uses form as its parent.
		isDialogShown = true;
		currentPanel = form;
		super.showDialog(form);
		isDialogShown = false;
	}
    
	/**
	 * Classpath name of the frame's window icon, resolved in loadIcons through the icon factory.
	 */
	private static final String LOGO_ICON = "com/pelmevel/ycp/ui/icons/Swooshes_White_16x.gif";
	
    /**
     * Sizes the frame to 1440 by 735 and clears the workflow repository cache; on any exception
     * exitForm is called, which ends the JVM only in main mode.
     */
    @Override
    public void init()
    {
   	
   	 try
        {
        	setSize(1440, 735);
            YCPWFRepository.clearCache();
       
        } catch (Exception ex) {
        	exitForm(null);
        }
     }

   
    public void loadVersionDescriptions(String s)
    {
        VersionManager.setVersionDescriptions(s);
    }

    /**
     * Set only by setIsPCADeveloperMode, where exactly "Y" gives true and anything else, including
     * null, gives false.
     */
    boolean bIsPCADeveloper = false;
    public boolean isPCADeveloperMode()
    {
    	return bIsPCADeveloper;
    }
    
    public void setIsPCADeveloperMode(String s)
    {
    	bIsPCADeveloper = YFCCommon.equals("Y", s);
    }

    /**
     * Loads bundles in this order: the base bundle, the optional extension bundle, the
     * comma-separated module bundles, then the required API bundle. Any name ending in ".res" is
     * skipped. For example, outside main mode with context path "/app", the extension bundle is
     * "/app/extn/extnbundle". activeLocale must already be set.
     */
    public void loadResourceBundles(String sModuleResourceBundles)
    {
   		initResourceBundle();

        // Outside main mode bundles come from the thread's context loader; in main mode the loader
        // passed to setMainMode replaces it.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        
        String extnBundle, ycpApiBundle, sModuleBundlePath;
	    if(getMainMode()) {
	   		extnBundle = mainModeExtnBundle;
	   		ycpApiBundle = mainModeYcpApiBundle;
	   		sModuleBundlePath = mainModeModuleBundlePath;
	   		cl = mainModeBundleClassLoader;
	    } else {	        
	   		extnBundle = getContextPath() + "/extn/extnbundle" ;
	   		ycpApiBundle = getContextPath() + "/yfscommon/ycpapibundle";
	   		sModuleBundlePath = getContextPath() + "/yfscommon/";
	    }
	   		
        try {
	   if (!extnBundle.endsWith(".res")) {
          UResourceBundle oextnBnd = UResourceBundle.getBundleInstance(extnBundle,
           activeLocale.getLocale(),cl);
            addResourceBundle(oextnBnd);
           }
        } catch (MissingResourceException mrex) {
            // A missing extension bundle is only traced, while a missing module or API bundle lets
            // the MissingResourceException propagate to the caller.
            YCPUISystem.trace("Warning: Could not load extnBundle.properties");
        }
       
// The whole module list is skipped if it is void or if the full string ends with ".res".
if(!YFCCommon.isVoid(sModuleResourceBundles) && !sModuleResourceBundles.endsWith(".res"))
        loadModuleBundles(sModuleBundlePath, sModuleResourceBundles, cl);

	if (!ycpApiBundle.endsWith(".res")) 
		{
            UResourceBundle oycpApiBnd = UResourceBundle.getBundleInstance(ycpApiBundle,
                     activeLocale.getLocale(), cl);
    	addResourceBundle(oycpApiBnd);
		}
    }
    
    /**
     * Each comma-separated token is added to the path prefix as it stands, without trimming; for
     * example, "resources/" and "a, b" give "resources/a" and "resources/ b". Each bundle is added
     * as it loads, so a missing one stops the rest.
     */
    private void loadModuleBundles(String sModuleBundlePath, String sModuleResourceBundles, 
    								ClassLoader bundleClassLoader) 
    {
	    StringTokenizer st = new StringTokenizer(sModuleResourceBundles, ",");
	    while(st.hasMoreTokens())
	    {
	        String sModBundle = sModuleBundlePath + st.nextToken();
			UResourceBundle oModuleBundle = UResourceBundle.getBundleInstance(sModBundle, 
                                 activeLocale.getLocale(), bundleClassLoader);
        	        addResourceBundle(oModuleBundle);
	            }
    }
    
    /**
     * Creates the icon factory rooted at /yantraicons for the active locale, adds any module icon
     * jars, and sets the window icon only when LOGO_ICON resolves to an ImageIcon.
     */
    public void loadIcons(String moduleIconJars)
    {
        YFCIconFactory ic = new YFCIconFactory("/yantraicons", activeLocale.getLocale(), mainMode);
        setIconFactory(ic);
        
        handleModuleIconJars(ic, moduleIconJars);

        if(getIcon(LOGO_ICON) instanceof ImageIcon)
        	setIconImage(((ImageIcon)getIcon(LOGO_ICON)).getImage());
    }
    
    /**
     * A void list adds nothing. Each comma-separated name gets a leading slash, so "a.jar,b.jar"
     * adds "/a.jar" and "/b.jar".
     */
    private void handleModuleIconJars(YFCIconFactory ic,
            String moduleIconJars) {
        if(YFCObject.isVoid(moduleIconJars))
            return;
        StringTokenizer st = new StringTokenizer(moduleIconJars, ",");
        while(st.hasMoreTokens())
        {
           String s = st.nextToken();
           ic.addIconJar("/" + s,activeLocale.getLocale());
        }
    }

    /**
     * Uses protocol, host and port from aUrl with the context path plus "/servlets/", adding a
     * leading slash when needed: "app" and "/app" both give "/app/servlets/". Errors are printed
     * and rethrown.
     */
    public void identifyServer() throws Exception
    {
        try
        {
        	if(getContextPath().startsWith("/"))
                setBaseURL(new URL(aUrl.getProtocol(), aUrl.getHost(), aUrl.getPort(), getContextPath() + "/servlets/"));
        	else
                setBaseURL(new URL(aUrl.getProtocol(), aUrl.getHost(), aUrl.getPort(), "/" + getContextPath() + "/servlets/"));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Posts getConfiguratorMenu for the application name and keeps the reply as resourcesDoc. The
     * title then comes from Yantra_Configurator, or from the key made of the module code plus
     * "_Yantra_Configurator" when that key resolves to text other than the key itself.
     */
    public void loadResources()
    {
	    YFCDocument dummyDoc = YFCDocument.createDocument("Dummy");
	    YFCElement root = dummyDoc.getDocumentElement();
	    root.setAttribute("Application", getApplicationName());
	
	    resourcesDoc = post(menuUrlName, "getConfiguratorMenu", dummyDoc);
	    YCPUISystem.trace("loadResources:resourceDoc:" + resourcesDoc.getString());
	
	    setTitle(getString("Yantra_Configurator"));
	    
	    if (!YFCCommon.isVoid(getPCAModuleCode()))
		{
			String nonLocalizedTitle = getPCAModuleCode() + "_Yantra_Configurator";
			String localizedTitle = getString(nonLocalizedTitle);
			if (!YFCCommon.equals(nonLocalizedTitle, localizedTitle))
				setTitle(localizedTitle);
		}
    }

	/**
	 * Appends " [loginId@baseUrl/contextPath]" to the current title, adding a slash to the context
	 * path if it lacks one; each call appends again.
	 */
	public void resetTitleWithUser()
	{
		String contextPath = getContextPath();
		if (contextPath != null && !contextPath.startsWith("/"))
			contextPath = "/" + contextPath;

		setTitle(getTitle() + " [" + getLoginId() + "@" + aUrl + contextPath + "]");
	}
	
	/**
	 * In a module context the Applications menu is removed, unless the menu root is itself that
	 * entry.
	 */
	private void massageResourcesForPCA()
	{
		YFCElement rootElem = resourcesDoc.getDocumentElement();

		if(YFCCommon.equals(rootElem.getAttribute("MenuDescription"),"MENU_CONFIG_Applications"))
			return;

		deleteMenuItem(rootElem, "MenuDescription", "MENU_CONFIG_Applications");
	}
	
	/**
	 * Outside a module context the PCA configuration menu is removed, unless the root is itself
	 * that entry.
	 */
	private void massageResourcesForFoundation()
	{
		YFCElement rootElem = resourcesDoc.getDocumentElement();

		if(YFCCommon.equals(rootElem.getAttribute("MenuDescription"), "MENU_CONFIG_PCAConfiguration"))
			return;

		deleteMenuItem(rootElem, "MenuDescription", "MENU_CONFIG_PCAConfiguration");
	}
	
	/**
	 * Posts getServerProperties and copies each child's Name and Value into YFCConfigurator. It
	 * then reads the sign-on and authentication flags that post's login handling checks, each
	 * defaulting to false, so it must run before those flags matter.
	 */
	public void initProperties()
	{
	    YFCDocument dummyDoc = YFCDocument.createDocument("Dummy");
	    YFCElement root = dummyDoc.getDocumentElement();
	    root.setAttribute("Application", getApplicationName());
	    
	    YFCDocument propertiesDoc = post(menuUrlName, 
	    		"getServerProperties", dummyDoc);
	    YCPUISystem.trace("initProperties:propertiesDoc:" + propertiesDoc.getString());
	    
	    Iterator i = propertiesDoc.getDocumentElement().getChildren();
	    while(i.hasNext())
	    {
	    	YFCElement prop = (YFCElement)i.next();
	    	YFCConfigurator.getInstance().setProperty(prop.getAttribute("Name"),
	    											prop.getAttribute("Value"));
	    }
	    singleSignOnEnabled = YFCConfigurator.getInstance().getBooleanProperty(YFS_SECURITY_SINGLESIGNON_ENABLED, false);
	    ibmIdEnabled =  YFCConfigurator.getInstance().getBooleanProperty("yfs.ibmid.authentication.enabled", false);
	    ibmIdDisabledSMCFS = YFCConfigurator.getInstance().getBooleanProperty("yfs.ibmid.authentication.smcfs.disabled", false);

	}
	
	/**
	 * Fetches user details before the locale list: setUserInfo sets the login id and system
	 * properties, then setLocale sets activeLocale.
	 */
	public void initinalizeLocale()
	{
	   
	    setUserInfo();        
  
	    setLocale();
	 }
	
	/**
	 * Adds Reset_Count to the first menu only when yfs.configautomation.enabled is exactly "Y".
	 * Choosing it sets the form count, which both newForm overloads increment under the same
	 * property, back to zero.
	 */
	public void setAutomationMenuItem()
	{
	    if(!YFCObject.isVoid(YFCConfigurator.getInstance().
        getProperty("yfs.configautomation.enabled")))
     {
       if(YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled").
       equals("Y")){
        JMenuItem resetCountMenu = getJMenuBar().getMenu(0).add("Reset_Count");
        resetCountMenu.addActionListener(new ActionListener()
                                   {

                                    @Override
                                    public void actionPerformed(ActionEvent ev)
                                    {
                                           setFormCount(0);
                                           setMessage(YFCFrame.getString("All_Forms_Loaded"));
                                    }
                                   }
                                  );

        }
      }
	}

    /**
     * Moves the Permissions element into a document of its own and removes it from resourcesDoc,
     * so defineApplication sees only menu content. The menus are pruned first, and permissions and
     * the status tray are set up afterwards. resourcesDoc must have a Permissions child.
     */
    public void loadApplication() throws Exception
    {
	    YFCElement outRoot = resourcesDoc.getDocumentElement();
	    YFCElement permissionsElement = outRoot.getChildElement("Permissions");
	    YFCDocument permDoc = YFCDocument.createDocument();
	    YFCElement permRoot = permDoc.importNode(permissionsElement, true);
	    permDoc.appendChild(permRoot);
	    // The removal is permanent: later lookups on resourcesDoc never see the permissions.
	    outRoot.removeChild(permissionsElement);
	    
		try
	    {
	        updateMenu();
	    	YCPUISystem.trace("YantraConfigMain---->resourcesDoc.getString():"+resourcesDoc.getString());
	    	defineApplication(resourcesDoc);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    }
	
	    initPermissions(permDoc);
	    initSysTray();
    }
    /**
     * Finds the Form whose Name is parentResource, then returns the ID of the first Action under
     * it whose Name matches, or null if none does. The form must exist, since elem is used without
     * a null check.
     */
    public String getActionResourceIdInForm(String parentResource, String name)
    {
		YFCElement elem = getFormElement(parentResource);
		YFCNodeList actionList = elem.getElementsByTagName("Action");

		YFCElement singleAction = null;
		for(int i=0;i<actionList.getLength();i++)
		{
			singleAction =(YFCElement) actionList.item(i);
			if (YFCObject.equals(name,singleAction.getAttribute("Name")))
			   return singleAction.getAttribute("ID");
		}

		return null;
	}

    /**
     * Static cache: data types and unique keys are fetched and parsed once per JVM, on the first
     * call; the background icon is set on every call.
     */
    private static YFCDocument dataTypeDoc = null;
	public void loadMetaData()
	{
		if(dataTypeDoc == null)
		{
			dataTypeDoc = YCPScreenUtils.getDataTypesXML(this);
			YFCDataTypeRepository.getInstance().parse(dataTypeDoc.getDocumentElement());
			
			YFCDocument uniqueKeys = YCPScreenUtils.getUniqueKeyXML(this);
			YFCTagDescriptor.getInstance().parse(uniqueKeys.getDocumentElement());
		}
		
		setBackgroundIcon(getIcon("com/pelmevel/app/config/icons/SC_BigBlueLogo.gif"));
	}
  
    //    Background for the main panel
    JLabel lblBackground = null;
    public void setApplicationName(String appName)
    {
        applicationName = appName;
    }
    
    /**
     * Falls back to a fixed application code when no name is set, so requests and configuration
     * objects always carry a value.
     */
    public String getApplicationName()
    {
        if(YFCObject.isVoid(applicationName))
            return "YFSSYS00002";
        
        return applicationName;
    }
    
    
    /**
     * Posts getUserInformation. The Loginid attribute becomes the login id, OrganizationKey is
     * stored on the status bar as OrgCode, and the frame and the root's attributes are registered
     * with YCPUISystem.
     */
    private void setUserInfo()
    {
        YFCDocument dummyDoc = YFCDocument.createDocument("Dummy");
        YFCDocument outDoc = post(menuUrlName, 
        		"getUserInformation", dummyDoc);
        YFCElement root = outDoc.getDocumentElement();
        
        setLoginId(root.getAttribute("Loginid"));
        
		statusBar.putClientProperty("OrgCode", root.getAttribute("OrganizationKey"));

		YCPUISystem.setFrame(this);
		YCPUISystem.setSystemProperties(root);
    }

    
    /**
     * Posts getAvailableLocales with an empty document and initialises YFCLocale from the reply;
     * the default locale becomes both the frame's locale and activeLocale. A null reply leaves
     * both unchanged.
     */
    private void setLocale() throws YFCException
    {
        YFCDocument localeDoc = post(menuUrlName,
        		"getAvailableLocales", YFCDocument
                        .createDocument());
        if (!YFCObject.isNull(localeDoc)) {
            YFCElement localeElement = localeDoc.getDocumentElement();
            YFCLocale.init(localeElement);
            setYFCLocale(YFCLocale.getDefaultLocale());
            activeLocale = YFCLocale.getDefaultLocale();
        }
    }
    
    
    /**
     * Adds user and locale icons with HTML tooltips to the tray, then the trace button. The locale
     * tooltip falls back to fixed text when the frame has no YFCLocale.
     */
    private void initSysTray()
    {            
        
        JLabel userInfo = new JLabel();
        userInfo.setText(null);
        userInfo.setIcon(getIcon("com/pelmevel/ycp/ui/icons/user.gif"));
        userInfo.setToolTipText
        ("<html><body><table border=0 cellpadding=2 cellspacing=0><tr><td><font  " +
           getCurrentFont() +">" +
           getString("User_ID") +": " + userid +
         "</font></td></tr><tr><td><font  " +
           getCurrentFont() +">" +
           getString("User_Name") +": " + YCPUISystem.getSystemProperty("UserName") + 
         "</font></td></tr><td><font  " +
           getCurrentFont() +">" +
            getString("OrganizationCode") +": " + YCPUISystem.getOrganizationCode() + 
          "</font></td></tr></table></body></html>");
         addToSysTray(userInfo); 
        
         JLabel localeInfo = new JLabel();
         localeInfo.setText(null);
         localeInfo.setIcon(getIcon("com/pelmevel/ycp/ui/icons/locale.gif"));
         if(getYFCLocale() != null){
        localeInfo.setToolTipText
        ("<html><body><table border=0 cellpadding=2 cellspacing=0><tr><td><font  " +
           getCurrentFont() +">" +
           getString("Locale_Code") +": " + YCPUISystem.getLocaleCode() +
         "</font></td></tr><tr><td><font  " +
           getCurrentFont() +">" +
           getString("Locale_Name") +": " + getYFCLocale().getLocaleDescription() + 
         "</font></td></tr><td><font  " +
           getCurrentFont() +">" +
            getString("Date_Format") +": " + getYFCLocale().getDateFormat() + 
          "</font></td></tr></table></body></html>");
      }
      else {
      localeInfo.setToolTipText("US English");
      }
         addToSysTray(localeInfo); 
        
        initTracer();
    }
    
    /**
     * Renders the locale's font as HTML font attributes, with style as Font's integer constant;
     * for example, a plain 12-point Dialog font gives "face='Dialog' size='12' style='0'".
     */
    private String getCurrentFont(){
    Font font = YCPFontManager.getFont(getYFCLocale().getLocaleCode(), true);
    return "face='" + font.getFontName() + "' size='" + font.getSize() + "' style='" + font.getStyle()  + "'";
    
    }
    
    /**
     * The name "Tracer" is what actionPerformed matches, and the frame itself is the listener;
     * loading is true only while the button is built.
     */
    private void initTracer()
    {
         loading = true;
        
        JButton tracer = new JButton();
        tracer.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        tracer.setBorderPainted(false);
        tracer.setFocusPainted(false);
        tracer.setName("Tracer");
        tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/disallow.gif"));
     
        tracer.setToolTipText(YFCFrame.getString("Check_to_enable_trace"));
        
        addToSysTray(tracer);
        tracer.addActionListener(this);
        loading = false;
    }
    
    //actionPerformed involved for Tracer button on SysTray
        @Override
        public void actionPerformed(ActionEvent event)
        {
        	
            // Only a JButton named "Tracer" is handled: it flips YCPUISystem tracing and swaps the
            // tooltip and the allow or disallow icon to match the new state.
            if(event.getSource() instanceof JButton ){
                JButton tracer = (JButton)event.getSource();
                if("Tracer".equals(tracer.getName())){
                     
             if(YCPUISystem.isTraceOn()){
                                          YCPUISystem.setTrace(false);
                                          tracer.setToolTipText(YFCFrame.getString("Check_to_enable_trace"));
                                          tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/disallow.gif"));
                                          
                                      }
                                      else{
                                          YCPUISystem.setTrace(true);
                                          tracer.setToolTipText(YFCFrame.getString("Uncheck_to_disable_trace"));
                                          tracer.setIcon(getIcon("com/pelmevel/ycp/ui/icons/allow.gif"));
                                          
                                       }
                    }                   
                }                                   
            }
   
   /**
    * "ACTION" looks an Action up by its ID, "JAVA_FORM" looks a Form up by its Name, and any other
    * type returns null.
    */
   public YFCElement getResourceElement(String resourceId,String resourceType)
   {
	   
	   if (YFCObject.equals(resourceType,"ACTION"))
			return getActionElement(resourceId);
	   
	   if (YFCObject.equals(resourceType,"JAVA_FORM"))
		   return getFormElement(resourceId);
	   
	   return null;
   }         
	   
    /**
     * Linear scan of every Action in resourcesDoc on each call; the first one whose ID matches
     * wins.
     */
    public YFCElement getActionElement(String resourceId)
   {
	  	YFCElement resourceRoot = resourcesDoc.getDocumentElement();
        YFCNodeList actionList = resourceRoot.getElementsByTagName("Action");
        for(int i=0;i<actionList.getLength();i++)
		{
			YFCElement singleAction =(YFCElement) actionList.item(i);
			if (YFCObject.equals(resourceId,singleAction.getAttribute("ID")))
			   return singleAction;
		}
		
		return null;
   }         

    /**
     * Forms are matched by their Name attribute, not by ID; the first match in document order is
     * returned, or null if none.
     */
    public YFCElement getFormElement(String resourceId)
   {
	  	YFCElement resourceRoot = resourcesDoc.getDocumentElement();
        YFCNodeList actionList = resourceRoot.getElementsByTagName("Form");
        for(int i=0;i<actionList.getLength();i++)
		{
			YFCElement singleAction =(YFCElement) actionList.item(i);
			if (YFCObject.equals(resourceId,singleAction.getAttribute("Name")))
			   return singleAction;
		}
		
		return null;
   }
    /**
     * Closing the window calls exitForm. In main mode a Run GC item goes at index 0 of the first
     * menu, with a separator at index 1 below it.
     */
    private void initComponents() {
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Garbage Collection menu item
        // Only add it if mainMode is on
        if(mainMode)
        {
	        JMenuItem gcMenu = new JMenuItem();
	        
	        gcMenu.setText("Run GC");
	        gcMenu.addActionListener(new ActionListener()
	        {
			
			@Override
			public void actionPerformed(ActionEvent ev)
			{
				System.gc();
			}
	        });
	        getJMenuBar().getMenu(0).insert(gcMenu,0);
	        getJMenuBar().getMenu(0).insertSeparator(1);
        }

    }
    
    /**
     * Exits the JVM only in main mode; otherwise closing the window does nothing here.
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        if(mainMode)
        	System.exit(0);
    }
    
    
    /**
     * In main mode the help path opens in a browser and a failure is only traced; otherwise the
     * applet's context shows it in a named window. Exceptions are printed, not thrown.
     */
    public void invokeOnlineHelp()
    {
    	try
    	{
    		if(mainMode)
    		{
    			boolean ret = YFCUIUtils.openURLInBrowser(onlineHelpPath);
    			if(ret == false)
    				YCPUISystem.trace("could not open help url:"+onlineHelpPath);
    		}
    		else
    		{
		    	getApplet().getAppletContext().showDocument(new URL(onlineHelpPath),
		    										"Yantra Configurator Online Help");
    		}
    	} 
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Same as the four-argument form with the cookie reset off.
     */
    static void setMainMode(boolean mode, String userId, String password)
	{
		setMainMode(mode, userId, password, false);
	}

    /**
     * Uses the default bundle locations under "resources/" and the calling thread's context class
     * loader.
     */
    static void setMainMode(boolean mode, String userId, String password, boolean resetCookieBeforeLoginFlag)
	{
		setMainMode(mode, userId, password, resetCookieBeforeLoginFlag,
				"resources/", "resources/ycpapibundle", "resources/extn/extnbundle",
				Thread.currentThread().getContextClassLoader());
	}

    static void setMainMode(boolean mode, String userId, String password, 
			boolean resetCookieBeforeLoginFlag,
			String moduleBundlePath, String ycpBundle, String extnBundle,
			ClassLoader bundleClassLoader)
    {
    	// All of these are static, so they apply to every frame in the JVM; the mode is also
    	// passed on to YFCUIUtils.
    	mainMode = mode;
    	mainUserId = userId; 
    	mainPassword = password;
    	resetCookieBeforeLogin = resetCookieBeforeLoginFlag;

    	mainModeModuleBundlePath = moduleBundlePath;
    	mainModeYcpApiBundle = ycpBundle;
    	mainModeExtnBundle = extnBundle;
    	mainModeBundleClassLoader = bundleClassLoader;

    	YFCUIUtils.setMainMode(mode);
    }

    static boolean getMainMode()
    {
    	return mainMode;
    }
    
    void setLoginId(String userId)
    {
    	userid = userId;
    }
    
    /**
     * In main mode the id from setMainMode wins unless it is void, in which case the id from
     * setUserInfo is used.
     */
    private String getLoginId()
    {
    	if(mainMode)
    		return YFCObject.isVoid(mainUserId) ? userid : mainUserId;
    	else
    		return userid;
    }
    
    /**
     * Counts the form only when the automation property is exactly "Y". The permission check here
     * is by form id alone; a denied form gets a placeholder panel, and an allowed one is tagged
     * with TRACEID.
     */
    @Override
    public YFCPanel newForm(String formId, Object obj)
    {
    	 if(!YFCObject.isVoid(YFCConfigurator.getInstance().
               getProperty("yfs.configautomation.enabled")))
        {
            if(YFCConfigurator.getInstance().
            getProperty("yfs.configautomation.enabled").
            equals("Y")){
            incrementFormCount();
              YCPUISystem.trace("incrementFormCount():formCount: " + getFormCount());
              }
           }

    	YFCPanel pnl = null;
    	
        if(hasPermission(formId))
        {
        	pnl = super.newForm(formId, obj);
        	pnl.putClientProperty("TRACEID", formId);
        }
        else
        {
        	pnl = getPermissionRevokedPanel();
        }
        return pnl;
    }
    
    
    /**
     * Forms unknown to YCPUIScreenManager are always allowed and skip owner processing. For known
     * forms a void configObj grants access; otherwise hasFormPermission decides, and it may set
     * applicationSwitched and isReadOnlyMode.
     */
    public YFCPanel newForm(String formId, Object obj, boolean enableModifyCheck, 
                            YCPConfigurationObj configObj)
    {
        
         if(!YFCObject.isVoid(YFCConfigurator.getInstance().
         getProperty("yfs.configautomation.enabled")))
        {
           if(YFCConfigurator.getInstance().
           getProperty("yfs.configautomation.enabled").
           equals("Y")){
             incrementFormCount();
             YCPUISystem.trace("incrementFormCount():formCount: " + getFormCount());
             }
        }

           
        YCPUISystem.trace("newForm():formId:" + formId);
        boolean hasPermission = false;
        YFCPanel pnl = null;
        boolean doesFormExist = YCPUIScreenManager.doesFormExist(formId);
        if(doesFormExist)
        {
        	// State for this form is reset before hasFormPermission runs, so a value set for an
        	// earlier form never carries over.
        	scrnMgr = new YCPUIScreenManager(formId);
        	applicationSwitched = false;
        	isReadOnlyMode = false;
        	if(YFCObject.isVoid(configObj))
        	        hasPermission = true;
        	else
        	{
        	    YCPUISystem.trace("configObj found");
                hasPermission = hasFormPermission(formId, configObj);
        	}
        }
        else
        {
        	hasPermission = true;
        }
        
        if(hasPermission)
	    {
	        YCPUISystem.trace("newform(): haspermission:" + hasPermission);
	        // Owner and modify-flag attributes are written into obj itself, before the form is
	        // built from it.
	        if(doesFormExist)
	          setFormModifyFlag(obj, enableModifyCheck);
	        
	        traceObj(obj);
	
	        // The configuration object is registered before super.newForm builds the panel.
	        setConfigurationObject(formId, configObj);
	        pnl = super.newForm(formId, obj);
	        
	        pnl.putClientProperty("TRACEID", formId);
	    }
	    else
	    {
	        YCPUISystem.trace("newForm():permission denied");
	        pnl = getPermissionRevokedPanel();
	    }
        return pnl;
    }
    
    /**
     * A menu item opens its form for the user's organization (CallingOrganizationCode, and the attribute the
     * item's OrganizationAttribute names), with the children of the item's Input element, the configuration
     * object of this application and the item's resource.
     */
    @Override
    protected YFCPanel openMenuForm(String formId, YFCElement menuElem)
    {
        YFCElement in = YFCDocument.createDocument("ConfigurationInput").getDocumentElement();
        in.setAttribute("CallingOrganizationCode", YCPUISystem.getOrganizationCode());
        if (!YFCCommon.isVoid(menuElem.getAttribute("OrganizationAttribute")))
            in.setAttribute(menuElem.getAttribute("OrganizationAttribute"), YCPUISystem.getOrganizationCode());
        YFCElement input = menuElem.getChildElement("Input");
        // A missing Input element gives a null iterator, which ends the loop at once; otherwise
        // each child is copied into the form input.
        for (Iterator i = input == null ? null : input.getChildren(); i != null && i.hasNext();)
            in.importNode((YFCElement) i.next());
        // enableModifyCheck is false here, so a form opened under a switched application always
        // gets ModifyFlag false.
        return newForm(formId, in, false, new YCPConfigurationObj(getApplicationName(), formId));
    }

    /**
     * Builds the getFormOwnerDetails request from the form input's calling keys and document type.
     * Only one screen key is sent, in this order of precedence: table name with section name, then
     * code type, then rule name. The section falls back to the screen manager's when the input has
     * none. All input attributes are copied to an EnhancedModeConfiguration child.
     */
    private YFCDocument getInputDocument(YCPUIScreenManager scrMgr, YFCElement inElem)
    {
        YFCDocument outDoc = YFCDocument.createDocument("ConfigurationManagement");
        YFCElement outElem = outDoc.getDocumentElement();
        outElem.setAttribute("CallingOrganizationCode", inElem.getAttribute("CallingOrganizationCode"));
        outElem.setAttribute("CallingNodeKey", inElem.getAttribute("CallingNodeKey"));
        outElem.setAttribute("DocumentType", inElem.getAttribute("DocumentType"));
        if(!YFCCommon.isVoid(scrMgr.getScreenTableName()))
        {
	        outElem.setAttribute("TableName", scrMgr.getScreenTableName());
	         String sectionName = inElem.getAttribute("SectionName");
	        if (YFCCommon.isVoid(sectionName))
	        	sectionName = scrMgr.getScreenSectionName();
	        outElem.setAttribute("SectionName", sectionName);
        } 
        else if(!YFCCommon.isVoid(scrMgr.getScreenCodeType()))
        {
        	outElem.setAttribute("CodeType", scrMgr.getScreenCodeType());
        } 
        else if(!YFCCommon.isVoid(scrMgr.getScreenRuleName()))
        {
        	outElem.setAttribute("RuleName", scrMgr.getScreenRuleName());
        }
        YFCElement childElem = outElem.createChild("EnhancedModeConfiguration");
        childElem.setAttributes(inElem.getAttributes());
        return outDoc;
    }
    
    /**
     * Traces an element, or the Document entry of a HashMap; any other object is ignored.
     */
    private void traceObj(Object obj)
    {
    	if(obj instanceof YFCElement)
    	{
    		YFCElement elem = (YFCElement)obj;
    		YCPUISystem.trace("traceObj():elem.getString():" + elem.getString());
    	}
    	else if(obj instanceof HashMap)
    	{
    		Map inMap = (HashMap)obj;
    		if(!YFCObject.isNull(inMap.get("Document")))
    		{
    			YFCDocument inDoc = (YFCDocument)inMap.get("Document");
    			YCPUISystem.trace("traceObj():inDoc.getString():" + inDoc.getString());
    		}
    	}
    }
    
    /**
     * Reads a copy of the input but writes the owner attributes back onto the caller's element, or
     * onto the root of the map's Document, so the form sees them. A map without a Document, or any
     * other object type, leaves the input untouched.
     */
    private void setFormModifyFlag(Object obj, boolean enableModifyCheck)
    {
    	boolean isElement = true;
    	YFCDocument inDoc = null;
    	YFCElement elem  = null;
        YFCDocument inputDoc = null;
    	if(obj instanceof YFCElement)
    	{
    		elem = (YFCElement)obj;
    		inputDoc = YFCDocument.createDocument();
    		YFCElement root = inputDoc.importNode(elem, true);
    		inputDoc.appendChild(root);
    		isElement = true;
    	}
    	else if(obj instanceof HashMap)
    	{
    		Map inMap = (HashMap)obj;
    		if(!YFCObject.isNull(inMap.get("Document")))
    		{
    			inDoc = (YFCDocument)inMap.get("Document");
    			inputDoc = YFCDocument.createDocument();
    			YFCElement root = inputDoc.importNode(inDoc.getDocumentElement(), true);
    			inputDoc.appendChild(root);
    			isElement = false;
    		}
    	}
    	else
    	{
    		YCPUISystem.trace("setFormModifyFlag():neither an element nor a map");
    		
    		return;
    	}
    	
    	if(inputDoc != null)
    	{
    		YCPUISystem.trace("setFormModifyFlag():inputDoc.getString():" + inputDoc.getString());
    		YFCElement inputElem = inputDoc.getDocumentElement();
    		// The server is asked only when the input has a non-void calling key and the screen
    		// manager has a table, code type or rule name.
    		if (requireModifyFlagProcessing(inputElem) && processForOwner(scrnMgr))
            {
    			YFCDocument outDoc = getFormOwnerDtl(scrnMgr, inputElem);
    			if(!YFCCommon.isVoid(outDoc))
    	    	{
    				 boolean modifyFlag = outDoc.getDocumentElement().getBooleanAttribute("ModifyFlag");
    				 
    				 // For example, a form opened from a menu (enableModifyCheck false) after
    				 // hasFormPermission fell back to the primary permission gets ModifyFlag false
    				 // even if the server returned true.
    				 if(!enableModifyCheck && applicationSwitched)
    					 modifyFlag=false;
    				 
    				 if(isReadOnlyMode)
    					 modifyFlag=false;

    				 String ownerOrgCode = outDoc.getDocumentElement().getAttribute("OwnerOrganizationCode");
    				                		 
      	             YCPUISystem.trace("setFormModifyFlag():ownerOrgCode:" + ownerOrgCode + ":modifyFlag:" + modifyFlag);
      	             if(isElement)
      	            	 setOwnerAttributes(elem, ownerOrgCode, modifyFlag);
      	             else
      	            	 setOwnerAttributes(inDoc.getDocumentElement(), ownerOrgCode, modifyFlag);
    				 
    	    	}
            }
    	}
    }
	
	public YFCDocument getFormOwnerDtl(YCPUIScreenManager scrMgr, YFCElement elem)
	{
		return post(menuUrlName, "getFormOwnerDetails", getInputDocument(scrMgr, elem));
	}
	
	/**
	 * True when the screen manager has a table name, code type or rule name, that is, any key that
	 * getInputDocument can send.
	 */
	public boolean processForOwner(YCPUIScreenManager scrMgr)
	{
	    if (!YFCCommon.isVoid(scrMgr.getScreenTableName()) || !YFCCommon.isVoid(scrMgr.getScreenCodeType())
			|| !YFCCommon.isVoid(scrMgr.getScreenRuleName()))
			return true;
	    
	    return false;
							
	}
	
	private void setOwnerAttributes(YFCElement element, String orgCode, boolean isOwned)
	{
	    element.setAttribute("OwnerOrganizationCode", orgCode);
	    element.setAttribute("ModifyFlag", isOwned);
	}
	
	/**
	 * CallingNodeKey takes precedence: if that attribute is present but empty,
	 * CallingOrganizationCode is not looked at. For example, CallingNodeKey="" with
	 * CallingOrganizationCode="X" gives false, while a missing CallingNodeKey with the same code
	 * gives true.
	 */
	public boolean requireModifyFlagProcessing(YFCElement elem)
	{
	    boolean requiresProcessing = false;
	    if (elem.hasAttribute("CallingNodeKey"))
	    {
	        if (!YFCCommon.isVoid(elem.getAttribute("CallingNodeKey")))
	            requiresProcessing = true;
	    }
	    else if (elem.hasAttribute("CallingOrganizationCode"))
	    {
	        if ((!YFCCommon.isVoid(elem.getAttribute("CallingOrganizationCode"))))
	            requiresProcessing = true;
	    }
	    
	    return requiresProcessing;
	}
	
    /**
     * In a module context the permission comes from configObj. Otherwise the configuration
     * attributes are scanned for an entry whose ApplicationCode matches configObj, and when none
     * matches the last primary entry seen stands in and applicationSwitched is set. With no
     * permission id at all, access is granted and read-only mode stays off. scrnMgr must already
     * be set for this form.
     */
    private boolean hasFormPermission(String formId, YCPConfigurationObj configObj)
    {
        boolean hasPermission = true;
        
        YFCElement configAttribElem = scrnMgr.getConfigurationAttributes();
        
        String permissionId = "";
        String primaryPermissionId = "";
        /*
         * A PCA module code implies this code is called from PCA
         * context
         */
        if (!YFCCommon.isVoid(getPCAModuleCode()))
            permissionId = configObj.getPermissionID();
        else
        {
            /**
             * not an PCA context. There could be a case in which a form is
             * launched belonging to a different application. If so, the form
             * permission to be used is the primary one.
             */
            if(configAttribElem != null)
            {
                YCPUISystem.trace("hasPermission(): configAttribElem.getString():" + configAttribElem.getString());
                Iterator i = configAttribElem.getChildren();
                YFCElement appSpecificElem;
                while (i.hasNext())
                {
                    appSpecificElem = (YFCElement) i.next();
                    if(appSpecificElem.getBooleanAttribute("IsPrimary"))
                    {
                        primaryPermissionId = appSpecificElem.getAttribute("PermissionId");
                    }
                    
                        if (YFCCommon.equals(configObj.getApplicationCode(), appSpecificElem
                            .getAttribute("ApplicationCode")))
                    {
                            permissionId = appSpecificElem.getAttribute("PermissionId");
                    break;
                }
            }
            }
            
            // For example, entries A (primary) and B with configObj for C: no match, so A's
            // PermissionId is used and applicationSwitched becomes true.
            if (YFCCommon.isVoid(permissionId) && !YFCCommon.isVoid(primaryPermissionId))
            {
                permissionId = primaryPermissionId;
                applicationSwitched=true;
            }
    
            
        }
        
        // Without a permission id, hasPermission keeps its default of true and isReadOnlyMode
        // keeps the false set by newForm.
        if(!YFCCommon.isVoid(permissionId))
        {
        	hasPermission = hasPermission(permissionId);
        	isReadOnlyMode = hasReadOnlyPermission(permissionId);
        }

        YCPUISystem.trace("hasPermission(): hasPermission:" + hasPermission + ": permissionId:" + permissionId
			+ ":  hasReadOnlyPermission:"+isReadOnlyMode);
        return hasPermission;
    }

    /**
     * A 300 by 150 panel with a Permission_Denied label; with no weights set, GridBagLayout
     * centres that single label.
     */
    private YFCPanel getPermissionRevokedPanel()
    {
    	YFCPanel permissionRevokedPanel = new YFCPanel();
    	permissionRevokedPanel.setPreferredSize(new Dimension(300,150));
    	permissionRevokedPanel.setLayout(new java.awt.GridBagLayout());

    	JLabel revokeMessage = new JLabel(getString("Permission_Denied"));

    	java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    	gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);

    	permissionRevokedPanel.add(revokeMessage, gridBagConstraints);

    	return permissionRevokedPanel;
    }
    
    /**
     * Works on a deep copy so resourcesDoc is not changed. Outside a module context it maps each
     * child of the first SubMenu under the Applications menu by MenuDescription; a duplicate
     * description keeps the later child. Otherwise it returns an empty map.
     */
    public Map getApplicationMenuComponents()
    {
        YFCDocument workingDoc = YFCDocument.createDocument();
        YFCElement root = workingDoc.importNode(resourcesDoc.getDocumentElement(), true);
        workingDoc.appendChild(root);
        YFCElement workingElem = workingDoc.getDocumentElement();
        workingElem = getElementWithAttribute(workingElem, "MenuDescription", "MENU_CONFIG_Applications");
        Map applMap = new HashMap();
        if(YFCCommon.isVoid(getPCAModuleCode()) && workingElem != null)
        {
            YFCElement subMenuElem =(YFCElement)workingElem.getElementsByTagName("SubMenu").item(0);
            if(!YFCCommon.isVoid(subMenuElem))
            {
                YCPUISystem.trace("getApplicationMenuComponents-->subMenuElem.getString():" + subMenuElem.getString());
                Iterator i = subMenuElem.getChildren();
                while(i.hasNext())
                {
                    YFCElement childElem = (YFCElement)i.next();
                    String menuDescription = childElem.getAttribute("MenuDescription");
                    applMap.put(menuDescription, childElem);
                }
            }
        }
        return applMap;
    }
    
    
    /**
     * Depth-first search that returns the first match. Children with no child nodes are never
     * tested, so only inElem itself or an element with children can match.
     */
    private YFCElement getElementWithAttribute(YFCElement inElem, String attrName, String attrValue)
    {
    	YFCElement elem = null;
    	if(YFCCommon.equals(inElem.getAttribute(attrName), attrValue))
    		return inElem;
    	Iterator i = inElem.getChildren();
    	while(i.hasNext())
    	{
    		YFCElement childElem = (YFCElement)i.next();
    		if(!isLeafElement(childElem))
    		{
    			elem = getElementWithAttribute(childElem, attrName, attrValue);
        		if(elem != null)
        		{
        			return elem;
        		}
    		}
    	}
    	return null;
    }
    
    /**
     * At each level the first matching child is removed and that level returns at once, so the
     * iterator is not used after the change. A parent keeps scanning its siblings after a
     * recursive call, so one match under each of several parents can be removed.
     */
    private void deleteMenuItem(YFCElement inElem, String attrName, String attrValue)
    {
    	Iterator i = inElem.getChildren();
    	while(i.hasNext())
    	{
    		YFCElement childElem = (YFCElement)i.next();
    		if(YFCCommon.equals(childElem.getAttribute(attrName), attrValue))
    		{
    			inElem.removeChild(childElem);
    			return;
    		}
    		if(!isLeafElement(childElem))
    		{
    			deleteMenuItem(childElem, attrName, attrValue);
    		}
    	}
    }
    
    /**
     * Counts every child node, not only elements, so an element that holds only text is not a
     * leaf.
     */
    private boolean isLeafElement(YFCElement elem)
    {
    	if(elem.getChildNodes().getLength() <= 0)
    		return true;
    	else
    		return false;
    }
    
    public void setPCAModuleCode(String moduleCode)
    {
        pcaModuleCode = moduleCode;
    }
    public String getPCAModuleCode()
    {
        return pcaModuleCode;
    }

    public void setIsNodeContext(String node){
    	isNodeContext = node;
    }
    
    public String getIsNodeContext(){
    	return isNodeContext;
    }
    
    /**
     * Opens a fixed form through the two-argument newForm, so only the form-id permission applies.
     * The module code and node context are added only when they are set.
     */
    public void loadInitialForm()
    {
		YFCDocument pcaConfigDoc = YFCDocument.createDocument("PCAConfiguration");
		YFCElement rootElem = pcaConfigDoc.getDocumentElement();
		
		if(!YFCCommon.isVoid(getPCAModuleCode()))
		    rootElem.setAttribute("PCAModuleCode", getPCAModuleCode());
		
		if(!YFCCommon.isVoid(getIsNodeContext()))
		    rootElem.setAttribute("ShowNodeContext", getIsNodeContext());
		    
		YFCPanel form = newForm("YCPPM357", rootElem);
		showForm(form);
    }
    
	public void loadOrganizationNames()
    {
        YFCDocument doc = post(menuUrlName, "getOrganizationNames",
                YFCDocument.createDocument("Organization"));
        YCPScreenUtils.initOrganizationMap(doc);
    }
    
    /**
     * Exactly one of the two menus is pruned, depending on whether a module code is set.
     */
    private void updateMenu()
    {
        if(!YFCCommon.isVoid(getPCAModuleCode()))
                massageResourcesForPCA();
        else
                massageResourcesForFoundation();
    }
    
    // Set the online help path
    
    
    private String onlineHelpPath = "/yantradocs/yfscommon/online_help/";
    
    /**
     * A null path is ignored and the built-in default stays.
     */
    public void setOnlineHelpPath(String s) {
    	if (s != null)
    		onlineHelpPath = s;
    }
    
    // Register the custom Greex functions.
    public void initCustomGreexFunctions() {
    
    	// Each comma-separated class name, untrimmed, is loaded, created with its no-argument
    	// constructor, cast to LibraryFunction and registered. The first failure is wrapped in a
    	// YFCException, and functions registered before it remain.
    	String libraries = YFCConfigurator.getInstance().
    		getProperty("yfs.custom.greex.functions");
    	
    	if (YFCCommon.isStringVoid(libraries))
    		return;
    
    	try {
    		StringTokenizer libs = new StringTokenizer(libraries, ",");
    		while(libs.hasMoreElements())
    		{
    			String library = (String) libs.nextElement();
    			Class lib = Class.forName(library);
    			LibraryFunctionFactory.getInstance().registerFunction((LibraryFunction)lib.newInstance());
    		}
    		} catch (Exception e) {
    			throw new YFCException(e);
    		}
    	}

    /** 
     * Makes server call to get the list of initializer classes
     * and runs the initialize() method of each one.
     */
    public void initInitializers() {
        // Runs the server-listed initializer classes in document order, each created with its
        // no-argument constructor; the first failure is wrapped in a YFCException and the rest do
        // not run.
        YFCDocument initDoc = post(menuUrlName,
                                   "getConfigInitializers",
                                   YFCDocument.createDocument());

        YCPUISystem.trace("initInitializers:initDoc: " + initDoc.getString());
        Iterator i = initDoc.getDocumentElement().getChildren();
        while (i.hasNext()) {
            YFCElement initElem = (YFCElement) i.next();
            String className = initElem.getAttribute("ClassName");
            YCPUISystem.trace(
                    "initInitializers:initializing: " + className);
            try {
                Class clz = Class.forName(className);
                YFCConfigInitializer initer = (YFCConfigInitializer) clz.
                                              newInstance();
                initer.initialize();
            } catch (Exception e) {
                throw new YFCException(e); 
            }
        }
    }
    
    /**
     * Set by initProperties and read by post when a login fails; the two flags that follow are
     * static and set at the same time.
     */
    private boolean singleSignOnEnabled = false;
    private static final String YFS_SECURITY_SINGLESIGNON_ENABLED = "yfs.security.singlesignon.enabled";
    private static boolean ibmIdEnabled = false;
    private static boolean ibmIdDisabledSMCFS = false;

}
