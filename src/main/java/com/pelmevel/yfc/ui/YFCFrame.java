package com.pelmevel.yfc.ui;

import com.ibm.icu.util.UResourceBundle;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCIconFactory;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Main window of a desktop client: holds the resource bundles, the locale, the icons, the
 * server address, the form definitions of the application and the user's permissions. It
 * creates forms with their behaviours, shows them in its form container or in dialogs, and
 * posts XML documents to the servlets of the server.
 */
public class YFCFrame extends JFrame {

	/** Text of a label with its mnemonic: "&amp;File" gives "File" and F. */
	public static class MnemonicData {
		public String displayString;
		public int mnemonic;
	}

	private static YFCFrame instance;
	private static final List bundles = new ArrayList();
	/** The texts of the desktop clients on the class path. */
	private static final String CLIENT_BUNDLE = "resources/ycpapibundle";
	private static YFCLocale yfcLocale;

	private YFCIconFactory iconFactory;
	private URL baseURL;
	private final Map formDefs = new HashMap();
	private final Set permissions = new HashSet();
	private final Set readOnlyPermissions = new HashSet();
	private int formCount = 0;
	private final JPanel formContainer = new JPanel(new BorderLayout());
	private final JLabel messageLabel = new JLabel(" ");
	/** The status line: message and system tray. */
	protected final JPanel statusBar = new JPanel(new BorderLayout());
	private final JPanel sysTray = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
	private final JLabel background = new JLabel();
	/** Title of the form shown, over the form container. */
	protected final JLabel titleBar = new JLabel(" ");
	/** Title bar for a subclass that docks a panel beside the forms; the frame itself does not place it. */
	protected final JLabel dockTitleBar = new JLabel(" ");
	private final Map dialogs = new HashMap();
	/** The menus defineApplication added to the menu bar. */
	private final List applicationMenus = new ArrayList();
	/** The client property "ConfigurationObject" of the forms, by form id. */
	private final Map configurationObjects = new HashMap();

	public YFCFrame() {
		instance = this;
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		statusBar.add(messageLabel, BorderLayout.CENTER);
		statusBar.add(sysTray, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(formContainer, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		getContentPane().add(titleBar, BorderLayout.NORTH);
		formContainer.add(background, BorderLayout.CENTER);
		background.setHorizontalAlignment(JLabel.CENTER);
		// the first menu holds the frame's own items (subclasses add to getMenu(0)); it shows once it holds one
		setJMenuBar(new JMenuBar());
		final JMenu fileMenu = new JMenu("File");
		fileMenu.setVisible(false);
		fileMenu.getPopupMenu().addContainerListener(new java.awt.event.ContainerAdapter() {
			public void componentAdded(java.awt.event.ContainerEvent e) {
				fileMenu.setVisible(true);
			}
		});
		getJMenuBar().add(fileMenu);
		// the glass pane takes the mouse while the screen is blocked
		getGlassPane().addMouseListener(new java.awt.event.MouseAdapter() {
		});
	}

	/** The last frame created, or null. */
	public static YFCFrame getInstance() {
		return instance;
	}

	public static boolean isYFCFrameInitialized() {
		return instance != null;
	}

	/** Called by the client after the frame is built; subclasses load their application here. */
	public void init() {
	}

	// ---- resources

	/** Drops the bundles added so far. */
	public static void initResourceBundle() {
		synchronized (bundles) {
			bundles.clear();
		}
	}

	/** Adds a bundle; a key is looked up in the last added bundle first. */
	public static void addResourceBundle(ResourceBundle bundle) {
		if (bundle != null) {
			synchronized (bundles) {
				bundles.add(0, bundle);
			}
		}
	}

	/**
	 * The text of the key in the bundles, else in the client texts on the class path (CLIENT_BUNDLE), else the key
	 * itself. So a client has its texts before it loads its bundles (its first post may ask for a password), and
	 * when the bundles it loads do not hold them (the health monitor outside its own main mode).
	 */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		synchronized (bundles) {
			for (Iterator i = bundles.iterator(); i.hasNext();) {
				ResourceBundle b = (ResourceBundle) i.next();
				try {
					return b.getString(key);
				} catch (MissingResourceException ex) {
					// try the next bundle
				}
			}
		}
		try {
			return UResourceBundle.getBundleInstance(CLIENT_BUNDLE,
					yfcLocale == null ? Locale.getDefault() : yfcLocale.getLocale(), YFCFrame.class.getClassLoader())
					.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	/** Splits "&amp;" off a label: the character after it is the mnemonic ("&amp;&amp;" is a plain "&amp;"). */
	public static MnemonicData getMnemonic(String text) {
		MnemonicData md = new MnemonicData();
		md.mnemonic = 0;
		if (text == null) {
			md.displayString = "";
			return md;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				if (next != '&' && md.mnemonic == 0) {
					md.mnemonic = KeyEvent.getExtendedKeyCodeForChar(next);
				}
				sb.append(next);
			} else {
				sb.append(c);
			}
		}
		md.displayString = sb.toString();
		return md;
	}

	public YFCLocale getYFCLocale() {
		return yfcLocale;
	}

	public void setYFCLocale(YFCLocale locale) {
		yfcLocale = locale;
	}

	public void setIconFactory(YFCIconFactory factory) {
		iconFactory = factory;
	}

	/** The icon from the icon factory, else from the class path, else null. */
	public Icon getIcon(String name) {
		Icon icon = null;
		if (iconFactory != null) {
			icon = iconFactory.getIcon(name);
		}
		return icon != null ? icon : getResourceIcon(name);
	}

	static Icon getResourceIcon(String name) {
		URL url = YFCFrame.class.getClassLoader().getResource(name);
		return url == null ? null : new ImageIcon(url);
	}

	public void setBackgroundIcon(Icon icon) {
		background.setIcon(icon);
	}

	// ---- server

	public void setBaseURL(URL url) {
		baseURL = url;
	}

	public URL getBaseURL() {
		return baseURL;
	}

	public String getContextPath() {
		return YFCUIUtils.getContextPath();
	}

	public void setContextPath(String path) {
		YFCUIUtils.setContextPath(path);
	}

	/**
	 * Posts the document to the servlet (a name under the base URL, or a full URL) and returns the answer. The post
	 * names the login id of the user the frame signed in (YCPUISystem.getUserId, once the server told it).
	 */
	public YFCDocument post(String aUrl, String methodName, YFCDocument doc) {
		return post(aUrl, methodName, doc, YCPUISystem.getUserId());
	}

	public YFCDocument post(String aUrl, String methodName, YFCDocument doc, String userName) {
		try {
			return YFCUIUtils.post(aUrl, methodName, doc, baseURL, false, userName);
		} catch (YFCException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}

	// ---- application and permissions

	/**
	 * Reads the form definitions (Form elements with Name, ClassName, BehaviorClassName, Actions) and adds a
	 * menu to the menu bar for each Menu child of the root (see createMenu).
	 */
	public void defineApplication(YFCDocument resources) {
		formDefs.clear();
		List forms = new ArrayList();
		collectForms(resources.getDocumentElement(), forms);
		for (int i = 0; i < forms.size(); i++) {
			YFCElement f = (YFCElement) forms.get(i);
			formDefs.put(f.getAttribute("Name"), f);
		}
		for (int i = 0; i < applicationMenus.size(); i++) {
			getJMenuBar().remove((JMenu) applicationMenus.get(i));
		}
		applicationMenus.clear();
		for (Iterator i = resources.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement c = (YFCElement) i.next();
			if ("Menu".equals(c.getTagName())) {
				JMenu m = new JMenu();
				fillMenu(m, c);
				applicationMenus.add(getJMenuBar().add(m));
			}
		}
		getJMenuBar().revalidate();
	}

	/**
	 * A Menu element as a menu item: its text is that of the bundle key MenuDescription (or ResourceKey), an
	 * "&amp;" marking the mnemonic. The Menu elements of its SubMenu make it a menu of those items; else it
	 * opens the form its ResourceId names (openMenuForm). The form is made off the event thread, as the
	 * behaviours that fill their screens through invokeAndWait need, while the screen is blocked.
	 */
	private JMenuItem createMenu(final YFCElement menuElem) {
		YFCElement sub = menuElem.getChildElement("SubMenu");
		JMenuItem item = sub == null ? new JMenuItem() : new JMenu();
		fillMenu(item, menuElem);
		if (sub == null) {
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					blockScreen();
					new Thread(new Runnable() {
						public void run() {
							openMenuItem(menuElem);
						}
					}).start();
				}
			});
		}
		return item;
	}

	private void openMenuItem(YFCElement menuElem) {
		YFCPanel form = null;
		String error = null;
		try {
			form = openMenuForm(menuElem.getAttribute("ResourceId"), menuElem);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			error = ex.getMessage() == null ? ex.toString() : ex.getMessage();
		}
		final YFCPanel shown = form;
		final String message = error;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				releaseScreen();
				if (shown != null) {
					showForm(shown);
				} else {
					JOptionPane.showMessageDialog(YFCFrame.this, message, getString("Error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void fillMenu(JMenuItem item, YFCElement menuElem) {
		String key = menuElem.getAttribute("MenuDescription");
		MnemonicData md = getMnemonic(getString(key == null || key.length() == 0 ? menuElem.getAttribute("ResourceKey") : key));
		item.setText(md.displayString);
		if (md.mnemonic != 0) {
			item.setMnemonic(md.mnemonic);
		}
		YFCElement sub = menuElem.getChildElement("SubMenu");
		if (sub != null) {
			for (Iterator i = sub.getChildren(); i.hasNext();) {
				YFCElement c = (YFCElement) i.next();
				if ("Menu".equals(c.getTagName())) {
					((JMenu) item).add(createMenu(c));
				}
			}
		}
	}

	/** The form a menu item opens: the form of the id, started with the item's Menu element. */
	protected YFCPanel openMenuForm(String formId, YFCElement menuElem) {
		return newForm(formId, menuElem);
	}

	/** The object the forms of the id get as their client property "ConfigurationObject" when they are made. */
	public void setConfigurationObject(String formId, Object configurationObject) {
		configurationObjects.put(formId, configurationObject);
	}

	private static void collectForms(YFCElement e, List out) {
		for (Iterator i = e.getChildren(); i.hasNext();) {
			YFCElement c = (YFCElement) i.next();
			if ("Form".equals(c.getTagName())) {
				out.add(c);
			} else {
				collectForms(c, out);
			}
		}
	}

	/** Reads the permissions: Function elements whose text is a resource id (ReadOnly="Y" for read only). */
	public void initPermissions(YFCDocument permDoc) {
		permissions.clear();
		readOnlyPermissions.clear();
		if (permDoc == null || permDoc.getDocumentElement() == null) {
			return;
		}
		for (Iterator i = permDoc.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement f = (YFCElement) i.next();
			String id = f.getNodeValue();
			if (id == null || id.length() == 0) {
				id = f.getAttribute("ResourceId");
			}
			if (id != null) {
				id = id.trim();
				permissions.add(id);
				if ("Y".equals(f.getAttribute("ReadOnly"))) {
					readOnlyPermissions.add(id);
				}
			}
		}
	}

	public boolean hasPermission(String functionId) {
		return functionId == null || permissions.contains(functionId);
	}

	public boolean hasReadOnlyPermission(String functionId) {
		return functionId != null && readOnlyPermissions.contains(functionId);
	}

	// ---- forms

	public YFCPanel newForm(String formId) {
		return newForm(formId, null);
	}

	/**
	 * Creates the form and its behaviour from the form definition and starts it with the object. The form knows
	 * its id (client property TRACEID) and its configuration object from the start.
	 */
	public YFCPanel newForm(String formId, Object obj) {
		YFCElement def = (YFCElement) formDefs.get(formId);
		if (def == null) {
			throw new YFCException("Form not defined: " + formId);
		}
		try {
			YFCPanel panel = (YFCPanel) Class.forName(def.getAttribute("ClassName")).newInstance();
			panel.setFrame(this);
			String behaviorClass = def.getAttribute("BehaviorClassName");
			if (behaviorClass != null && behaviorClass.length() > 0) {
				panel.setBehavior((YFCBehavior) Class.forName(behaviorClass).newInstance());
			}
			panel.setActions(def.getChildElement("Actions"));
			panel.putClientProperty("TRACEID", formId);
			if (configurationObjects.get(formId) != null) {
				panel.putClientProperty("ConfigurationObject", configurationObjects.get(formId));
			}
			panel.init(obj);
			return panel;
		} catch (YFCException ex) {
			throw ex;
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FormId", formId);
			throw yex;
		}
	}

	public Container getFormContainer() {
		return formContainer;
	}

	/** Shows the form, with the tool bar of its actions, in the frame in place of the form shown before. */
	public void showForm(YFCPanel form) {
		formContainer.removeAll();
		formContainer.add(form, BorderLayout.CENTER);
		if (form.getToolBar().getComponentCount() > 0) {
			formContainer.add(form.getToolBar(), BorderLayout.NORTH);
		}
		if (form.getTitle() != null) {
			setTitle(form.getTitle());
		}
		titleBar.setText(form.getTitle() == null ? " " : form.getTitle());
		formContainer.revalidate();
		formContainer.repaint();
	}

	/** Shows the form, with the tool bar of its actions, in a modal dialog; returns when the dialog is closed. */
	public void showDialog(YFCPanel form) {
		JDialog dialog = new JDialog(this, form.getTitle() == null ? "" : form.getTitle(), true);
		dialog.getContentPane().add(form, BorderLayout.CENTER);
		if (form.getToolBar().getComponentCount() > 0) {
			dialog.getContentPane().add(form.getToolBar(), BorderLayout.NORTH);
		}
		if (form.getClientProperty("DefaultButton") instanceof javax.swing.JButton) {
			dialog.getRootPane().setDefaultButton((javax.swing.JButton) form.getClientProperty("DefaultButton"));
		}
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialogs.put(form, dialog);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		try {
			dialog.setVisible(true);
		} finally {
			dialogs.remove(form);
		}
	}

	/** Closes the form shown in the frame. */
	public void closeForm() {
		formContainer.removeAll();
		formContainer.add(background, BorderLayout.CENTER);
		titleBar.setText(" ");
		formContainer.revalidate();
		formContainer.repaint();
	}

	/** Closes the form: its dialog if it is shown in one, else its place in the frame. */
	public void closeForm(YFCPanel form) {
		JDialog d = (JDialog) dialogs.remove(form);
		if (d != null) {
			d.dispose();
		} else if (SwingUtilities.isDescendingFrom(form, formContainer)) {
			closeForm();
		}
	}

	public void setMessage(String msg) {
		messageLabel.setText(msg == null || msg.length() == 0 ? " " : msg);
	}

	public void addToSysTray(JComponent c) {
		sysTray.add(c);
		sysTray.revalidate();
	}

	/** Shows the wait cursor and blocks input until releaseScreen. */
	public void blockScreen() {
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getGlassPane().setVisible(true);
	}

	public void releaseScreen() {
		getGlassPane().setVisible(false);
		getGlassPane().setCursor(Cursor.getDefaultCursor());
	}

	// ---- count of forms still loading (configuration automation)

	public int getFormCount() {
		return formCount;
	}

	public void setFormCount(int count) {
		formCount = count;
	}

	public void incrementFormCount() {
		formCount++;
	}

	public void decrementFormCount() {
		formCount--;
	}
}
