package com.pelmevel.app.config;

import com.pelmevel.yfc.ui.util.YFCUIUtils;

import javax.swing.JApplet;

/**
 * Host of the configurator frame. Its parameters (getParameter) name the application, the
 * bundles, the icon jars and the server's context path; showMenu builds the frame, loads from
 * the server what it shows and opens the first form. A failure on the way leaves
 * getErrorDuringLoad true.
 */
public class YantraConfigApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	/** True when the frame runs as its own program, not inside a browser page. */
	protected boolean mainMode = false;

	private YantraConfigMain mainForm;
	private boolean errorDuringLoad = false;

	/** In a browser page the applet shows the frame itself. */
	public void init() {
		if (!mainMode) {
			showMenu();
			if (!errorDuringLoad) {
				mainForm.setVisible(true);
			}
		}
	}

	public YantraConfigMain getMainForm() {
		return mainForm;
	}

	public boolean getErrorDuringLoad() {
		return errorDuringLoad;
	}

	public void showMenu() {
		try {
			YFCUIUtils.setContextPath(getParameter("ContextPath"));
			mainForm = new YantraConfigMain(getDocumentBase());
			mainForm.setApplet(this);
			mainForm.init();
			mainForm.setApplicationName(getParameter("Application"));
			mainForm.setPCAModuleCode(getParameter("PCAModuleCode"));
			mainForm.setIsNodeContext(getParameter("ShowNodeContext"));
			mainForm.setIsPCADeveloperMode(getParameter("IsPCADeveloperMode"));
			mainForm.setReLoginNotSupported(getParameter("ReLoginNotSupported"));
			mainForm.identifyServer();
			mainForm.initinalizeLocale();
			mainForm.loadResourceBundles(getParameter("ModuleResourceBundles"));
			mainForm.loadIcons(getParameter("ModuleIconJars"));
			mainForm.initProperties();
			mainForm.loadResources();
			mainForm.loadApplication();
			mainForm.setAutomationMenuItem();
			mainForm.loadMetaData();
			mainForm.initCustomGreexFunctions();
			mainForm.initInitializers();
			mainForm.loadOrganizationNames();
			mainForm.setOnlineHelpPath(getParameter("OnlineHelpPath"));
			mainForm.loadInitialForm();
		} catch (Exception ex) {
			ex.printStackTrace();
			errorDuringLoad = true;
		}
	}
}
