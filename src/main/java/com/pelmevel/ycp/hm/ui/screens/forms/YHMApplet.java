package com.pelmevel.ycp.hm.ui.screens.forms;

import com.pelmevel.yfc.ui.util.YFCUIUtils;

import javax.swing.JApplet;

/**
 * Host of the health monitor frame. Its parameters (getParameter) name the application, the
 * bundles, the icon jars and the server's context path; showMenu builds the frame, loads from
 * the monitor servlet what it shows and opens the main form. A failure on the way leaves
 * getErrorDuringLoad true.
 */
public class YHMApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	private YHMMain mainForm;
	private boolean errorDuringLoad = false;

	/** In a browser page the applet shows the frame itself. */
	public void init() {
		if (!YHMMain.getMainMode()) {
			showMenu();
			if (!errorDuringLoad) {
				mainForm.setVisible(true);
			}
		}
	}

	/** Runs the frame as its own program, logged in as the given user. */
	protected static void setMainMode(boolean mode, String userId, String password,
			boolean resetCookieBeforeLoginFlag, String moduleBundlePath,
			String ycpBundle, String extnBundle, ClassLoader bundleClassLoader) {
		YHMMain.setMainMode(mode, userId, password, resetCookieBeforeLoginFlag,
				moduleBundlePath, ycpBundle, extnBundle, bundleClassLoader);
	}

	public YHMMain getMainForm() {
		return mainForm;
	}

	public boolean getErrorDuringLoad() {
		return errorDuringLoad;
	}

	public void showMenu() {
		try {
			YFCUIUtils.setContextPath(getParameter("ContextPath"));
			mainForm = new YHMMain(getDocumentBase());
			mainForm.setApplet(this);
			mainForm.init();
			mainForm.setApplicationName(getParameter("Application"));
			mainForm.identifyServer();
			mainForm.initinalizeLocale();
			mainForm.loadResourceBundles(getParameter("ModuleResourceBundles"));
			mainForm.loadIcons(getParameter("ModuleIconJars"));
			mainForm.loadApplication(mainForm.loadResources());
			mainForm.loadMetaData();
			mainForm.setOnlineHelpPath(getParameter("OnlineHelpPath"));
		} catch (Exception ex) {
			ex.printStackTrace();
			errorDuringLoad = true;
		}
	}
}
