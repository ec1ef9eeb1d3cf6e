/*
 * Builds the in-memory model of one Entity element of the entity XML, which the generators read
 * through the getters. The constructor first fills the fields from the element's attributes. It
 * then derives the missing names (Name from TableName; ClassName, XMLName, list name and TableCode
 * from Name) and, for a history entity, appends "_H" to them. Next come the attributes, indices
 * and relationships, the primary key and the remaining children. The repository later calls
 * setParent, setSuperclassEntity, setHistoryEntity and addForeignRelationShip to link entities, so
 * lookups that reach into the superclass only work after that linking.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One Entity element of the entity XML: its XML attributes are read into the fields of the same
 * name; its Attribute, PrimaryKey, Index, RelationShip, AuditReferences, ColonyMap and
 * CustomMethod and CustomInterface children into the model objects. The repository links the superclass, the parent
 * of a hang-off entity and the history entity once all entities are read.
 */
public class Entity extends YFCXMLAwareSupport implements com.pelmevel.yfc.dblayer.dbi.IEntity {

	/** How keys of the entity's records are made; read from KeyType="Random" / "NodeBased". */
	public enum KeyType { random, nodebased, defaultkeytype;
		/**
		 * The match ignores case, and null or any unknown value gives defaultkeytype, so an entity
		 * without KeyType still gets a key type.
		 */
		public static KeyType of(String s) {
			if ("random".equalsIgnoreCase(s)) return random;
			if ("nodebased".equalsIgnoreCase(s)) return nodebased;
			return defaultkeytype;
		}
	}

	/**
	 * May be null; isSuperclass and subclassIterator then report no subclasses instead of failing.
	 */
	private final EntityRepository er;
	private final YFCElement entityElement;
	private String name;
	private String tableName;
	/**
	 * getSupportedTableTypes splits this on "/", so the default gives the single type TRANSACTION.
	 */
	private String entityType = "TRANSACTION";
	private String superclass;
	private boolean hasHistory;
	private boolean isAbstract;
	private boolean mixedCaseTableName;
	/** The table family the entity's classes are named with: Prefix and Name give the class name. */
	private String prefix = "";
	private String description;
	private String XMLName;
	private String listXMLName;
	private String className;
	private String tableCode;
	private String module;
	private String keyType;
	private String generateDBClass;
	private String orderBy;
	private String orgColumnName;
	private String nodeColumnName;
	private boolean cacheable;
	private boolean auditRequired = true;
	private boolean apiNeeded;
	private boolean BCMode;
	private boolean view;
	private boolean history;
	private boolean sharingTable;
	private boolean trackUniqueKeys;
	private boolean searchIndexEntity;
	private boolean entityTransactionCache;
	private boolean newResultSetMethod = true;
	private boolean preparedStmtForInsert = true;
	private boolean preparedStmtForSelect = true;
	private boolean indexedListMethods = true;
	private boolean distinctWithWhereMethod;
	private boolean valid = true;
	private int randomKeyInsertionPoint = -1;
	private int nodebasedKeyInsertionPoint = -1;
	private int textIndexSize;

	private String parentTableName;
	private YFCElement parentElement;
	private RelationShip parentRelation;
	private Entity superclassEntity;
	private Entity historyEntity;
	private boolean hasHangoff;
	/**
	 * Keyed by attribute name in insertion order; addAttribute gives each attribute its position
	 * as flag id, so the first one added gets 0, the next 1, and so on.
	 */
	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
	/**
	 * Column names in the order of the PrimaryKey children; it stays empty when the element has no
	 * PrimaryKey.
	 */
	private String[] primaryKey = new String[0];
	private final List<Index> indices = new ArrayList<Index>();
	private final List<TSIndex> textIndices = new ArrayList<TSIndex>();
	private final List<RelationShip> relationShips = new ArrayList<RelationShip>();
	private final List<CustomMethod> customMethods = new ArrayList<CustomMethod>();
	private final List<CustomInterface> customInterfaces = new ArrayList<CustomInterface>();
	private final Set<String> uniqueColumnSet = new LinkedHashSet<String>();
	private final List<Attribute> dataSecurityColumns = new ArrayList<Attribute>();
	private final List<RelationShip> dataSecurityRelationships = new ArrayList<RelationShip>();
	private final List<Attribute> localizedAttributes = new ArrayList<Attribute>();
	/**
	 * Replaced only when an AuditReferences child exists, so getAuditReference never returns null,
	 * unlike getColonyMap, which stays null without a ColonyMap child.
	 */
	private AuditReference auditReference = new AuditReference();
	private ColonyMap colonyMap;

	/**
	 * @param historyOf the entity whose history table this is (Name, TableName and TableCode get
	 *                  "_H"), or null
	 */
	Entity(EntityRepository er, YFCElement element, boolean requiresClassGeneration, Entity historyOf) {
		this.er = er;
		this.entityElement = element;
		// Must run before the defaults below, which fill only the fields the XML left null.
		readXML(element);
		if (tableName == null)
			throw new YFCException("Entity needs a TableName");
		if (name == null)
			name = com.pelmevel.tools.util.GenUtils.getVarName(tableName, true);
		// A history entity reuses the original's element. For example, table YFS_ORDER gives
		// YFS_ORDER_H, and with no TableCode the code becomes the original's table name plus "_H".
		// hasHistory is cleared so the history table has no history of its own. The XML names are
		// cleared so they are derived again from the "_H" name below.
		if (historyOf != null) {
			history = true;
			hasHistory = false;
			name = name + "_H";
			tableName = tableName + "_H";
			className = historyOf.getClassName() + "_H";
			tableCode = (tableCode == null ? historyOf.getTableName() : tableCode) + "_H";
			XMLName = null;
			listXMLName = null;
		}
		if (className == null)
			className = prefix + name;
		// The XML name drops the table family prefix: YFS_Org_Relationship is OrgRelationship (the entity APIs
		// listRole, manageOrgRelationship, listApplicationVersion name entities so).
		if (XMLName == null)
			XMLName = com.pelmevel.tools.util.GenUtils.stripUnderScores(name.replaceFirst("^(YFS|PLT|SCI)_", ""));
		if (listXMLName == null)
			listXMLName = XMLName + "List";
		if (tableCode == null)
			tableCode = tableName;
		// Attributes are built without class generation when the caller asked for none or when
		// GenerateDBClass reads as false. extend also runs before the key lookup below, because
		// that lookup needs the attributes.
		extend(element, requiresClassGeneration && !com.ibm.sterling.Utils.isFalse(generateDBClass));
		List<String> pk = new ArrayList<String>();
		YFCElement ePK = element.getChildElement("PrimaryKey");
		if (ePK != null) {
			// Only this entity's own attributes are searched, by column name ignoring case. Each
			// key column gets its position (0, 1, ...) as primary key order, and an unknown column
			// throws with the table and column named.
			for (YFCElement e : children(ePK, null, "Attribute")) {
				Attribute a = getAttributeByColumnName(e.getAttribute("ColumnName"));
				if (a == null)
					throw columnError("PrimaryKey column not found", e.getAttribute("ColumnName"));
				a.setPrimaryKeyOrder(pk.size());
				pk.add(a.getColumnName());
			}
		}
		primaryKey = pk.toArray(new String[pk.size()]);
		for (YFCElement e : children(element, "CustomMethods", "CustomMethod"))
			customMethods.add(new CustomMethod(this, e));
		// Custom interfaces and the Parent link are read only for a non-history entity, so a
		// history entity is never a hang-off and setParent must not be called for it.
		if (historyOf == null)
			for (YFCElement e : children(element, "CustomInterfaces", "CustomInterface"))
				customInterfaces.add(new CustomInterface(e, this));
		if (historyOf == null) {
			parentElement = element.getChildElement("Parent");
			if (parentElement != null)
				parentTableName = parentElement.getAttribute("ParentTableName");
		}
		YFCElement eAudit = element.getChildElement("AuditReferences");
		if (eAudit != null)
			auditReference = new AuditReference(this, eAudit);
		YFCElement eColony = element.getChildElement("ColonyMap");
		if (eColony != null)
			colonyMap = new ColonyMap(this, eColony);
	}

	/** Adds the Attribute, Index, TextIndex and RelationShip children of the element. */
	void extend(YFCElement element, boolean requiresClassGeneration) {
		// An Attribute whose Name finds one of this entity's own attributes, by name or column
		// name, extends that attribute. Any other Name adds a new attribute, and addAttribute
		// throws on a repeated name.
		for (YFCElement e : children(element, "Attributes", "Attribute")) {
			Attribute a = getAttribute(e.getAttribute("Name"));
			if (a != null && a.getEntity() == this)
				a.mergeExtensions(e);
			else
				addAttribute(new Attribute(er, e, requiresClassGeneration));
		}
		for (YFCElement e : children(element, "Indices", "Index"))
			indices.add(new Index(this, e, e.getBooleanAttribute("ForOracle"), e.getBooleanAttribute("ForSqlServer")));
		for (YFCElement e : children(element, "Indices", "TextIndex"))
			textIndices.add(new TSIndex(e));
		// history is already set for a history entity when the constructor calls this, so that
		// entity keeps its attributes and indices but declares no relationships.
		if (history)
			return;
		for (YFCElement e : children(element, "RelationShips", "RelationShip")) {
			// A RelationShipEntity attribute marks a many-to-many relationship; every other
			// relationship is a plain one built with false, unlike the parent relation that
			// setParent builds with true.
			RelationShip rs = e.hasAttribute("RelationShipEntity") ? new ManyToManyRelationShip(name, e)
					: new RelationShip(name, e, false);
			relationShips.add(rs);
			if (e.getBooleanAttribute("DataSecurity"))
				dataSecurityRelationships.add(rs);
		}
	}

	/** The children named tag, directly under element and under its group child. */
	static List<YFCElement> children(YFCElement element, String group, String tag) {
		// The children directly under element come first, then those under the group child; with
		// group null only the direct children are returned.
		List<YFCElement> l = new ArrayList<YFCElement>();
		for (Iterator<YFCElement> i = element.getChildren(tag); i.hasNext();)
			l.add(i.next());
		YFCElement g = group == null ? null : element.getChildElement(group);
		if (g != null)
			for (Iterator<YFCElement> i = g.getChildren(tag); i.hasNext();)
				l.add(i.next());
		return l;
	}

	private YFCException columnError(String msg, String column) {
		YFCException ex = new YFCException(msg);
		ex.setAttribute("TableName", tableName);
		ex.setAttribute("ColumnName", column);
		return ex;
	}

	void addAttribute(Attribute a) {
		a.setEntity(this);
		a.setFlagId(attributes.size());
		if (attributes.put(a.getName(), a) != null)
			throw columnError("Duplicate attribute", a.getColumnName());
	}

	/** Called by the repository once the parent entity is known. */
	void setParent(Entity parent) {
		// Needs the Parent element that the constructor stored, so it may only be called for a
		// hang-off. A missing ForeignEntity or Name is written back into that element as the
		// parent's name before the relation is built.
		if (parentElement.getAttribute("ForeignEntity") == null)
			parentElement.setAttribute("ForeignEntity", parent.getName());
		if (parentElement.getAttribute("Name") == null)
			parentElement.setAttribute("Name", parent.getName());
		parentRelation = new RelationShip(name, parentElement, true);
		// Put first, so iteration over the relationships yields the parent relation before all
		// others.
		relationShips.add(0, parentRelation);
		// Sets the flag on the parent, which hasHangoff then reports.
		parent.hasHangoff = true;
	}

	/** Adds the relationship a child entity declares with this entity as ForeignEntity, once. */
	void addForeignRelationShip(RelationShip rs) {
		// Compares by identity, so an equal but distinct relationship object is still added.
		for (RelationShip r : relationShips)
			if (r == rs)
				return;
		relationShips.add(rs);
	}

	void setSuperclassEntity(Entity e) { superclassEntity = e; }

	/**
	 * Matches by name, which lets relationShipsIncludingSuperclassIterator drop a superclass
	 * relationship that this entity declares under the same name.
	 */
	private boolean hasRelationShip(String rsName) {
		for (RelationShip rs : relationShips)
			if (rs.getName().equals(rsName))
				return true;
		return false;
	}

	void setHistoryEntity(Entity e) { historyEntity = e; }

	String getParentTableName() { return parentTableName; }
	public RelationShip getParentRelation() { return parentRelation; }
	public EntityRepository getRepository() { return er; }

	public YFCElement getEntityElement() { return entityElement; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getEntityType() { return entityType; }
	public void setEntityType(String entityType) { this.entityType = entityType; }
	/** The table types of EntityType, e.g. CONFIGURATION/TRANSACTION gives both. */
	public String[] getSupportedTableTypes() {
		// For example, "CONFIGURATION/TRANSACTION" gives two types, and a null type gives
		// TRANSACTION alone.
		return entityType == null ? new String[] { "TRANSACTION" } : entityType.split("/");
	}
	public String getSuperclass() { return superclass; }
	public Entity getSuperclassEntity() { return superclassEntity; }
	/**
	 * An empty Superclass attribute counts as no superclass.
	 */
	public boolean isSubclass() { return superclass != null && superclass.length() > 0; }
	public boolean isSuperclass() { return isAbstract || (er != null && er.hasSubclass(name)); }
	public boolean getIsAbstract() { return isAbstract; }
	/** The entities whose Superclass is this entity. */
	public Iterator subclassIterator() {
		return er == null ? new ArrayList<Entity>().iterator() : er.getSubclasses(name).iterator();
	}
	public boolean isHasHistory() { return hasHistory; }
	public boolean isHistory() { return history; }
	void setHistory(boolean history) { this.history = history; }
	public Entity getHistoryEntity() { return historyEntity; }
	public boolean getMixedCaseTableName() { return mixedCaseTableName; }
	public String getPrefix() { return prefix; }
	/**
	 * Falls back to the class name when the XML gives no Description.
	 */
	public String getDescription() { return description == null ? className : description; }
	public String getXMLName() { return XMLName; }
	public String getListXMLName() { return listXMLName; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getTableCode() { return tableCode; }
	public String getModule() { return module; }
	/** The KeyType attribute as written; KeyType.of maps it to the enum. */
	public String getKeyType() { return keyType; }
	public String getGenerateDBClass() { return generateDBClass; }
	public String getOrderByClause() { return orderBy; }
	/**
	 * An explicit OrgColumnName wins; otherwise the first attribute in attribute order that is an
	 * org column is used, and the result is null when no attribute is one.
	 */
	public String getOrgColumnName() { return orgColumnName != null ? orgColumnName : columnWith(true); }
	public String getNodeColumnName() { return nodeColumnName != null ? nodeColumnName : columnWith(false); }
	private String columnWith(boolean org) {
		for (Attribute a : attributes.values())
			if (org ? a.isOrgColumn() : a.isNodeColumn())
				return a.getColumnName();
		return null;
	}
	public boolean isOrgNodeConfigured() { return getOrgColumnName() != null || getNodeColumnName() != null; }
	public boolean isCacheable() { return cacheable; }
	public boolean isAuditRequired() { return auditRequired; }
	public boolean isApiNeeded() { return apiNeeded; }
	public boolean isBCMode() { return BCMode; }
	public boolean isView() { return view; }
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid = valid; }
	public boolean isSharingTable() { return sharingTable; }
	public boolean isTrackUniqueKeys() { return trackUniqueKeys; }
	public boolean isSearchIndexEntity() { return searchIndexEntity; }
	public boolean useEntityTransactionCache() { return entityTransactionCache; }
	public boolean useNewResultSetMethod() { return newResultSetMethod; }
	public boolean usePreparedStmtForInsert() { return preparedStmtForInsert; }
	public boolean usePreparedStmtForSelect() { return preparedStmtForSelect; }
	public boolean generateIndexedListMethods() { return indexedListMethods; }
	public boolean generateDistinctWithWhereMethod() { return distinctWithWhereMethod; }
	public int getRandomKeyInsertionPoint() { return randomKeyInsertionPoint; }
	public int getNodebasedKeyInsertionPoint() { return nodebasedKeyInsertionPoint; }
	/**
	 * With at least one TextIndex the size is raised to 1 or more; for example, 0 with two text
	 * indices gives 1. With no text index the stored value is returned unchanged.
	 */
	public int getTextIndexSize() { return textIndices.size() > 0 ? Math.max(textIndexSize, 1) : textIndexSize; }
	public boolean isHangOff() { return parentTableName != null; }
	public boolean hasHangoff() { return hasHangoff; }

	/** By attribute name, else by column name (getPrimaryKey gives column names), else from the superclass. */
	public Attribute getAttribute(String name) {
		// Looks up the name first, then the column name (ignoring case), then the superclass
		// chain, which exists only after the repository has linked it. A null name skips the
		// column lookup but still reaches the superclass.
		Attribute a = attributes.get(name);
		if (a == null && name != null)
			a = getAttributeByColumnName(name);
		return a == null && superclassEntity != null ? superclassEntity.getAttribute(name) : a;
	}
	public Attribute getAttributeByColumnName(String column) {
		for (Attribute a : attributes.values())
			if (a.getColumnName().equalsIgnoreCase(column))
				return a;
		return null;
	}
	public int getAttributeCount() { return attributes.size(); }
	public Iterator attributeIterator() { return attributes.values().iterator(); }
	public Collection<Attribute> allAttributes() { return attributes.values(); }
	public String[] getPrimaryKey() { return primaryKey; }
	public Attribute[] getPrimaryKeyAttributes() {
		Attribute[] a = new Attribute[primaryKey.length];
		for (int i = 0; i < a.length; i++)
			a[i] = getAttributeByColumnName(primaryKey[i]);
		return a;
	}
	public List<Index> getIndices() { return indices; }
	/**
	 * Returns the same live list as getIndices, so anything a caller adds changes the entity.
	 */
	public List<Index> allIndices() { return indices; }
	public List<TSIndex> allTextIndices() { return textIndices; }
	public Set<String> getUniqueColumnSet() { return uniqueColumnSet; }
	public Iterator relationShipIterator() { return relationShips.iterator(); }
	/** The own relationships and then the superclass' ones this entity has no copy of. */
	public Iterator relationShipsIncludingSuperclassIterator() {
		// The walk covers the whole superclass chain, but names are checked only against this
		// entity's own relationships.
		List<RelationShip> l = new ArrayList<RelationShip>(relationShips);
		for (Entity s = superclassEntity; s != null; s = s.superclassEntity)
			for (RelationShip rs : s.relationShips)
				if (!hasRelationShip(rs.getName()))
					l.add(rs);
		return l.iterator();
	}
	public List<CustomMethod> getCustomMethods() { return customMethods; }
	/** The CustomInterface children: methods the dbi class declares, carried by the Impl class. */
	public List<CustomInterface> getCustomInterfaces() { return customInterfaces; }
	public AuditReference getAuditReference() { return auditReference; }
	public ColonyMap getColonyMap() { return colonyMap; }

	/** The XMLGroup names of the attributes, each once, in attribute order. */
	public Collection<String> getXMLGroups() {
		Set<String> s = new LinkedHashSet<String>();
		for (Attribute a : attributes.values())
			if (a.getXMLGroup() != null)
				s.add(a.getXMLGroup());
		return s;
	}
	/** QueryGroup name to its attributes, from the QueryGroups/QueryGroup/Attribute Name elements. */
	public Map<String, List<Attribute>> getQueryGroupMap() {
		// Built from the XML on each call. An attribute is found as getAttribute finds it, so
		// column names and superclass attributes also match, and an unknown one throws. A repeated
		// group name replaces the earlier list but keeps its first position in the map.
		Map<String, List<Attribute>> m = new LinkedHashMap<String, List<Attribute>>();
		for (YFCElement g : children(entityElement, "QueryGroups", "QueryGroup")) {
			List<Attribute> l = new ArrayList<Attribute>();
			for (YFCElement e : children(g, null, "Attribute")) {
				Attribute a = getAttribute(e.getAttribute("Name"));
				if (a == null)
					throw columnError("QueryGroup attribute not found", e.getAttribute("Name"));
				l.add(a);
			}
			m.put(g.getAttribute("Name"), l);
		}
		return m;
	}
	/**
	 * Recomputed on each call, in attribute order.
	 */
	public List<Attribute> getCaseInsensitiveAttrList() {
		List<Attribute> l = new ArrayList<Attribute>();
		for (Attribute a : attributes.values())
			if (a.isCaseInsensitiveSearchEnabled())
				l.add(a);
		return l;
	}
	public void addToDataSecurityColumnList(Attribute a) {
		// Ignores an attribute the list already holds (by equals), so repeated calls add it once.
		if (!dataSecurityColumns.contains(a))
			dataSecurityColumns.add(a);
	}
	public List<Attribute> getDataSecurityColumns() { return dataSecurityColumns; }
	public List<RelationShip> getDataSecurityRelationships() { return dataSecurityRelationships; }
	public void addToLocalizedAttributeList(Attribute a) {
		if (!localizedAttributes.contains(a))
			localizedAttributes.add(a);
	}
	public List<Attribute> getLocalizedAttributes() { return localizedAttributes; }

	/**
	 * For example, name OrderHeader on table YFS_ORDER_HEADER prints
	 * "OrderHeader(YFS_ORDER_HEADER)".
	 */
	public String toString() { return name + "(" + tableName + ")"; }
}
