package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.common.YCPScreenManager;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screen manager of the desktop screens. The server sends the screen definitions once
 * (getScreenDetails): an element per screen, named by its form id, under an element carrying
 * EntityName and PrimaryKeyAttributeName. A screen names what it configures (TableName with
 * SectionName, CodeType or RuleName), the permission of each application it belongs to
 * (ConfigurationAttributes) and, for a subscription screen, its lists (Subscription).
 */
public class YCPUIScreenManager extends YCPScreenManager {

	static final String CONFIG_SERVLET = "com.pelmevel.app.config.YantraConfigServlet";

	static YFCDocument screens;

	public YCPUIScreenManager(String formId) {
		this.formID = formId;
		screenDetail = findScreen(formId);
		if (screenDetail == null) {
			throw new YFCException("Form ID : " + formId + " is not configured.");
		}
	}

	/** The manager of the form's screen; the form id is its "TRACEID" client property. */
	public YCPUIScreenManager(YFCPanel form) {
		this((String) form.getClientProperty("TRACEID"));
	}

	public static boolean doesFormExist(String formId) {
		return formId != null && findScreen(formId) != null;
	}

	private static YFCElement findScreen(String formId) {
		YFCDocument doc = getScreens();
		if (doc == null || doc.getDocumentElement() == null) {
			return null;
		}
		return doc.getDocumentElement().getElementsByTagName(formId).item(0);
	}

	private static synchronized YFCDocument getScreens() {
		if (screens == null && YCPUISystem.getFrame() != null) {
			screens = YCPUISystem.getFrame().post(CONFIG_SERVLET, "getScreenDetails",
					YFCDocument.createDocument("Screens"));
		}
		return screens;
	}

	/** The screen's title (its Title attribute, translated). */
	public String getTitle() {
		return YFCFrame.getString(screenDetail.getAttribute("Title"));
	}

	/** The form that shows one record of this (list) screen: its DetailFormID attribute. */
	public String getDetailFormID() {
		return screenDetail.getAttribute("DetailFormID");
	}

	public String getScreenTableName() {
		return screenDetail.getAttribute("TableName");
	}

	public String getScreenSectionName() {
		return screenDetail.getAttribute("SectionName");
	}

	public String getScreenCodeType() {
		return screenDetail.getAttribute("CodeType");
	}

	public String getScreenRuleName() {
		return screenDetail.getAttribute("RuleName");
	}

	/** The ConfigurationAttributes element: a child per application (ApplicationCode, PermissionId, IsPrimary), or null. */
	public YFCElement getConfigurationAttributes() {
		return screenDetail.getChildElement("ConfigurationAttributes");
	}

	private String getSubscriptionAttribute(String name) {
		YFCElement sub = screenDetail.getChildElement("Subscription");
		return sub == null ? null : sub.getAttribute(name);
	}

	public String getSubscriptionFullListChildTag() {
		return getSubscriptionAttribute("FullListChildTag");
	}

	public String getSubscriptionFullListNamePrefix() {
		return getSubscriptionAttribute("FullListNamePrefix");
	}

	public String getSubscriptionSubscribedChildTag() {
		return getSubscriptionAttribute("SubscribedChildTag");
	}

	public String getSubscriptionSubscribedNamePrefix() {
		return getSubscriptionAttribute("SubscribedNamePrefix");
	}

	/** A table model with the subscription's columns (Subscription/Column: Title, AttributeName). */
	public YFCXMLTableModel getSubscriptionTableModel() {
		return getTableModel(screenDetail.getChildElement("Subscription"), "Column");
	}

	/** A table model with the columns of a list screen (ListInfo/List: Title, AttributeName). */
	public YFCXMLTableModel getListTableModel() {
		return getTableModel(screenDetail.getChildElement("ListInfo"), "List");
	}

	private static YFCXMLTableModel getTableModel(YFCElement sub, String columnTag) {
		List titles = new ArrayList();
		List attrs = new ArrayList();
		if (sub != null) {
			for (Iterator i = sub.getChildren(); i.hasNext();) {
				YFCElement col = (YFCElement) i.next();
				if (columnTag.equals(col.getTagName())) {
					titles.add(YFCFrame.getString(col.getAttribute("Title")));
					attrs.add(col.getAttribute("AttributeName"));
				}
			}
		}
		return new YFCXMLTableModel((String[]) titles.toArray(new String[0]), (String[]) attrs.toArray(new String[0]));
	}

	/** True when the record may not be unsubscribed: its attribute named by Subscription@PermanentAttribute is "Y". */
	public boolean isRecordPermanent(YFCElement record) {
		String attr = getSubscriptionAttribute("PermanentAttribute");
		return attr != null && attr.length() > 0 && "Y".equals(record.getAttribute(attr));
	}
}
