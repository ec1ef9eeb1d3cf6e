package com.pelmevel.ycp.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.util.YFSServlet;
import com.pelmevel.ycp.common.YCPScreenManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_OrganizationCustomDBHomeImpl;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSBaseRuleManager;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.servlet.SingleThreadModel;

/**
 * Base of the master-data servlets of the desktop screens. The posted method name names a public
 * method of the servlet that takes the input document and returns the output. The screens are
 * described in the classpath file template/ui/YCPScreens.xml (an element per form id under an
 * element carrying EntityName and PrimaryKeyAttributeName; see YCPScreenManager), with changes of
 * an installation in extn/ui/YCPScreens.xml; a screen's MasterData tables are listed into the
 * model the screen gets.
 */
public class YCPGenericMasterData extends YFSServlet implements SingleThreadModel {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGenericMasterData.class);

	static final String SCREENS_FILE = "template/ui/YCPScreens.xml";
	static final String SCREENS_EXTN_FILE = "extn/ui/YCPScreens.xml";

	private static YFCDocument screens;

	protected YFCDocument handleMethod(String methodName, YFCDocument inDoc) {
		Method m;
		try {
			m = getClass().getMethod(methodName, YFCDocument.class);
		} catch (Exception e) {
			m = null;
		}
		if (m == null || !YFCDocument.class.equals(m.getReturnType())
				|| !YCPGenericMasterData.class.isAssignableFrom(m.getDeclaringClass())) {
			YFCException ex = new YFCException("Method not supported");
			ex.setAttribute("MethodName", methodName);
			throw ex;
		}
		try {
			return (YFCDocument) m.invoke(this, inDoc);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new YFCException((Exception) t);
		} catch (IllegalAccessException e) {
			throw new YFCException(e);
		}
	}

	/** The code of the hub organization, or null when none is marked. */
	protected String getHubOrganizationCode() {
		YFS_Organization hub = new YFS_OrganizationCustomDBHomeImpl().getHubOrg(getContext());
		return hub == null ? null : hub.getOrganization_Code();
	}

	/** Runs the API named by the input's ExternalAPIName. */
	protected YFCDocument getExposedAPI(YFCDocument inDoc) {
		return YCPBackendUtils.invokeExposedAPI((YFSEnvironment) getContext(), inDoc);
	}

	/** The screen descriptions, read once; an empty Screens document without the file. */
	public static synchronized YFCDocument getScreensDocument() {
		if (screens == null) {
			YFCDocument doc = readResource(SCREENS_FILE);
			screens = YCPScreenManager.mergeGenericScreensMods(doc == null ? YFCDocument.createDocument("Screens") : doc,
					readResource(SCREENS_EXTN_FILE));
		}
		return screens;
	}

	/** The classpath XML file, or null when there is none. */
	protected static YFCDocument readResource(String path) {
		InputStream in = YCPGenericMasterData.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			try {
				return YFCDocument.parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/** The manager of the screen named by the input's ResourceIDForMasterData, or null when not described. */
	protected YCPScreenManager getScreenManager(YFCElement in) {
		String formId = in.getAttribute("ResourceIDForMasterData");
		if (YFCCommon.isVoid(formId) || getScreensDocument().getDocumentElement().getElementsByTagName(formId).item(0) == null) {
			return null;
		}
		return new YCPScreenManager(in, getScreensDocument());
	}

	/** The entity the input is about: the screen's EntityName, else the root element's name. */
	protected String getEntityName(YFCElement in, YCPScreenManager mgr) {
		String name = mgr == null ? null : mgr.getEntityName();
		return YFCCommon.isVoid(name) ? in.getTagName() : name;
	}

	/** A copy of the input less the attributes that only address the screen. */
	protected YFCDocument getEntityInput(YFCDocument inDoc, String entityName) {
		YFCDocument doc = YFCDocument.createDocument(entityName);
		YFCElement root = doc.getDocumentElement();
		root.setAttributes(inDoc.getDocumentElement().getAttributes());
		root.removeAttribute("ResourceIDForMasterData");
		for (Iterator i = inDoc.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			if (!"MasterData".equals(child.getTagName())) {
				root.importNode(child);
			}
		}
		return doc;
	}

	/**
	 * The model of a detail screen: the record the input names (shaped by the standard template
	 * get&lt;entity&gt;Details when there is one, which names its child lists and leaves out what stays on
	 * the server, such as a user's password and salt), with the input's CallingOrganizationCode, else a
	 * copy of the input, with,
	 * when the screen lists master data, a MasterData element holding each listed table's records, each
	 * shaped as the table's details are (in an element named by the table's XMLName, else the list's own),
	 * and each StaticData's children.
	 */
	protected YFCDocument getModelDocument(YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YCPScreenManager mgr = getScreenManager(in);
		String entityName = getEntityName(in, mgr);
		if (isRecordList(in, entityName)) {
			return getRecordList(inDoc, entityName);
		}
		YFCDocument entityIn = getEntityInput(inDoc, entityName);
		YFCDocument outDoc = null;
		if (!entityIn.getDocumentElement().getAttributes().isEmpty()) {
			try {
				YCPTemplateManager.getInstance().setEntityTemplate(getContext(), "get" + entityName + "Details", entityIn, "get" + entityName);
				outDoc = YCPEntityApi.getInstance().invoke(getContext(), "get" + entityName, entityIn);
			} catch (YFCException e) {
				// No record with that key yet: the screen creates one.
				cat.debug("No " + entityName + " for the input: " + e.getMessage());
			}
		}
		if (outDoc == null) {
			outDoc = entityIn;
		} else if (in.hasAttribute("CallingOrganizationCode")) {
			outDoc.getDocumentElement().setAttribute("CallingOrganizationCode", in.getAttribute("CallingOrganizationCode"));
		}
		Iterator tables = mgr == null ? null : mgr.getMasterDataTables();
		if (tables != null) {
			YFCElement masterData = outDoc.getDocumentElement().createChild("MasterData");
			while (tables.hasNext()) {
				YFCElement node = (YFCElement) tables.next();
				if (mgr.isStaticDataNode(node)) {
					for (Iterator i = mgr.getStaticDataIterator(node); i.hasNext();) {
						masterData.importNode((YFCElement) i.next());
					}
				} else if (mgr.isTableNode(node)) {
					String table = mgr.getTableNameForMasterData(node);
					YFCDocument listIn = YFCDocument.createDocument(table);
					mgr.getFilterData(in, listIn.getDocumentElement(), node);
					mgr.fetchAllRecords(node, listIn);
					YCPTemplateManager.getInstance().setEntityTemplate(getContext(), "get" + table + "Details", listIn, "list" + table);
					YFCElement list = YCPEntityApi.getInstance().invoke(getContext(), "list" + table, listIn).getDocumentElement();
					String xmlName = mgr.getXMLNameForMasterData(node);
					if (YFCCommon.isVoid(xmlName)) {
						masterData.importNode(list);
					} else {
						YFCElement named = masterData.createChild(xmlName);
						named.setAttributes(list.getAttributes());
						for (Iterator i = list.getChildren(); i.hasNext();) {
							named.importNode((YFCElement) i.next());
						}
					}
				}
			}
			YFCElement codes = masterData.getChildElement(YCPScreenManager.YCP_MASTER_DATA_TABLE_APPLICATION_CODE_LIST);
			if (codes != null) {
				setHasPermissionRecords(codes, outDoc.getDocumentElement().getAttribute("UsergroupKey"));
			}
		}
		return outDoc;
	}

	/**
	 * Marks each ApplicationCode of the list with HasPermissionRecords: whether the user group holds a
	 * permission on a resource of that application.
	 */
	private void setHasPermissionRecords(YFCElement codes, String usergroupKey) {
		for (Iterator i = codes.getChildren(); i.hasNext();) {
			YFCElement code = (YFCElement) i.next();
			boolean has = false;
			if (!YFCCommon.isVoid(usergroupKey)) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("USERGROUP_KEY", "=", usergroupKey).appendAND()
						.append("RESOURCE_KEY IN (SELECT RESOURCE_KEY FROM YFS_RESOURCE WHERE ")
						.appendString("APPLICATION_CODE", "=", code.getAttribute("ApplicationCode")).append(")");
				has = !YFS_Resource_PermissionDBHome.getInstance().listWithWhere(getContext(), qb, 1).isEmpty();
			}
			code.setAttribute("HasPermissionRecords", has);
		}
	}

	/** True when the input is a list of records of the entity (a root named &lt;entity&gt;List, e.g. RulesList). */
	protected static boolean isRecordList(YFCElement in, String entityName) {
		return in.getTagName().equals(entityName + "List");
	}

	/**
	 * Each child of the list is a record of the entity that its attributes name within the list's
	 * OrganizationCode (DEFAULT when it has none); it comes back with the record's attributes.
	 */
	protected YFCDocument getRecordList(YFCDocument inDoc, String entityName) {
		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getDocumentElement().getTagName());
		for (Iterator i = inDoc.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) outDoc.getDocumentElement().importNode((YFCElement) i.next());
			YFCDocument listIn = YFCDocument.createDocument(entityName);
			listIn.getDocumentElement().setAttributes(child.getAttributes());
			listIn.getDocumentElement().setAttribute("OrganizationCode", getListOrganizationCode(inDoc.getDocumentElement()));
			YFCElement found = YCPEntityApi.getInstance().invoke(getContext(), "list" + entityName, listIn).getDocumentElement()
					.getFirstChildElement();
			if (found != null) {
				child.setAttributes(found.getAttributes());
			}
		}
		return outDoc;
	}

	/** The organization of a list of records: its OrganizationCode, else DEFAULT. */
	protected static String getListOrganizationCode(YFCElement list) {
		String org = list.getAttribute("OrganizationCode");
		return YFCCommon.isVoid(org) ? YFSBaseRuleManager.DEFAULT_ORG : org;
	}
}
