/*
 * Eagerly created singleton holding client-side state for an applet UI (applet, bundles, locale,
 * base URL, context path, theme, debug flag). post sends an XML document as a URL-encoded YFCInput
 * form field and parses the response into a document, and getString resolves text through the
 * bundles in list order. The showDialog overloads host a YFCXUIPanel in a modal dialog that closes
 * when the panel turns invisible or when Escape makes its close method return true.
 */
package com.pelmevel.yfc.ui.exui;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.laf.YFCTheme;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

public class YFCXUIUtils {

	/**
	 * When true, documents are posted together with the action name in the
	 * test recording format.
	 */
	private static final boolean TEST_RECORDING_MODE = false;

	private static YFCXUIUtils instance = new YFCXUIUtils();

	public static YFCXUIUtils getInstance() {
		return instance;
	}

	private List bundles = new ArrayList();

	private String locale;

	private JApplet applet;
	
	private boolean debugEnabled = false;

	private URL baseUrl;

	private String contextPath;

	private YFCTheme theme;

	private boolean dtLoaded = false;

	private YFCXUIUtils() {
	}

	List getBundles() {
		return bundles;
	}

	/**
	 * Debug is only ever switched on, when the applet's Debug parameter equals Y in any case; a
	 * later applet without that parameter leaves the flag on.
	 */
	void setApplet(JApplet applet) {
		System.out.println("applet set");
		this.applet = applet;
		if("Y".equalsIgnoreCase(this.applet.getParameter("Debug"))) {
			debugEnabled = true;
		}
	}

	void setBundles(List bundles) {
		System.out.println("bundles set");
		this.bundles = bundles;
	}

	boolean isVoid(String inStr) {
		if (inStr == null)
			return true;

		if (inStr.trim().length() == 0)
			return true;

		return false;
	}

	String getLocale() {
		return locale;
	}

	void setLocale(String locale) {
		this.locale = locale;
	}

	URL getBaseUrl() {
		return baseUrl;
	}

	void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return Returns the contextPath.
	 */
	public String getContextPath() {
		return contextPath;
	}

	/**
	 * @param path
	 *            The contextPath to set.
	 */
	void setContextPath(String path) {
		this.contextPath = path;

	}

	/**
	 * Tags the request with the action name header and uses POST for HTTP connections. The body is
	 * written only when doc is not null, and the response is then read and parsed. Any failure
	 * other than a YFCException, such as an I/O or parse error, is wrapped in one.
	 */
	public YFCDocument post(String aUrl, String actionName, YFCDocument doc)
			throws YFCException {
		try {
			URL urlYFSAPI = new URL(aUrl);
			URLConnection connection = urlYFSAPI.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("YFC-ActionName", actionName);
			connection.setRequestProperty("YFC-EntityBase", "");
			connection.setRequestProperty("YFC-Exui", "Y");
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).setRequestMethod("POST");
			}
			if (doc != null) {
				if (YFCXUIUtils.TEST_RECORDING_MODE)
					sendDocumentForTestingMode(doc, connection, actionName);
				else
					sendDocument(doc, connection);
			}
			return readDocument(connection);
		} catch (Exception ex) {
			if (ex instanceof YFCException)
				throw (YFCException) ex;
			throw new YFCException(ex);
		}
	}

	/**
	 * Body is YFC-ActionName=<actionName>&YFCInput=<encoded XML>; the action name is written as
	 * given, and the XML is encoded with the platform default charset.
	 */
	private void sendDocumentForTestingMode(YFCDocument doc,
			URLConnection connection, String actionName) throws IOException {
		Writer out = new OutputStreamWriter(connection.getOutputStream());
		String value = URLEncoder.encode(doc.getString());
		out.write("YFC-ActionName");
		out.write('=');
		out.write(actionName);
		out.write("&");
		out.write("YFCInput");
		out.write('=');
		out.write(value);
		out.flush();
		out.close();
	}

	/**
	 * Body is one form field holding the UTF-8 URL-encoded XML, e.g. <A/> is sent as
	 * YFCInput=%3CA%2F%3E.
	 */
	private void sendDocument(YFCDocument doc, URLConnection connection)
			throws IOException {
		Writer out = new OutputStreamWriter(connection.getOutputStream());
		String value = URLEncoder.encode(doc.getString(), "UTF-8");
		out.write("YFCInput");
		out.write('=');
		out.write(value);
		out.flush();
		out.close();
	}

	/**
	 * readLine drops line terminators, so the response lines are joined without them, then trimmed
	 * and parsed. The reader is closed in finally even when reading fails, and with debug on the
	 * content type and raw body go to standard output.
	 */
	private YFCDocument readDocument(URLConnection connection)
			throws IOException, SAXException {
		StringBuffer buf = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection
				.getInputStream(),"UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null)
				buf.append(line);
		} finally {
			in.close();
		}
		if (isDebugEnabled()) {
			System.out.println("Connection/Response Content Type: " + connection.getContentType()); 
			System.out.println("POST returned following data");
			System.out.println(buf);
		}
		// read from connection and get string and return YFCDocument from here
		return YFCDocument.getDocumentFor(buf.toString().trim());
	}
	
	

	/**
	 * @param key
	 * @return the value from the first bundle that has the key, or the key
	 *         itself if none has it
	 */
	public String getString(String key) {
		Object retVal = null;
		Iterator i = bundles.iterator();
		while (i.hasNext()) {
			ResourceBundle rs = (ResourceBundle) i.next();
			// getObject throws MissingResourceException for a key the bundle lacks; it is
			// swallowed so the search moves on to the next bundle, and the first non-null value
			// ends the loop.
			try {
				retVal = rs.getObject(key);
				if (retVal == null)
					continue;
				else
					break;
			} catch (MissingResourceException ex) {
				YFCCommon.noop();
			}
		}
		// The found value is cast to String, so a bundle holding a non-String object for the key
		// throws ClassCastException here.
		if (retVal == null)
			return key;
		else
			return (String) retVal;
	}

	/**
	 * Beeps, then shows a modal message titled with the version-number text from getString, which
	 * is the key itself when no bundle has it.
	 */
	void showMessage(Component parent, String message, int messageType) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(parent, message,
				getString("Yantra_VersionNumber"), messageType);
	}

	void showStatus(String status) {
		JApplet aplt = getApplet();
		if (aplt != null)
			aplt.showStatus(status);
	}

	JApplet getApplet() {
		return applet;
	}

	/**
	 * Centers the dialog on the parent and keeps each offset at 100 or more. Here top is the
	 * horizontal offset and left the vertical one; both are passed swapped into the next overload,
	 * which calls setLocation(top, left). E.g. parent 800x600, dialog 400x300: top = 400-200 =
	 * 200, left = 300-150 = 150, so the dialog lands at x 200, y 150. A 300x200 parent gives -50
	 * for both, and each is raised to 100.
	 */
	void showDialog(Component parent, YFCXUIPanel panel, int width, int height,
			String title) {
		int top = (parent.getWidth() / 2) - (width / 2);
		int left = (parent.getHeight() / 2) - (height / 2);

		if (top < 100)
			top = 100;

		if (left < 100)
			left = 100;

		showDialog(parent, panel, width, height, left, top, title);
	}

	/**
	 * Replaces the option pane's content with the panel. JOptionPane.createDialog makes a modal
	 * dialog, so show blocks until the dialog is hidden, either when the panel's visible property
	 * turns false or when Escape runs close and it returns true. A void title falls back to the
	 * version-number text.
	 */
	void showDialog(Component parent, final YFCXUIPanel panel, int width,
			int height, int left, int top, String title) {

		JOptionPane op = new JOptionPane();
		if (isVoid(title))
			title = getString("Yantra_VersionNumber");

		final JDialog dlg = op.createDialog(parent, title);

		dlg.getContentPane().removeAll();
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(panel, BorderLayout.CENTER);
		
		dlg.setSize(width, height);
		dlg.setLocation(top, left);
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Boolean b = (Boolean) evt.getNewValue();
				if (!b.booleanValue()) {
					dlg.hide();
					dlg.dispose();
				}
			}
		};
		// Registered before show, so the panel setting itself invisible while the modal dialog
		// runs hides and disposes the dialog.
		panel.addPropertyChangeListener("visible", l);
		panel.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				dlg.setVisible(!panel.close());
				// panel must always call close so dont put the rhs part of the
				// equation inside the isVisible call.
			}
		}, KeyStroke.getKeyStroke((char) KeyEvent.VK_ESCAPE),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		panel.setVisible(true);
		panel.initializeFocusListener(true);
		
		dlg.show();
		
		
		// Runs only after the modal show returns, detaching the listener so the panel's later
		// visibility changes no longer reach this disposed dialog.
		panel.removePropertyChangeListener("visible", l);
	}
	/**
	 * When addWindowListener is false this only delegates; otherwise it works like the overload
	 * above and also moves focus to the panel's first component once the dialog opens.
	 */
	void showDialog(Component parent, final YFCXUIPanel panel, int width,
			int height, int left, int top, String title, boolean addWindowListener) {
		
		if(!addWindowListener) {
			showDialog(parent,panel,width,height,left,top,title);
			return;
		}
		JOptionPane op = new JOptionPane();
		if (isVoid(title))
			title = getString("Yantra_VersionNumber");

		final JDialog dlg = op.createDialog(parent, title);

		dlg.getContentPane().removeAll();
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(panel, BorderLayout.CENTER);
		dlg.setSize(width, height);
		dlg.setLocation(top, left);
		
		//	 create and add WindowListener
		 dlg.addWindowListener(new WindowAdapter(){				
			public void windowOpened(WindowEvent e) {
				// Deferred to the event queue so the focus requests run after the window-opened
				// event is handled; a null first component leaves focus on the dialog.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dlg.requestFocus();
						Component comp = panel
								.getFirstComponent2Focus();
						if (comp != null) 
							comp.requestFocusInWindow();
					}
				});
			}
		});
		
		
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Boolean b = (Boolean) evt.getNewValue();
				if (!b.booleanValue()) {
					dlg.hide();
					dlg.dispose();
				}
			}
		};
		panel.addPropertyChangeListener("visible", l);
		panel.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				dlg.setVisible(!panel.close());
				// panel must always call close so dont put the rhs part of the
				// equation inside the isVisible call.
			}
		}, KeyStroke.getKeyStroke((char) KeyEvent.VK_ESCAPE),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		panel.setVisible(true);
		panel.initializeFocusListener(true);
		dlg.show();
		panel.removePropertyChangeListener("visible", l);
	}
	boolean isDebugEnabled() {
		return debugEnabled;
	}
	
	void setTheme(YFCTheme theme) {
		this.theme = theme;
	}
	
	YFCTheme getTheme() {
		return theme;
	}

	/**
	 * Falls back to the bundled default icon when the named image is not found through the context
	 * class loader.
	 */
	Icon getIcon(String name) {
		URL imgResource = getImgResource(name);
		if (imgResource == null) {
			imgResource = getImgResource("/com/pelmevel/yfc/ui/DefaultIcon16.gif");
		}
		return new ImageIcon(imgResource);
	}
	
	/**
	 * Class loader resource names take no leading slash, so it is stripped, whether or not a
	 * context path is set.
	 */
	private URL getImgResource(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return Thread.currentThread().getContextClassLoader().getResource(path);
	}

	void setDataTypeXmlLoaded(boolean b) {
		dtLoaded  = b;
		
	}
	
	boolean isDataTypeXmlLoaded(){
		return dtLoaded;
	}

}
