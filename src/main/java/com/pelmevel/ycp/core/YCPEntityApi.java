package com.pelmevel.ycp.core;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an entity operation named like "listRole" or "manageService": the prefix (list, get,
 * create, modify, delete, manage) is the operation and the rest the entity XML name. The input
 * root element carries the entity attributes; the entity home of that entity does the work, and
 * a record is written through its own insert() and update(). A get that finds no record answers
 * null. A list input with a Paginate element is answered one page at a time (YFCDBPageManager),
 * with the PageData of the page first in the output.
 */
public class YCPEntityApi {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPEntityApi.class);
	private static final String[] OPERATIONS = {"list", "get", "create", "modify", "delete", "manage"};
	private static final String DBHOME_PACKAGE = "com.pelmevel.shared.dbclasses.";
	private static YCPEntityApi instance = new YCPEntityApi();
	/** Entity XML name to entity home: homes added by addEntityApis and the ones already looked up. */
	private static final Map<String, Object> entityApis = new ConcurrentHashMap<String, Object>();

	protected YCPEntityApi() {
	}

	public static YCPEntityApi getInstance() {
		return instance;
	}

	/** Registers entity homes by entity XML name; an entry replaces one of the same name. */
	public static void addEntityApis(Map oMap) {
		entityApis.putAll(oMap);
	}

	public YFCDocument invoke(YFCDBContext ctx, String apiName, YFCDocument inDoc) {
		return invoke(ctx, apiName, inDoc, null);
	}

	public YFCDocument invoke(YFCDBContext ctx, String apiName, YFCDocument inDoc, YFCElement template) {
		if (apiName == null || inDoc == null || inDoc.getDocumentElement() == null) {
			YFCException ex = new YFCException("YFS10198");
			ex.setAttribute("ApiName", apiName);
			throw ex;
		}
		String operation = null;
		for (String op : OPERATIONS) {
			if (apiName.startsWith(op) && apiName.length() > op.length()) {
				operation = op;
				break;
			}
		}
		if (operation == null) {
			YFCException ex = new YFCException("Entity api name has no known operation");
			ex.setAttribute("ApiName", apiName);
			throw ex;
		}
		String entityName = apiName.substring(operation.length());
		String opName = Character.toUpperCase(operation.charAt(0)) + operation.substring(1);
		YFCElement templ = getTemplate(ctx, entityName, opName, template);
		YFCElement in = inDoc.getDocumentElement();
		if (cat.isDebugEnabled())
			cat.debug("Entity api " + apiName + " on " + entityName);

		if ("list".equals(operation)) {
			return doList(ctx, entityName, in, templ);
		}
		YFCDocument outDoc = YFCDocument.createDocument(entityName);
		YFCElement out;
		if ("manage".equals(operation)) {
			out = doManage(ctx, entityName, in, outDoc, templ);
		} else {
			out = doOperation(ctx, getHome(entityName), opName, in, outDoc, templ);
		}
		if (out == null) {
			return "delete".equals(operation) ? inDoc : null;
		}
		outDoc.replaceChild(out.getDOMNode(), outDoc.getDocumentElement().getDOMNode());
		return outDoc;
	}

	/**
	 * Runs the Action of the input element (Create, Modify, Delete); a void Action or "Manage"
	 * becomes Modify when a record with the key exists, else Create. Returns the element written
	 * for outDoc, or null after a delete.
	 */
	public YFCElement doManage(YFCDBContext ctx, String entityName, YFCElement in, YFCDocument outDoc, YFCElement template) {
		YFCEntityDBHome home = getHome(entityName);
		String action = in.getAttribute("Action");
		if (YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action)) {
			action = home.selectWithKey(ctx, in) != null ? "Modify" : "Create";
		}
		return doOperation(ctx, home, action, in, outDoc, template);
	}

	/**
	 * The template for the output: the one given wins, then one set on the context for the entity
	 * API name (YCPTemplateManager.setEntityTemplate). Subclasses may supply another per
	 * operation ("List", "Get", "Create", "Modify", "Delete", "Manage") and entity.
	 */
	protected YFCElement getTemplate(YFCDBContext ctx, String entityName, String operation, YFCElement template) {
		if (template == null && ctx instanceof com.pelmevel.shared.ycp.YFSContext) {
			Object tpl = ((com.pelmevel.shared.ycp.YFSContext) ctx).getApiTemplate(operation.toLowerCase() + entityName);
			if (tpl instanceof org.w3c.dom.Document)
				return YFCDocument.getDocumentFor((org.w3c.dom.Document) tpl).getDocumentElement();
		}
		return template;
	}

	private YFCDocument doList(YFCDBContext ctx, String entityName, YFCElement in, YFCElement template) {
		YFCEntityDBHome home = getHome(entityName);
		// The home's clause carries no WHERE of its own (as the Impl classes use it, appended to a builder).
		PLTQueryBuilder qb = new PLTQueryBuilder();
		PLTQueryBuilder where = home.getWhereClausePS(in);
		if (where != null) {
			qb.appendQueryBuilder(where);
		}
		int max = in.getIntAttribute("MaximumRecords", 5000);
		List list = new ArrayList();
		YFCPageData page = null;
		if (YFCDBPageManager.isPaginationEnabled(in)) {
			page = YFCDBPageManager.getPage(ctx, home, in, list, null);
		} else {
			home.listWithWhere(ctx, qb, home.getOrderByClause(ctx, in), list, max);
		}

		YFCDocument outDoc = YFCDocument.createDocument(home.getListXMLName());
		YFCElement root = outDoc.getDocumentElement();
		YFCElement childTemplate = template == null ? null : template.getChildElement(home.getXMLName());
		if (childTemplate == null && template != null && home.getXMLName().equals(template.getTagName())) {
			childTemplate = template;
		}
		// an element of the template without attributes or children asks for all attributes
		if (childTemplate != null && childTemplate.getAttributes().isEmpty() && !childTemplate.getChildren().iterator().hasNext()) {
			childTemplate = null;
		}
		for (Iterator i = list.iterator(); i.hasNext();) {
			root.appendChild(((YFCEntity) i.next()).getXML(outDoc, childTemplate));
		}
		if (page != null) {
			YFCDBPageManager.formPageOutput(ctx, page, outDoc, root);
		}
		return outDoc;
	}

	private YFCElement doOperation(YFCDBContext ctx, YFCEntityDBHome home, String action, YFCElement in, YFCDocument outDoc, YFCElement template) {
		YFCEntity entity;
		if ("Create".equalsIgnoreCase(action)) {
			entity = home.newEntityInstance(ctx);
			entity.readXML(in);
			home.updateRecursive(ctx, entity, false);
		} else {
			entity = home.selectWithKey(ctx, in);
			if (entity == null && "Get".equalsIgnoreCase(action)) {
				return null;
			}
			if (entity == null) {
				YFCException ex = new YFCException("YFC0002");
				ex.setAttribute("Entity", home.getXMLName());
				throw ex;
			}
			if ("Delete".equalsIgnoreCase(action)) {
				home.delete(ctx, entity);
				return null;
			} else if ("Modify".equalsIgnoreCase(action) || "Change".equalsIgnoreCase(action)) {
				entity.readXML(in);
				home.updateRecursive(ctx, entity, false);
			} else if (!"Get".equalsIgnoreCase(action)) {
				YFCException ex = new YFCException("Entity action not known");
				ex.setAttribute("Action", action);
				throw ex;
			}
		}
		return entity.getXML(outDoc, template);
	}

	/**
	 * The home of the entity with this XML name: one registered by addEntityApis, else the one
	 * registered for the entity's table (loading the generated home class first if needed).
	 */
	protected YFCEntityDBHome getHome(String entityName) {
		Object o = entityApis.get(entityName);
		if (o instanceof YFCEntityDBHome) {
			return (YFCEntityDBHome) o;
		}
		Entity entity = findEntity(entityName);
		YFCEntityDBHome home = null;
		if (entity != null) {
			home = YFCEntityDBHome.lookupDBHome(entity.getTableName());
			if (home == null) {
				try {
					Class.forName(DBHOME_PACKAGE + entity.getClassName() + "DBHome");
				} catch (ClassNotFoundException e) {
					cat.warn("No DBHome class for " + entityName);
				}
				home = YFCEntityDBHome.lookupDBHome(entity.getTableName());
			}
		}
		if (home == null) {
			YFCException ex = new YFCException("No entity home for entity");
			ex.setAttribute("Entity", entityName);
			throw ex;
		}
		entityApis.put(entityName, home);
		return home;
	}

	/** Loads the entity repository first when the program has not (tools that run without the server start). */
	private static Entity findEntity(String entityName) {
		YFSInitializer.initializeEntityRepository();
		IEntityRepository repo = YFCEntityRepositoryImpl.getInstance();
		if (!(repo instanceof EntityRepository)) {
			return null;
		}
		EntityRepository er = (EntityRepository) repo;
		Entity e = er.getEntity(entityName);
		if (e != null && !e.isHistory()) {
			return e;
		}
		for (String name : er.getEntityNames()) {
			e = er.getEntity(name);
			if (entityName.equals(e.getXMLName()) && !e.isHistory()) {
				return e;
			}
		}
		return null;
	}
}
