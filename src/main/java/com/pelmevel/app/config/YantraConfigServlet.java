package com.pelmevel.app.config;

import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.common.YCPOrgConfiguration;
import com.pelmevel.ycp.common.YCPScreenManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.pm.server.YCPGetOrganizationListManager;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.ui.backend.YFSSessionUserInfo;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The servlet the configurator and the health monitor post to (YFCUIUtils.post): the login, the
 * logged-in user, locales, server settings and versions, the configurator's menus, forms and
 * permissions, data types, unique keys, themes, screen descriptions, configuration owners and the
 * generic detail, list and delete calls of the configurator screens, whose root element (or the
 * screen's EntityName) names the entity.
 */
public class YantraConfigServlet extends YCPGenericMasterData {

	static final String MENU_FILE = "template/ui/YCPConfigurator.xml";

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

	/**
	 * The locales as YFCLocale reads them (Locale children with LocaleCode, Country, Language, Variant,
	 * LocaleDescription, Timezone, DateFormat, TimestampFormat, DimensionUOM, VolumeUOM), one per
	 * YFS_Locale record, else the server's own; DefaultLocale is the user's locale when it is one of
	 * them, else the first. The dates are shown as YFCLocale's default date-time format has them, in
	 * the record's time zone (the server's when it names none).
	 */
	public YFCDocument getAvailableLocales(YFCDocument inDoc) {
		YFCDocument list = YCPEntityApi.getInstance().invoke(getContext(), "listLocale", YFCDocument.createDocument("Locale"));
		YFCDocument out = YFCDocument.createDocument("Locales");
		YFCElement root = out.getDocumentElement();
		for (Iterator i = list.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement l = (YFCElement) i.next();
			addLocale(root, l.getAttribute("LocaleCode"), l.getAttribute("Country"), l.getAttribute("Language"),
					l.getAttribute("Variant"), l.getAttribute("DimensionUom"), l.getAttribute("VolumeUom"), l.getAttribute("Timezone"));
		}
		if (root.getChildElement("Locale") == null) {
			Locale l = Locale.getDefault();
			addLocale(root, l.toString(), l.getCountry(), l.getLanguage(), l.getVariant(), null, null, null);
		}
		String locale = getUserInformation(inDoc).getDocumentElement().getAttribute("Localecode");
		locale = locale == null ? "" : locale.trim();
		if (YCPDomUtils.getMatchingElement(root, "LocaleCode", locale, "Locale") == null) {
			locale = root.getChildElement("Locale").getAttribute("LocaleCode");
		}
		root.setAttribute("DefaultLocale", locale);
		return out;
	}

	private static void addLocale(YFCElement root, String code, String country, String language, String variant,
			String dimensionUom, String volumeUom, String timezone) {
		YFCElement l = root.createChild("Locale");
		l.setAttribute("LocaleCode", code.trim());
		l.setAttribute("Country", country == null ? "" : country.trim());
		l.setAttribute("Language", language == null ? "" : language.trim());
		l.setAttribute("Variant", variant == null ? "" : variant.trim());
		l.setAttribute("LocaleDescription", new Locale(l.getAttribute("Language"), l.getAttribute("Country"),
				l.getAttribute("Variant")).getDisplayName());
		l.setAttribute("Timezone", YFCCommon.isVoid(timezone) ? TimeZone.getDefault().getID() : timezone.trim());
		l.setAttribute("DateFormat", "MM/dd/yyyy");
		l.setAttribute("TimestampFormat", "MM/dd/yyyy HH:mm:ss");
		l.setAttribute("DimensionUOM", dimensionUom == null ? "" : dimensionUom.trim());
		l.setAttribute("VolumeUOM", volumeUom == null ? "" : volumeUom.trim());
	}

	/**
	 * The configurator's menus and form definitions, the classpath file template/ui/YCPConfigurator.xml
	 * (Menu elements with their SubMenu, FormDefs/Form@Name, ClassName, BehaviorClassName,
	 * Actions/Action@ID), with the Permissions of the logged-in user: a Function per resource id it may use,
	 * ReadOnly="Y" when it may only read it.
	 */
	public YFCDocument getConfiguratorMenu(YFCDocument inDoc) {
		YFCDocument out = readResource(MENU_FILE);
		if (out == null) {
			out = YFCDocument.createDocument("Resources");
		}
		YFCElement perms = out.getDocumentElement().createChild("Permissions");
		YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(getContext(), getLoggedInUserId(getRequest()));
		TreeMap functions = new TreeMap();
		for (Iterator i = YFS_ResourceDBHome.getInstance().listWithWhere(getContext(), "", Integer.MAX_VALUE).iterator(); i.hasNext();) {
			YFS_Resource r = (YFS_Resource) i.next();
			if (user.hasPermission(r)) {
				functions.put(r.getResource_Id(), user.hasReadOnlyPermission(r) ? "Y" : "N");
			}
		}
		for (Iterator i = functions.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			YFCElement f = perms.createChild("Function");
			f.setNodeValue((String) e.getKey());
			if ("Y".equals(e.getValue())) {
				f.setAttribute("ReadOnly", "Y");
			}
		}
		return out;
	}

	/** The YFCConfigInitializer classes the clients run at start: a ConfigInitializer@ClassName per name of the setting yfs.configurator.initializers. */
	public YFCDocument getConfigInitializers(YFCDocument inDoc) {
		YFCDocument out = YFCDocument.createDocument("ConfigInitializers");
		String names = YFSSystem.getProperty("yfs.configurator.initializers");
		if (!YFCCommon.isVoid(names)) {
			for (StringTokenizer t = new StringTokenizer(names, ","); t.hasMoreTokens();) {
				out.getDocumentElement().createChild("ConfigInitializer").setAttribute("ClassName", t.nextToken().trim());
			}
		}
		return out;
	}

	/**
	 * Who owns the configuration a screen shows for the calling organization (or node): the first
	 * organization the configuration group of the screen's TableName (with SectionName), CodeType or
	 * RuleName resolves to, the caller itself when it resolves to none. Answers OwnerOrganizationCode and
	 * ModifyFlag, true when the caller owns it.
	 */
	public YFCDocument getFormOwnerDetails(YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String org = in.getAttribute("CallingOrganizationCode");
		String node = in.getAttribute("CallingNodeKey");
		String docType = in.getAttribute("DocumentType");
		YCPConfigurationManager mgr = YCPConfigurationManager.getInstance();
		YCPOrgConfiguration conf;
		if (!YFCCommon.isVoid(in.getAttribute("TableName"))) {
			conf = mgr.getOrganizationListWithEntity(getContext(), org, node, docType, in.getAttribute("SectionName"),
					in.getAttribute("TableName"), null, null);
		} else if (!YFCCommon.isVoid(in.getAttribute("CodeType"))) {
			conf = mgr.getOrganizationListWithCodeType(getContext(), org, node, docType, in.getAttribute("CodeType"), null, null);
		} else {
			conf = mgr.getOrganizationListWithRuleName(getContext(), org, node, docType, in.getAttribute("RuleName"), null, null);
		}
		String caller = YFCCommon.isVoid(org) ? node : org;
		List orgs = conf.getOrgList();
		String owner = orgs.isEmpty() ? caller : ((YFS_Organization) orgs.get(0)).getOrganization_Code();
		YFCDocument out = YFCDocument.createDocument("ConfigurationManagement");
		out.getDocumentElement().setAttribute("OwnerOrganizationCode", owner);
		out.getDocumentElement().setAttribute("ModifyFlag", YFCCommon.equals(owner, caller));
		return out;
	}

	/** The versions of the server's modules (Versions/Version@Name, Prefix, Version, IsPCA). */
	public YFCDocument getServerVersionInfo(YFCDocument inDoc) {
		return YFCDocument.getDocumentFor(VersionManager.getVersionsXML().getString());
	}

	/** OnlineHelpPath: the online help of the web application (its /yantradocs/yfscommon/online_help/). */
	public YFCDocument getServerOnlineHelpPath(YFCDocument inDoc) {
		HttpServletRequest req = getRequest();
		YFCDocument out = YFCDocument.createDocument("OnlineHelp");
		out.getDocumentElement().setAttribute("OnlineHelpPath", req.getScheme() + "://" + req.getServerName() + ":"
				+ req.getServerPort() + req.getContextPath() + "/yantradocs/yfscommon/online_help/");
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

	/**
	 * The model of a detail screen (getModelDocument); a calendar's lists under the names its screen reads;
	 * an agent criteria as its screen shows it (toAgentCriteriaScreen).
	 */
	public YFCDocument getDetails(YFCDocument inDoc) {
		YFCDocument out = getModelDocument(inDoc);
		String entityName = getEntityName(inDoc.getDocumentElement(), getScreenManager(inDoc.getDocumentElement()));
		if ("Calendar".equals(entityName)) {
			renameLists(out.getDocumentElement(), CALENDAR_API_LISTS, CALENDAR_SCREEN_LISTS);
		} else if ("AgentCriteria".equals(entityName)) {
			YFCElement masterData = out.getDocumentElement().getChildElement("MasterData");
			toAgentCriteriaScreen(out.getDocumentElement(), masterData == null ? null : masterData.getChildElement("Servers"));
		}
		return out;
	}

	/**
	 * Creates or changes (or, with Action="Delete", deletes) the record of a detail screen, a calendar with
	 * its effective periods and their shifts through createCalendar or changeCalendar, an agent criteria as
	 * toAgentCriteriaRecord has it; answers its details as getDetails does. For a list of records
	 * (getRecordList) each child's record, in the list's organization, answering the list of the records as
	 * stored.
	 */
	public YFCDocument saveDetails(YFCDocument inDoc) {
		YCPScreenManager mgr = getScreenManager(inDoc.getDocumentElement());
		String entityName = getEntityName(inDoc.getDocumentElement(), mgr);
		if (isRecordList(inDoc.getDocumentElement(), entityName)) {
			YFCDocument out = YFCDocument.createDocument(inDoc.getDocumentElement().getTagName());
			for (Iterator i = inDoc.getDocumentElement().getChildren(); i.hasNext();) {
				YFCDocument record = YFCDocument.createDocument(entityName);
				record.getDocumentElement().setAttributes(((YFCElement) i.next()).getAttributes());
				record.getDocumentElement().setAttribute("OrganizationCode", getListOrganizationCode(inDoc.getDocumentElement()));
				YFCDocument saved = YCPEntityApi.getInstance().invoke(getContext(), "manage" + entityName, record);
				if (saved != null) {
					out.getDocumentElement().importNode(saved.getDocumentElement());
				}
			}
			return out;
		}
		YFCDocument record = getEntityInput(inDoc, entityName);
		YFCDocument saved;
		if ("Calendar".equals(entityName)) {
			renameLists(record.getDocumentElement(), CALENDAR_SCREEN_LISTS, CALENDAR_API_LISTS);
			record.getDocumentElement().setAttribute("ExternalAPIName",
					YFCCommon.isVoid(record.getDocumentElement().getAttribute("CalendarKey")) ? "createCalendar" : "changeCalendar");
			saved = getExposedAPI(record);
		} else if ("AgentCriteria".equals(entityName)) {
			saved = YCPEntityApi.getInstance().invoke(getContext(), "manageAgentCriteria", toAgentCriteriaRecord(record.getDocumentElement()));
		} else {
			saved = YCPEntityApi.getInstance().invoke(getContext(), "manage" + entityName, record);
		}
		if (saved == null) {
			return null;
		}
		YFCDocument details = YFCDocument.createDocument(entityName);
		details.getDocumentElement().setAttributes(saved.getDocumentElement().getAttributes());
		for (int i = 0; i < SCREEN_ATTRIBUTES.length; i++) {
			if (inDoc.getDocumentElement().hasAttribute(SCREEN_ATTRIBUTES[i])) {
				details.getDocumentElement().setAttribute(SCREEN_ATTRIBUTES[i], inDoc.getDocumentElement().getAttribute(SCREEN_ATTRIBUTES[i]));
			}
		}
		return getDetails(details);
	}

	/** The attributes of a detail screen's input that address the screen rather than the record. */
	static final String[] SCREEN_ATTRIBUTES = { "ResourceIDForMasterData", "CallingOrganizationCode" };

	/** A calendar's lists as the calendar screen names them, and as the calendar APIs (the entities) do. */
	static final String[] CALENDAR_SCREEN_LISTS = { "EffectivePeriods", "Shifts" };
	static final String[] CALENDAR_API_LISTS = { "EffectivePeriodList", "ShiftList" };

	/** Renames each element under the element named from[i] to to[i]. */
	private static void renameLists(YFCElement elem, String[] from, String[] to) {
		for (Iterator i = elem.getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			int n = Arrays.asList(from).indexOf(child.getTagName());
			renameLists(n < 0 ? child : elem.renameChildElement(child, to[n]), from, to);
		}
	}

	/**
	 * The record of an agent criteria as its screen saves it (AgentCriteriaKey, ServerKey, AgentCriteriaId,
	 * the RunTime schedule and the criteria and JMS security panels' AgentCriteria children): its
	 * MessageXml is the criteria, an AgentCriteria with the RunTime's attributes and the criteria
	 * attributes (the panels', AgentCriteriaId the screen's), each of those also as a child with Name and
	 * Value, as YFS_Agent_CriteriaImpl hands them to the agent, beside the panels' children; its FlowKey is
	 * that of the flow named as the AgentCriteriaId (the agent's criteria, as YCPAgentTrigger finds them).
	 */
	YFCDocument toAgentCriteriaRecord(YFCElement in) {
		YFCElement crit = YFCDocument.createDocument("AgentCriteria").getDocumentElement();
		Map attrs = new TreeMap();
		for (Iterator i = in.getChildren("AgentCriteria").iterator(); i.hasNext();) {
			YFCElement panel = (YFCElement) i.next();
			attrs.putAll(panel.getAttributes());
			for (Iterator j = panel.getChildren().iterator(); j.hasNext();) {
				crit.importNode((YFCElement) j.next());
			}
		}
		String id = in.getAttribute("AgentCriteriaId");
		attrs.put("AgentCriteriaId", id);
		Map all = in.getChildElement("RunTime") == null ? new TreeMap() : new TreeMap(in.getChildElement("RunTime").getAttributes());
		all.putAll(attrs);
		for (Iterator i = all.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (!YFCCommon.isVoid(e.getValue())) {
				crit.setAttribute((String) e.getKey(), (String) e.getValue());
				if (attrs.containsKey(e.getKey())) {
					YFCElement a = crit.createChild("Attribute");
					a.setAttribute("Name", (String) e.getKey());
					a.setAttribute("Value", (String) e.getValue());
				}
			}
		}
		YFCDocument record = YFCDocument.createDocument("AgentCriteria");
		YFCElement r = record.getDocumentElement();
		r.setAttribute("AgentCriteriaKey", in.getAttribute("AgentCriteriaKey"));
		r.setAttribute("ServerKey", in.getAttribute("ServerKey"));
		r.setAttribute("FlowKey", in.getAttribute("FlowKey"));
		YFCDocument flowIn = YFCDocument.createDocument("Flow");
		flowIn.getDocumentElement().setAttribute("FlowName", id);
		YFCElement flow = YFCCommon.isVoid(id) ? null
				: YCPEntityApi.getInstance().invoke(getContext(), "listFlow", flowIn).getDocumentElement().getFirstChildElement();
		if (flow != null) {
			r.setAttribute("FlowKey", flow.getAttribute("FlowKey"));
		}
		r.setAttribute("MessageXml", crit.getString());
		return record;
	}

	/**
	 * A stored agent criteria (its MessageXml child, as YFS_Agent_CriteriaImpl answers it) as its screen
	 * shows it: the criteria attributes (the Name and Value children) on the record, the other attributes
	 * of the criteria in its RunTime, and the ServerName of its server among the servers.
	 */
	static void toAgentCriteriaScreen(YFCElement rec, YFCElement servers) {
		YFCElement msg = rec.getChildElement("MessageXml");
		YFCElement crit = msg == null ? null : msg.getFirstChildElement();
		YFCElement runTime = rec.getChildElement("RunTime", true);
		rec.removeAttribute("MessageXml");
		if (msg != null) {
			rec.removeChild(msg);
		}
		if (crit != null) {
			Map attrs = new TreeMap(crit.getAttributes());
			for (Iterator i = crit.getChildren().iterator(); i.hasNext();) {
				YFCElement a = (YFCElement) i.next();
				if (!"Attribute".equals(a.getTagName())) {
					rec.getChildElement("AgentCriteria", true).importNode(a);
				} else if (!YFCCommon.isVoid(a.getAttribute("Name"))) {
					rec.setAttribute(a.getAttribute("Name"), a.getAttribute("Value"));
					attrs.remove(a.getAttribute("Name"));
				}
			}
			runTime.setAttributes(attrs);
		}
		YFCElement server = servers == null ? null : YCPDomUtils.getMatchingElement(servers, "ServerKey", rec.getAttribute("ServerKey"), "Server");
		rec.setAttribute("ServerName", server == null ? rec.getAttribute("ServerKey") : server.getAttribute("ServerName"));
	}

	/** Deletes the record of a list or tree screen. */
	public YFCDocument deleteDetails(YFCDocument inDoc) {
		YCPScreenManager mgr = getScreenManager(inDoc.getDocumentElement());
		String entityName = getEntityName(inDoc.getDocumentElement(), mgr);
		return YCPEntityApi.getInstance().invoke(getContext(), "delete" + entityName, getEntityInput(inDoc, entityName));
	}

	/**
	 * The records matching a search screen's criteria; an organization's OrgRoleList/OrgRole RoleKey asks for
	 * the organizations with the role, as getOrganizationList reads it; agent criteria as their screen shows
	 * them, with their ServerName.
	 */
	public YFCDocument getList(YFCDocument inDoc) {
		YCPScreenManager mgr = getScreenManager(inDoc.getDocumentElement());
		String entityName = getEntityName(inDoc.getDocumentElement(), mgr);
		YFCDocument input = getEntityInput(inDoc, entityName);
		if ("Organization".equals(entityName)) {
			YCPGetOrganizationListManager.getInstance().setOrgRoleToAttibute(input.getDocumentElement());
		}
		YFCDocument out = YCPEntityApi.getInstance().invoke(getContext(), "list" + entityName, input);
		if ("AgentCriteria".equals(entityName)) {
			YFCElement servers = YCPEntityApi.getInstance().invoke(getContext(), "listServer", YFCDocument.createDocument("Server")).getDocumentElement();
			for (Iterator i = out.getDocumentElement().getChildren().iterator(); i.hasNext();) {
				toAgentCriteriaScreen((YFCElement) i.next(), servers);
			}
		}
		return out;
	}
}
