package com.pelmevel.app.config;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.common.YCPScreenManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfs.ui.backend.YFSSessionUserInfo;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.util.ArrayList;
import java.util.Iterator;


/**
 * The servlet the configurator and the health monitor post to (YFCUIUtils.post): sign-in, the
 * signed-in user, locales, server settings, data types, unique keys, themes, screen descriptions
 * and the generic detail and list calls of the configurator screens, whose root element (or the
 * screen's EntityName) names the entity.
 */
public class YantraConfigServlet extends YCPGenericMasterData {

	/** The server settings the clients read. */
	static final String[] CLIENT_PROPERTIES = { "yfs.security.singlesignon.enabled", "yfs.ibmid.authentication.enabled",
			"yfs.ibmid.authentication.smcfs.disabled", "yfs.configautomation.enabled", "EnableHttpsPasswordPrompt" };

	/** The login is the one method posted before the session has a logged-in user. */
	protected boolean isLoginMethod(String methodName) {
		return "login".equals(methodName);
	}

	/**
	 * Logs in with UserLogin@UserId and Password: the login manager checks them with the login API and
	 * keeps the user in a new session (CurrentUser, its token); answers the user's record. A refused
	 * login answers the login API's error.
	 */
	public YFCDocument login(YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		try {
			YFSUILoginManager.processLogin(in.getAttribute("UserId"), in.getAttribute("Password"), getRequest(), true,
					false, getResponse());
		} catch (APIManager.XMLExceptionWrapper e) {
			YFCElement err = e.getXML() == null ? null : e.getXML().getOwnerDocument().getDocumentElement().getChildElement("Error");
			throw new YFCException(err == null ? "YFS10094" : err.getAttribute("ErrorCode"),
					err == null ? null : err.getAttribute("ErrorDescription"));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return getUserInformation(inDoc);
	}

	/** The record of the session's logged-in user (less the password). */
	public YFCDocument getUserInformation(YFCDocument inDoc) {
		YFCElement user = (YFCElement) getRequest().getSession(false).getAttribute(YFSSessionUserInfo.CURRENT_USER);
		YFCDocument out = YFCDocument.createDocument();
		YFCElement copy = out.importNode(user, true);
		copy.removeAttribute("Password");
		copy.removeAttribute("Salt");
		out.appendChild(copy);
		return out;
	}

	/** The locales (Locale children) with DefaultLocale the user's locale. */
	public YFCDocument getAvailableLocales(YFCDocument inDoc) {
		YFCDocument out = YCPEntityApi.getInstance().invoke(getContext(), "listLocale", YFCDocument.createDocument("Locale"));
		YFCElement user = getUserInformation(inDoc).getDocumentElement();
		String locale = user.getAttribute("Localecode");
		if (!YFCCommon.isVoid(locale)) {
			out.getDocumentElement().setAttribute("DefaultLocale", locale);
		}
		return out;
	}

	/** The server settings the clients read: Properties with a Property (Name, Value) each that is set. */
	public YFCDocument getServerProperties(YFCDocument inDoc) {
		YFCDocument out = YFCDocument.createDocument("Properties");
		for (int i = 0; i < CLIENT_PROPERTIES.length; i++) {
			String value = YFSSystem.getProperty(CLIENT_PROPERTIES[i]);
			if (value != null) {
				YFCElement prop = out.getDocumentElement().createChild("Property");
				prop.setAttribute("Name", CLIENT_PROPERTIES[i]);
				prop.setAttribute("Value", value);
			}
		}
		return out;
	}

	/** The organizations (OrganizationCode, OrganizationName). */
	public YFCDocument getOrganizationNames(YFCDocument inDoc) {
		YFCDocument tpl = YFCDocument.createDocument("Organization");
		tpl.getDocumentElement().setAttribute("OrganizationCode", "");
		tpl.getDocumentElement().setAttribute("OrganizationName", "");
		return YCPEntityApi.getInstance().invoke(getContext(), "listOrganization", YFCDocument.createDocument("Organization"),
				tpl.getDocumentElement());
	}

	/** The data types of the server: the standard DataTypes with those of extensions put in by Name. */
	public YFCDocument getDataTypes(YFCDocument inDoc) {
		ArrayList list = YFCDataTypeRepository.getInstance().getDataTypesElementList();
		YFCDocument out = YFCDocument.createDocument("DataTypes");
		if (list == null) {
			return out;
		}
		YFCElement root = out.getDocumentElement();
		for (Iterator l = list.iterator(); l.hasNext();) {
			for (Iterator i = ((YFCElement) l.next()).getChildren(); i.hasNext();) {
				YFCElement type = (YFCElement) i.next();
				YFCElement same = null;
				for (Iterator j = root.getChildren(); j.hasNext() && same == null;) {
					YFCElement e = (YFCElement) j.next();
					if (YFCCommon.equals(e.getAttribute("Name"), type.getAttribute("Name"))) {
						same = e;
					}
				}
				YFCElement copy = (YFCElement) root.importNode(type);
				if (same != null) {
					if (!YFCCommon.isVoid(same.getAttribute("Type"))) {
						copy.setAttribute("Type", same.getAttribute("Type"));
					}
					root.insertBefore(copy, same);
					root.removeChild(same);
				}
			}
		}
		return out;
	}

	/** Per entity with unique columns, an element named as the entity's XML with an Attribute (Name) per key. */
	public YFCDocument getUniqueKeys(YFCDocument inDoc) {
		YFCDocument out = YFCDocument.createDocument("UniqueKeys");
		IEntityRepository repo = YFCEntityRepositoryImpl.getInstance();
		if (!(repo instanceof EntityRepository)) {
			return out;
		}
		EntityRepository er = (EntityRepository) repo;
		for (Iterator n = er.getEntityNames().iterator(); n.hasNext();) {
			Entity e = er.getEntity((String) n.next());
			if (e == null || e.isHistory() || e.getUniqueColumnSet().isEmpty() || YFCCommon.isVoid(e.getXMLName())
					|| out.getDocumentElement().getChildElement(e.getXMLName()) != null) {
				continue;
			}
			YFCElement tag = out.getDocumentElement().createChild(e.getXMLName());
			for (Iterator c = e.getUniqueColumnSet().iterator(); c.hasNext();) {
				Attribute a = e.getAttributeByColumnName((String) c.next());
				if (a != null) {
					tag.createChild("Attribute").setAttribute("Name", a.getXMLName());
				}
			}
		}
		return out;
	}

	/**
	 * The theme of the input's LocaleCode: the classpath file template/ui/theme/&lt;LocaleCode&gt;_theme.xml,
	 * else template/ui/theme/theme.xml; none (the client's defaults) without either.
	 */
	public YFCDocument getTheme(YFCDocument inDoc) {
		String locale = inDoc.getDocumentElement().getAttribute("LocaleCode");
		YFCDocument doc = YFCCommon.isVoid(locale) ? null : readResource("template/ui/theme/" + locale + "_theme.xml");
		return doc != null ? doc : readResource("template/ui/theme/theme.xml");
	}

	/** The screen descriptions. */
	public YFCDocument getScreenDetails(YFCDocument inDoc) {
		return getScreensDocument();
	}

	/** The model of a detail screen (getModelDocument). */
	public YFCDocument getDetails(YFCDocument inDoc) {
		return getModelDocument(inDoc);
	}

	/** Creates or changes (or, with Action="Delete", deletes) the record of a detail screen. */
	public YFCDocument saveDetails(YFCDocument inDoc) {
		YCPScreenManager mgr = getScreenManager(inDoc.getDocumentElement());
		String entityName = getEntityName(inDoc.getDocumentElement(), mgr);
		return YCPEntityApi.getInstance().invoke(getContext(), "manage" + entityName, getEntityInput(inDoc, entityName));
	}

	/** The records matching a search screen's criteria. */
	public YFCDocument getList(YFCDocument inDoc) {
		YCPScreenManager mgr = getScreenManager(inDoc.getDocumentElement());
		String entityName = getEntityName(inDoc.getDocumentElement(), mgr);
		return YCPEntityApi.getInstance().invoke(getContext(), "list" + entityName, getEntityInput(inDoc, entityName));
	}
}
