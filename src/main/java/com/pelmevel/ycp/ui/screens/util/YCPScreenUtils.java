package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Helpers of the configurator screens: the data types, unique keys, themes and organization names
 * the server sends (kept once fetched), inner forms shown inside a panel of a form, and the
 * change notice a detail form sends to the form that opened it.
 */
public class YCPScreenUtils {

	static final String CONFIG_SERVLET = "com.pelmevel.app.config.YantraConfigServlet";

	private static final Map organizationNames = new HashMap();
	private static final Map themes = new HashMap();

	public static YFCDocument getDataTypesXML(YFCFrame frame) {
		return frame.post(CONFIG_SERVLET, "getDataTypes", YFCDocument.createDocument("DataTypes"));
	}

	public static YFCDocument getUniqueKeyXML(YFCFrame frame) {
		return frame.post(CONFIG_SERVLET, "getUniqueKeys", YFCDocument.createDocument("UniqueKeys"));
	}

	/** The theme of the signed-in user's locale. */
	public static YFCDocument getThemeXML() {
		return getThemeXML(YCPUISystem.getLocaleCode());
	}

	/** The theme of the locale (Theme elements with Font and Color children), fetched once per locale; null without a frame. */
	public static YFCDocument getThemeXML(String localeCode) {
		String key = localeCode == null ? "" : localeCode;
		synchronized (themes) {
			YFCDocument doc = (YFCDocument) themes.get(key);
			if (doc == null && YCPUISystem.getFrame() != null) {
				YFCDocument in = YFCDocument.createDocument("Theme");
				if (localeCode != null) {
					in.getDocumentElement().setAttribute("LocaleCode", localeCode);
				}
				doc = YCPUISystem.getFrame().post(CONFIG_SERVLET, "getTheme", in);
				if (doc != null) {
					themes.put(key, doc);
				}
			}
			return doc;
		}
	}

	/** Keeps the names of the Organization elements (OrganizationCode, OrganizationName) of the document. */
	public static void initOrganizationMap(YFCDocument doc) {
		synchronized (organizationNames) {
			organizationNames.clear();
			if (doc == null || doc.getDocumentElement() == null) {
				return;
			}
			YFCElement root = doc.getDocumentElement();
			if ("Organization".equals(root.getTagName())) {
				organizationNames.put(root.getAttribute("OrganizationCode"), root.getAttribute("OrganizationName"));
			}
			for (Iterator i = root.getElementsByTagName("Organization").iterator(); i.hasNext();) {
				YFCElement org = (YFCElement) i.next();
				organizationNames.put(org.getAttribute("OrganizationCode"), org.getAttribute("OrganizationName"));
			}
		}
	}

	/** The organization's name, or null if it is not known. */
	public static String getOrgNamefromMap(String orgCode) {
		synchronized (organizationNames) {
			return (String) organizationNames.get(orgCode);
		}
	}

	/** The text of the key with {0} replaced by the argument. */
	public static String getFormatedString(String key, String arg0) {
		StringBuffer sb = new StringBuffer(YFCFrame.getString(key));
		replace(sb, "{0}", arg0 == null ? "" : arg0);
		return sb.toString();
	}

	/** Replaces each occurrence of from in the buffer by to. */
	public static void replace(StringBuffer sb, String from, String to) {
		if (from == null || from.length() == 0) {
			return;
		}
		int at = sb.indexOf(from);
		while (at >= 0) {
			sb.replace(at, at + from.length(), to);
			at = sb.indexOf(from, at + to.length());
		}
	}

	/** Enables or disables the container and every component inside it. */
	public static void setEnableCompletePanel(Container c, boolean enabled) {
		c.setEnabled(enabled);
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Container) {
				setEnableCompletePanel((Container) children[i], enabled);
			} else {
				children[i].setEnabled(enabled);
			}
		}
	}

	/** Shows the form in a modal dialog of the parent form's frame. */
	public static void showDialog(YFCPanel parent, YFCPanel form) {
		YFCFrame frame = parent != null ? parent.getFrame() : YCPUISystem.getFrame();
		frame.showDialog(form);
	}

	/**
	 * Tells the form's change listener (client property "UIChangeListener") of the element in the
	 * mode (YCPUIChangeListener.MODE_CREATE, MODE_CHANGE, MODE_DELETE).
	 */
	public static void fireUIChange(YFCBehavior bhvr, YFCElement elem, int mode) {
		YFCPanel form = bhvr.getForm();
		Object l = form.getClientProperty(YCPUIChangeListener.UI_CHANGE_LISTENER);
		if (!(l instanceof YCPUIChangeListener)) {
			return;
		}
		YCPUIChangeEvent ev = new YCPUIChangeEvent(elem, form);
		if (mode == YCPUIChangeListener.MODE_CREATE) {
			((YCPUIChangeListener) l).handleCreate(ev);
		} else if (mode == YCPUIChangeListener.MODE_DELETE) {
			((YCPUIChangeListener) l).handleDelete(ev);
		} else {
			((YCPUIChangeListener) l).handleChange(ev);
		}
	}

	/** Creates the form with the document's root and shows it in the panel in place of what the panel held. */
	public static YFCPanel addInnerPanelListToForm(String formId, JPanel pnl, YFCPanel parentForm, YFCDocument inDoc) {
		return addInnerPanel(formId, pnl, parentForm, inDoc == null ? null : inDoc.getDocumentElement());
	}

	/** Creates the address form with the element and shows it in the panel in place of what the panel held. */
	public static YFCPanel addInnerAddressPanel(String formId, JPanel pnl, YFCPanel parentForm, YFCElement addressElement) {
		return addInnerPanel(formId, pnl, parentForm, addressElement);
	}

	private static YFCPanel addInnerPanel(String formId, JPanel pnl, YFCPanel parentForm, YFCElement elem) {
		YFCFrame frame = parentForm != null ? parentForm.getFrame() : YCPUISystem.getFrame();
		YFCPanel inner = frame.newForm(formId, elem);
		pnl.removeAll();
		pnl.setLayout(new BorderLayout());
		pnl.add(inner, BorderLayout.CENTER);
		pnl.revalidate();
		return inner;
	}
}
