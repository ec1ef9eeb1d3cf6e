/*
 * Writes the Java source of an entity's Base class through the stream out, in the order generate()
 * fixes: header and bookkeeping fields, per-attribute members, key methods, relationship members
 * with their lazy loaders, XML reading and writing, copy methods and, for tables only, the
 * database operations. Which relationship code appears depends on the parent and child tests and
 * on whether the related entity resolves in the repository. Where a loader can bind values, the
 * loader and its where-clause method are written under the same test, so the ? marks and the bind
 * array agree in count and column order. A failure while writing surfaces as a YFCException naming
 * the table.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Generates the &lt;ClassName&gt;Base class of an entity (package com.pelmevel.shared.dbclasses):
 * a field, getter and setter per attribute, the relationship accessors that load related records
 * through their DBHome, the XML read and write methods and the database operations, which go to
 * &lt;ClassName&gt;DBHome. The abstract and history generators reuse the pieces.
 */
public class EntityClassGenerator extends EntityGenerator {

	/**
	 * The repository resolves related entities by name; entity is the one whose class is written.
	 * Both are protected so subclass generators work on the same pair.
	 */
	protected EntityRepository entityRepository;
	protected Entity entity;

	public EntityClassGenerator(EntityRepository er, Entity e) {
		super(er);
		this.entityRepository = er;
		this.entity = e;
	}

	/** Records of the entity can lie in more than one colony: a colony map or the key routes them. */
	public static boolean canShardRecords(Entity e) {
		// A view never shards, even with a colony map; otherwise either condition is enough.
		return !e.isView() && (e.getColonyMap() != null || keyDeterminesColony(e));
	}

	/**
	 * The colony of a record follows from its key: a transaction table without a colony map whose
	 * primary key is one generated String column.
	 */
	public static boolean keyDeterminesColony(Entity e) {
		// The key length is read only after the view and colony-map tests; a two-column key
		// returns false here.
		if (e.isView() || e.getColonyMap() != null || e.getPrimaryKey().length != 1)
			return false;
		// The single key column is mapped back to its attribute; when no attribute has that
		// column, pk is null and the result is false.
		Attribute pk = e.getAttributeByColumnName(e.getPrimaryKey()[0]);
		return pk != null && "String".equals(pk.getJavaType())
				&& Arrays.asList(e.getSupportedTableTypes()).contains("TRANSACTION");
	}

	/** The pool must be chosen by table type: the repository knows more than one table type. */
	public static boolean needsTableTypeSet(EntityRepository er, Entity e) {
		// With exactly one supported table type across the repository this is false; with two, for
		// example transaction and master, it is true.
		return !e.isView() && er.getAllSupportedTableTypes().size() > 1;
	}

	/**
	 * The arguments after the entity of the generated validateFeatureVersion call: the quoted
	 * attribute name (XML name when useXMLName) and the quoted feature versions; null when the
	 * attribute needs no feature version.
	 */
	public static String getValidateVersionArgs(Attribute col, boolean useXMLName) {
		List<String> versions = col.getFeatureVersionList();
		// Returning null tells the caller to write no validateFeatureVersion call at all.
		if (versions.isEmpty())
			return null;
		// Example: XML name "Qty" with feature versions A and B gives "Qty", "A", "B", each part
		// in double quotes and separated by a comma and a space.
		StringBuilder sb = new StringBuilder("\"").append(useXMLName ? col.getXMLName() : col.getName()).append('"');
		for (String v : versions)
			sb.append(", \"").append(v).append('"');
		return sb.toString();
	}

	@Override
	public void generate() throws IOException {
		try {
			String cls = entity.getClassName();
			// A subclass entity takes its own superclass; any other entity takes the
			// repository-wide one. If the chosen name is void, a class Order gets
			// YFCEntity<OrderBase>.
			String superClass = entity.isSubclass() ? entity.getSuperclass() : entityRepository.getEntitySuperClass();
			if (YFCCommon.isVoid(superClass))
				superClass = "YFCEntity<" + cls + "Base>";
			// The generated class is named ClassName plus "Base" and implements the dbbean
			// interface for the same class; Cloneable is what lets getNewCopy call clone().
			startJavaClass(cls + "Base", superClass, new String[] { "Cloneable", "com.pelmevel.shared.dbbean.I" + cls,
					"IObjectSize" });
			out.tab();
			out.println("public static  String getTableCode() { return \"" + entity.getTableCode() + "\"; }");
			out.println("public String getTableName() { return \"" + entity.getTableName() + "\"; }");
			// flags records attributes set since the last read or save (hasChanged tests it),
			// while loadedFlags records attributes that hold a value; both use the attribute's
			// flag id as the bit index.
			out.println("public BitSet flags = new BitSet();");
			out.println("public BitSet loadedFlags = new BitSet();");
			out.println("public boolean deleted = false;");
			out.println("public boolean updateInProgress = false;");
			out.println("public boolean addToBatchInProgress = false;");
			out.println("public boolean updateHangoffInProgress = false;");
			out.println("public boolean addHangoffToBatchInProgress = false;");
			generateConstants();
			out.println(1);
			out.println("@Override");
			out.println("public YFCEntityDBHome getDBHomeInstance() {");
			out.println("\treturn " + cls + "DBHome.getInstance();");
			out.println("}");
			// Abstract and superclass entities get no factories, since the factories instantiate a
			// concrete customdb implementation class.
			if (!entity.getIsAbstract() && !entity.isSuperclass()) {
				// The module picks the package of the implementation: a void module gives
				// com.pelmevel.ycp.customdb, a module "OMP" gives com.pelmevel.omp.customdb.
				String module = YFCCommon.isVoid(entity.getModule()) ? "ycp" : entity.getModule().toLowerCase();
				out.println("/** A new record of the entity's customdb implementation, bound to the context. */");
				out.println("public static " + cls + " newInstance(YFCDBContext ctx) {");
				out.println("\t" + cls + " o = new com.pelmevel." + module + ".customdb." + cls + "Impl();");
				out.println("\to.setDBContext(ctx);");
				out.println("\treturn o;");
				out.println("}");
				out.println("/** A new record not yet bound to a context; the caller gives it one with setDBContext. */");
				out.println("public static " + cls + " newInstance() { return new com.pelmevel." + module + ".customdb." + cls + "Impl(); }");
			}
			out.println("public BitSet getLoadedFlags() { return loadedFlags; }");
			// The attribute count is fixed into the generated code, so setFlags(true) on an entity
			// with 5 attributes sets bits 0 to 4.
			int n = entity.getAttributeCount();
			out.println("public void setFlags(boolean value) { if (value) flags.set(0, " + n + "); else flags.clear(); }");
			out.println("public void setLoadedFlags(boolean value) { if (value) loadedFlags.set(0, " + n + "); else loadedFlags.clear(); }");
			// Cache support reads loadedFlags and the getDBHomeInstance method written above.
			generateCacheSupport();
			out.println("/** True once a setter has given any attribute a value since the record was read or saved. */");
			out.println("public boolean hasChanged() { return !flags.isEmpty(); }");
			generateXMLAttributeNames();
			out.println("public boolean isHistory() { return " + entity.isHistory() + "; }");
			// Every attribute, virtual ones included, gets a field, getter and setter in iterator
			// order, unlike the constants, which skip virtual attributes.
			for (Iterator i = entity.attributeIterator(); i.hasNext();)
				generateAttribute((Attribute) i.next());
			generateKeyMethods();
			// Virtual relationships get no members; getXML, readXML and getNewCopy skip them too,
			// so no generated call refers to a missing member.
			for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
				RelationShip rs = (RelationShip) i.next();
				if (!rs.isVirtual())
					generateRelationShip(rs);
			}
			generateSetAttributes();
			generateExtendedElementXMLMethods();
			generateGetXML();
			generateReadXML();
			generateRelationShipReadXMLMethods();
			generateGetSetAttrForXMLName();
			generateCopyFrom();
			generateGetBaseCopy();
			// A view gets no insert, update or delete methods and no validateDelete.
			if (!entity.isView())
				generateDbOperations();
			// This untab matches the tab after startJavaClass, so the closing brace sits at class
			// level.
			out.untab();
			out.println("}");
			out.close();
		} catch (Exception e) {
			// IOException and runtime failures alike are wrapped, with the same attribute key
			// EntityBeanGenerator uses, so callers see one exception type carrying the table name.
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
			throw yex;
		}
	}

	/** One constant per attribute: its upper-case name gives the upper-case column name. */
	protected void generateConstants() {
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Virtual attributes have no column, so they get no constant. Example: attribute
			// OrderNo with column order_no gives ORDERNO = "ORDER_NO".
			if (!a.isVirtual())
				out.println("public static final String " + a.getName().toUpperCase() + " = \""
						+ a.getColumnName().toUpperCase() + "\";");
		}
	}

	/**
	 * What a cache home needs of a record: dropping the house-keeping values before caching it,
	 * reading them back when a cached record lacks them, and interning its String values.
	 */
	private void generateCacheSupport() {
		StringBuffer unset = new StringBuffer();
		StringBuffer missing = new StringBuffer();
		// Only the house-keeping attributes the entity actually has take part; absent names are
		// skipped.
		for (String name : new String[] { "CreateTS", "ModifyTS", "CreateUserId", "ModifyUserId", "CreateProgId", "ModifyProgId" }) {
			Attribute a = entity.getAttribute(name);
			if (a == null)
				continue;
			// Each present field is set to null and its loaded bit cleared, so a cached copy later
			// reads as lacking those values.
			unset.append(" " + a.getVariableName() + " = null; loadedFlags.clear(" + a.getFlagId() + ");");
			// Example: with only CreateTS (flag 3) and ModifyTS (flag 4) present the test becomes
			// !loadedFlags.get(3) || !loadedFlags.get(4); the separator is added only after the
			// first term.
			missing.append(missing.length() == 0 ? "" : " || ").append("!loadedFlags.get(" + a.getFlagId() + ")");
		}
		out.println("public void unsetDBHKFields() {" + unset + " }");
		// With none of the six attributes present the method body is empty and loadRest is never
		// called.
		out.println("public void loadRestIfDBHKFieldsNotSet() {"
				+ (missing.length() == 0 ? "" : " if (" + missing + ") getDBHomeInstance().loadRest(this);") + " }");
		StringBuffer intern = new StringBuffer();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Only attributes whose generated type is String are interned; the generated code
			// skips null values.
			if ("String".equals(EntityUtils.getJavaType(entity, a)))
				intern.append(" if (" + a.getVariableName() + " != null) " + a.getVariableName() + " = " + a.getVariableName() + ".intern();");
		}
		out.println("public void internStrings() {" + intern + " }");
	}

	private void generateAttribute(Attribute a) {
		// The field, getter and setter all use the type from EntityUtils.getJavaType, so they
		// always agree with each other.
		String type = EntityUtils.getJavaType(entity, a);
		String var = a.getVariableName();
		String init = a.getJavaInitValue();
		// Without an init value the field takes the Java default of its type.
		out.println("public " + type + " " + var + (init == null ? "" : " = " + init) + ";");
		out.println("public " + type + " get" + a.getName() + "() { return " + var + "; }");
		out.println("public void set" + a.getName() + "(" + type + " aValue) {");
		out.tab();
		String versionArgs = getValidateVersionArgs(a, true);
		// Feature versions are checked only for object types and non-null values; primitive
		// setters never validate. The XML name is used in the call.
		if (versionArgs != null && !a.isPrimitiveType())
			out.println("if (aValue != null) validateFeatureVersion(" + versionArgs + ");");
		out.println(var + " = aValue;");
		// A setter marks the attribute both changed and loaded, so hasChanged becomes true after
		// any set, even to the same value.
		out.println("flags.set(" + a.getFlagId() + ");");
		out.println("loadedFlags.set(" + a.getFlagId() + ");");
		out.untab();
		out.println("}");
		// A nullable number is also set from a primitive (callers pass an int count).
		if ("Long".equals(type) || "Double".equals(type))
			out.println("public void set" + a.getName() + "(" + type.toLowerCase() + " aValue) { set" + a.getName() + "("
					+ type + ".valueOf(aValue)); }");
	}

	/** getXMLAttributeNames() and getXMLExtendedAttributeNames(): the XML names of the own and the Extn attributes. */
	private void generateXMLAttributeNames() {
		// Pass 0 writes getXMLAttributeNames with the plain attributes, pass 1
		// getXMLExtendedAttributeNames with the extended ones; the LinkedHashSet keeps attribute
		// order.
		for (int ext = 0; ext < 2; ext++) {
			out.println("public static Set getXML" + (ext == 1 ? "Extended" : "") + "AttributeNames() {");
			out.tab();
			out.println("Set s = new LinkedHashSet();");
			for (Iterator i = entity.attributeIterator(); i.hasNext();) {
				Attribute a = (Attribute) i.next();
				if (a.isExtended() == (ext == 1))
					out.println("s.add(\"" + a.getXMLName() + "\");");
			}
			out.println("return s;");
			out.untab();
			out.println("}");
		}
	}

	private void generateKeyMethods() {
		// Example: key attributes OrderKey and LineNo give String.valueOf(getOrderKey()) + "|" +
		// String.valueOf(getLineNo()). With no key attributes getPrimaryKey returns null and both
		// arrays are empty.
		Attribute[] pk = entity.getPrimaryKeyAttributes();
		StringBuilder key = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < pk.length; i++) {
			String sep = i == 0 ? "" : ", ";
			key.append(i == 0 ? "" : " + \"|\" + ").append("String.valueOf(get").append(pk[i].getName()).append("())");
			values.append(sep).append("get").append(pk[i].getName()).append("()");
			// The type names come from the attribute's own getJavaType, not from
			// EntityUtils.getJavaType.
			types.append(sep).append('"').append(pk[i].getJavaType()).append('"');
		}
		out.println("public String getPrimaryKey() { return " + (pk.length == 0 ? "null" : key.toString()) + "; }");
		out.println("public Object[] getCompoundPrimaryKey() { return new Object[] { " + values + " }; }");
		out.println("public String[] getCompoundPrimaryKeyType() { return new String[] { " + types + " }; }");
		out.println("public YFCEntity getLockingEntity() { return this; }");
		out.println("public YFCEntity getParentDataSecurityEntity(String entityName) { return null; }");
		out.println("public String getXMLGroup(String xmlName) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Only attributes with an XML group get a branch; any other name falls through to
			// null.
			if (a.getXMLGroup() != null)
				out.println("if (\"" + a.getXMLName() + "\".equals(xmlName)) return \"" + a.getXMLGroup() + "\";");
		}
		out.println("return null;");
		out.untab();
		out.println("}");
		// The size is fixed when generating: 16 plus 8 per attribute, so 10 attributes give 96.
		out.println("public int getObjectSize() { return " + (16 + 8 * entity.getAttributeCount()) + "; }");
	}

	/**
	 * Parent side (ForeignEntity is this entity) of a Bidirectional relationship: the child list or
	 * the one child; child side: the foreign object. A self relationship gets both.
	 */
	protected void generateRelationShip(RelationShip rs) {
		// A parent relationship that is not Bidirectional, or whose cardinality is neither
		// OneToMany nor OneToOne, gets no parent-side members.
		if (isParent(entity, rs) && "Bidirectional".equals(rs.getType())) {
			if ("OneToMany".equals(rs.getCardinality())) {
				Entity child = entityRepository.getEntity(rs.getEntityName());
				// Example: child name OrderLine gives OrderLineList, OrderLineListLoaded and
				// deletedOrderLineList. The Loaded flag, not a null test, drives lazy loading, so
				// an empty loaded list is not read again; the list setter sets it.
				String list = rs.getChildName() + "List";
				out.println("protected List " + list + " = null;");
				out.println("protected boolean " + list + "Loaded = false;");
				out.println("protected List deleted" + rs.getChildName() + "List = null;");
				out.println("public List get" + rs.getChildName() + "List() {");
				out.println("\tif ( !" + list + "Loaded ) load" + rs.getChildName() + "List();");
				out.println("\treturn " + list + ";");
				out.println("}");
				out.println("public void set" + rs.getChildName() + "List(List aList) { " + list + " = aList; " + list + "Loaded = true; }");
				out.println("public List getDeleted" + rs.getChildName() + "List() { return deleted" + rs.getChildName() + "List; }");
				out.println("public void setDeleted" + rs.getChildName() + "List(List aList) { deleted" + rs.getChildName()
						+ "List = aList; }");
				// The load method and its where clause are written only when the child entity
				// resolves.
				if (child != null)
					generateParentSideMethod(rs);
			} else if ("OneToOne".equals(rs.getCardinality())) {
				Entity child = entityRepository.getEntity(rs.getEntityName());
				// Here a null field means not loaded, so when no child exists each get call runs
				// the query again.
				if (child != null) {
					String var = GenUtils.lcaseFirst(rs.getChildName());
					out.println("protected " + child.getClassName() + " " + var + " = null;");
					out.println("public " + child.getClassName() + " get" + rs.getChildName() + "() {");
					out.println("\tif ( " + var + " == null ) load" + rs.getChildName() + "();");
					out.println("\treturn " + var + ";");
					out.println("}");
					out.println("public void set" + rs.getChildName() + "(" + child.getClassName() + " aValue) { " + var
							+ " = aValue; }");
					generateParentMethod(rs);
				}
			}
		}
		// This test is independent of the parent test, which is how a self relationship gets both
		// sides.
		if (isChild(entity, rs)) {
			Entity fn = entityRepository.getEntity(rs.getForeignEntity());
			if (fn != null) {
				String var = GenUtils.lcaseFirst(rs.getName());
				out.println("protected " + fn.getClassName() + " " + var + " = null;");
				out.println("public " + fn.getClassName() + " get" + rs.getName() + "() {");
				out.println("\tif ( " + var + " == null ) load" + rs.getName() + "();");
				out.println("\treturn " + var + ";");
				out.println("}");
				out.println("public void set" + rs.getName() + "(" + fn.getClassName() + " aValue) { " + var + " = aValue; }");
				// Loaded means the field is non-null, so an empty foreign lookup still reports not
				// loaded.
				out.println("public boolean is" + rs.getName() + "Loaded() { return " + var + " != null; }");
				generateForeignAccessors(rs);
			}
		}
	}

	/** load&lt;Child&gt;() and its where clause, for the one child of a OneToOne relationship. */
	protected void generateParentMethod(RelationShip rs) {
		Entity child = entityRepository.getEntity(rs.getEntityName());
		String var = GenUtils.lcaseFirst(rs.getChildName());
		out.println("protected void load" + rs.getChildName() + "() {");
		out.tab();
		// A new record has nothing stored, so no query runs and the child field stays null.
		out.println("if ( !isNewRecord() ) {");
		out.tab();
		out.println("String whereClause = get" + rs.getChildName() + "WhereClause();");
		// The child gets a back-reference to this record, so reading it from the child needs no
		// further query.
		out.println(var + " = " + getDBHomeName(child) + ".getInstance().selectWithWhere(getDBContext(),whereClause);");
		out.println("if ( " + var + " != null ) " + var + ".set" + rs.getName() + "((" + entity.getClassName() + ")this);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		generateChildWhereClauseMethod(rs, child);
	}

	/** load&lt;Child&gt;List() and get&lt;Child&gt;ListWhereClause(). */
	protected void generateParentSideMethod(RelationShip rs) {
		Entity child = entityRepository.getEntity(rs.getEntityName());
		String list = rs.getChildName() + "List";
		// One flag decides both the loader call and the where-clause body below, keeping the ?
		// marks and the bind array in step; a skewed column forces values into the SQL text.
		boolean ps = entity.usePreparedStmtForSelect() && !hasSkewedData(rs, child);
		out.println("protected void load" + list + "() {");
		out.tab();
		out.println("if ( !isNewRecord() ) {");
		out.tab();
		out.println("String whereClause = get" + list + "WhereClause();");
		if (ps) {
			out.println("Object [] arr = " + getChildPSArr(rs, child));
			out.println("List l = " + getDBHomeName(child)
					+ ".getInstance().listEntitiesWithWhereClausePS(getDBContext(),whereClause, Integer.MAX_VALUE, null, arr);");
		} else {
			out.println("List l = " + getDBHomeName(child)
					+ ".getInstance().listWithWhere(getDBContext(),whereClause,Integer.MAX_VALUE);");
		}
		// ManyToMany children do not get the back-reference to this record.
		if (!(rs instanceof ManyToManyRelationShip)) {
			out.println("for ( Iterator i = l.iterator(); i.hasNext(); ) {");
			out.println("\t((" + child.getClassName() + ")i.next()).set" + rs.getName() + "((" + entity.getClassName() + ")this);");
			out.println("}");
		}
		// Storing through the setter also sets the Loaded flag, so the getter does not call the
		// loader again.
		out.println("set" + list + "(l);");
		out.untab();
		out.println("} else {");
		// A new record gets an empty list, so the getter never queries for it.
		out.println("\tset" + list + "(new ArrayList());");
		out.println("}");
		out.untab();
		out.println("}");
		out.println("protected String get" + list + "WhereClause() {");
		out.tab();
		out.println("StringBuffer sbuf = new StringBuffer();");
		if (ps)
			generateChildWhereClausePS(rs, child);
		else
			generateChildWhereClause(rs, child);
		out.println("return sbuf.toString();");
		out.untab();
		out.println("}");
	}

	/** load&lt;Name&gt;() and the where clause of the foreign object of a child-side relationship. */
	protected void generateForeignAccessors(RelationShip rs) {
		Entity fn = entityRepository.getEntity(rs.getForeignEntity());
		generateLoadRelationShipNameMethod(rs, GenUtils.lcaseFirst(rs.getName()), fn);
		// This test must match the one in generateLoadRelationShipNameMethod, since the loader
		// calls either get<Name>WhereClausePS or get<Name>WhereClause and only the chosen one is
		// written.
		if (entity.usePreparedStmtForSelect() && !hasSkewedData(rs, fn))
			generateWhereClausePS(rs, fn);
		else
			generateForeignWhereClause(rs, fn);
	}

	/**
	 * load&lt;Name&gt;() reads the foreign object with the where clause of the relationship, with
	 * placeholders under the same test as generateForeignAccessors.
	 */
	protected void generateLoadRelationShipNameMethod(RelationShip rs, String varName, Entity fn) {
		String home = getDBHomeName(fn) + ".getInstance()";
		out.println("protected void load" + rs.getName() + "() {");
		out.tab();
		if (entity.usePreparedStmtForSelect() && !hasSkewedData(rs, fn)) {
			// The placeholder path passes the bind array from getForeignPSArr; the other path uses
			// the clause with values written in.
			out.println("String whereClause = get" + rs.getName() + "WhereClausePS();");
			out.println("Object [] arr = " + getForeignPSArr(rs, fn));
			out.println(varName + " = (" + fn.getClassName() + ")" + home
					+ ".selectEntityWithWhereClausePS(getDBContext(), whereClause, false, false, null, arr);");
		} else {
			out.println("String whereClause = get" + rs.getName() + "WhereClause();");
			out.println(varName + " = " + home + ".selectWithWhere(getDBContext(),whereClause);");
		}
		out.untab();
		out.println("}");
	}

	/** The DBHome of the entity, or of its history table when this generator reads history. */
	private String getDBHomeName(Entity e) {
		// With this class's getChildTableCode the codes always match and the result is
		// <Class>DBHome; a subclass returning another code gets <Class>_HDBHome, for example
		// Order_HDBHome.
		boolean history = !getChildTableCode(e).equals(e.getTableCode());
		return e.getClassName() + (history ? "_H" : "") + "DBHome";
	}

	/** The table code the where clauses of related records use. */
	protected String getChildTableCode(Entity childEntity) {
		return childEntity.getTableCode();
	}

	/** True when a where-clause column of the relationship on the given side has skewed data. */
	protected boolean hasSkewedData(RelationShip rs, Entity e) {
		// The side is found by name: on the child side the column map's name is looked up, on the
		// parent side its parent name.
		boolean childSide = e.getName().equals(rs.getEntityName());
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute a = e.getAttribute(childSide ? cm.getName() : cm.getParentName());
			// Columns with no attribute are ignored; the first skewed column ends the search with
			// true.
			if (a != null && a.hasSkewedData())
				return true;
		}
		return false;
	}

	/** The bind values, this entity's parent attributes, of get&lt;Child&gt;WhereClause's placeholders. */
	protected String getChildPSArr(RelationShip rs, Entity childEntity) {
		StringBuilder sb = new StringBuilder("new Object[] { ");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute ca = childEntity.getAttribute(cm.getName());
			Attribute pa = entity.getAttribute(cm.getParentName());
			// Pairs with either attribute missing are skipped here and in
			// generateChildWhereClausePS alike, so the values line up with the ? marks.
			if (ca == null || pa == null)
				continue;
			// Each value is typed by the child column but read through this entity's getter for
			// the parent column.
			sb.append(first ? "" : ", ").append(bindValue(ca, "get" + pa.getName() + "()"));
			first = false;
		}
		return sb.append(" };").toString();
	}

	private String getForeignPSArr(RelationShip rs, Entity fn) {
		StringBuilder sb = new StringBuilder("new Object[] { ");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute pa = fn.getAttribute(cm.getParentName());
			Attribute ca = entity.getAttribute(cm.getName());
			// The same skip rule as in generateWhereClausePS keeps this array aligned with its ?
			// marks.
			if (pa == null || ca == null)
				continue;
			sb.append(first ? "" : ", ").append(bindValue(pa, "get" + ca.getName() + "()"));
			first = false;
		}
		return sb.append(" };").toString();
	}

	private static String bindValue(Attribute column, String value) {
		// Example: column order_no of type String with value getOrderNo() gives new
		// YFCAttrType("ORDER_NO", getOrderNo(), "String").
		return "new YFCAttrType(\"" + column.getColumnName().toUpperCase() + "\", " + value + ", \"" + column.getJavaType()
				+ "\")";
	}

	/** get&lt;Child&gt;WhereClause() with the values of this entity written into the clause. */
	protected void generateChildWhereClauseMethod(RelationShip rs, Entity childEntity) {
		out.println("protected String get" + rs.getChildName() + "WhereClause() {");
		out.tab();
		out.println("StringBuffer sbuf = new StringBuffer();");
		generateChildWhereClause(rs, childEntity);
		out.println("return sbuf.toString();");
		out.untab();
		out.println("}");
	}

	/** Appends " WHERE code.CHILD_COL=value AND ..." to the generated sbuf, values written in. */
	protected void generateChildWhereClause(RelationShip rs, Entity childEntity) {
		// Example: table code OL with pairs A and B writes " WHERE OL.A=" then the value, "  AND
		// OL.B=" then the value. If every pair is skipped the clause is just " WHERE ".
		out.println("sbuf.append(\" WHERE \");");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute ca = childEntity.getAttribute(cm.getName());
			Attribute pa = entity.getAttribute(cm.getParentName());
			if (ca == null || pa == null)
				continue;
			if (!first)
				out.println("sbuf.append(\"  AND  \");");
			out.println("sbuf.append(\"" + getChildTableCode(childEntity) + "." + ca.getColumnName() + "=\");");
			// The parent name is only the fallback getter name; here pa is never null, so its own
			// name is used.
			addWhereClauseCondition(ca, pa, cm.getParentName());
			first = false;
		}
	}

	/** As generateChildWhereClause with a placeholder per column; see getChildPSArr. */
	protected void generateChildWhereClausePS(RelationShip rs, Entity childEntity) {
		out.println("sbuf.append(\" WHERE \");");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute ca = childEntity.getAttribute(cm.getName());
			Attribute pa = entity.getAttribute(cm.getParentName());
			if (ca == null || pa == null)
				continue;
			if (!first)
				out.println("sbuf.append(\"  AND  \");");
			// No value is appended in this form; getChildPSArr supplies one bind value per column,
			// in this order.
			out.println("sbuf.append(\"" + getChildTableCode(childEntity) + "." + ca.getColumnName() + "= ? \");");
			first = false;
		}
	}

	/** get&lt;Name&gt;WhereClausePS() of the foreign object; see getForeignPSArr. */
	protected void generateWhereClausePS(RelationShip rs, Entity fn) {
		out.println("protected String get" + rs.getName() + "WhereClausePS(){");
		out.tab();
		out.println("StringBuffer sbuf = new StringBuffer();");
		out.println("sbuf.append(\" WHERE \");");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute pa = fn.getAttribute(cm.getParentName());
			if (pa == null || entity.getAttribute(cm.getName()) == null)
				continue;
			if (!first)
				out.println("sbuf.append(\"  AND  \");");
			// The column is the foreign entity's parent column; the value comes from this entity's
			// child-side attribute through the bind array.
			out.println("sbuf.append(\"" + getChildTableCode(fn) + "." + pa.getColumnName() + "= ? \");");
			first = false;
		}
		out.println("return sbuf.toString();");
		out.untab();
		out.println("}");
	}

	private void generateForeignWhereClause(RelationShip rs, Entity fn) {
		out.println("protected String get" + rs.getName() + "WhereClause(){");
		out.tab();
		out.println("StringBuffer sbuf = new StringBuffer();");
		out.println("sbuf.append(\" WHERE \");");
		boolean first = true;
		for (RelationShip.ColumnMap cm : rs.getColMap()) {
			Attribute pa = fn.getAttribute(cm.getParentName());
			Attribute ca = entity.getAttribute(cm.getName());
			if (pa == null || ca == null)
				continue;
			if (!first)
				out.println("sbuf.append(\"  AND  \");");
			out.println("sbuf.append(\"" + getChildTableCode(fn) + "." + pa.getColumnName() + "=\");");
			// This entity's child-side column name serves as the fallback getter name.
			addWhereClauseCondition(pa, ca, cm.getName());
			first = false;
		}
		out.println("return sbuf.toString();");
		out.untab();
		out.println("}");
	}

	/**
	 * Appends to the generated sbuf the value of this entity's attribute valueName, compared with
	 * the column column: quoted and escaped through fixDBString for text, written as is for numbers.
	 */
	protected void addWhereClauseCondition(Attribute column, Attribute value, String valueName) {
		String getter = "get" + (value != null ? value.getName() : valueName) + "()";
		boolean quoted = column.isQuoted();
		// Quoted columns get single quotes around the value; only quoted String columns go through
		// fixDBString. A numeric column gives just sbuf.append(getQty()).
		if (quoted)
			out.println("sbuf.append('\\'');");
		if (quoted && "String".equals(column.getJavaType()))
			out.println("sbuf.append(YFCEntityDBHome.fixDBString(" + getter + "));");
		else
			out.println("sbuf.append(" + getter + ");");
		if (quoted)
			out.println("sbuf.append('\\'');");
	}

	private void generateSetAttributes() {
		out.println("public void setAttributes(YFCElement element) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Extended attributes are read from the Extn child by setExtendedAttributes, which is
			// called at the end.
			if (a.isExtended())
				continue;
			String read = readValue(a, "element");
			// Types without a reader are never read from XML. The hasAttribute guard leaves values
			// and flags untouched for attributes the element lacks.
			if (read != null)
				out.println("if ( element.hasAttribute(\"" + a.getXMLName() + "\") ) set" + a.getName() + "(" + read + ");");
		}
		out.println("setExtendedAttributes(element);");
		out.untab();
		out.println("}");
	}

	/** The generated expression that reads the attribute from the element, or null for no XML type. */
	private String readValue(Attribute a, String element) {
		// Primitive and boxed long or double share a reader; the generated reader's result is
		// passed straight to the setter.
		String type = EntityUtils.getJavaType(entity, a);
		String x = "\"" + a.getXMLName() + "\"";
		if ("String".equals(type))
			return element + ".getAttribute(" + x + ")";
		if ("long".equals(type) || "Long".equals(type))
			return element + ".getLongAttribute(" + x + ")";
		if ("double".equals(type) || "Double".equals(type))
			return element + ".getDoubleAttribute(" + x + ")";
		if ("YDate".equals(type))
			return element + ".getYDateAttribute(" + x + ")";
		if ("YTimestamp".equals(type))
			return element + ".getYTimestampAttribute(" + x + ")";
		if ("YTime".equals(type))
			return element + ".getTimeAttribute(" + x + ")";
		return null;
	}

	/** setExtendedAttributes and getExtendedXML: the Extn element holds the extended attributes. */
	protected void generateExtendedElementXMLMethods() {
		out.println("public void setExtendedAttributes(YFCElement element) {");
		out.tab();
		out.println("YFCElement extn = element.getChildElement(\"Extn\");");
		// Without an Extn child no extended attribute is read.
		out.println("if ( extn == null ) return;");
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			String read = a.isExtended() ? readValue(a, "extn") : null;
			if (read != null)
				out.println("if ( extn.hasAttribute(\"" + a.getXMLName() + "\") ) set" + a.getName() + "(" + read + ");");
		}
		out.untab();
		out.println("}");
		out.println("protected void getExtendedXML(YFCElement retVal, YFCElement template) {");
		out.tab();
		out.println("YFCElement tExtn = template == null ? null : template.getChildElement(\"Extn\");");
		// A template without Extn writes no extended attributes; with no template every extended
		// attribute is considered. The Extn element is created only when the first value is
		// written, so no empty Extn appears.
		out.println("if ( template != null && tExtn == null ) return;");
		out.println("YFCElement extn = null;");
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			if (a.isExtended())
				writeAttribute(a, "extn", "tExtn", true);
		}
		out.untab();
		out.println("}");
	}

	private void writeAttribute(Attribute a, String element, String template, boolean createExtn) {
		String get = "get" + a.getName() + "()";
		// Example: Qty as an object type gives if ( (template == null ||
		// template.hasAttribute("Qty")) && getQty() != null ); primitive attributes skip the null
		// test, so they are always written when allowed.
		String cond = "(" + template + " == null || " + template + ".hasAttribute(\"" + a.getXMLName() + "\"))";
		if (!a.isPrimitiveType())
			cond += " && " + get + " != null";
		out.println("if ( " + cond + " ) {");
		out.tab();
		// The Extn element is fetched or created on the first written value and kept in the local
		// extn for the rest.
		if (createExtn)
			out.println("if ( extn == null ) extn = retVal.getChildElement(\"Extn\", true);");
		out.println(element + ".setAttribute(\"" + a.getXMLName() + "\", " + get + ");");
		out.untab();
		out.println("}");
	}

	/**
	 * getXML(doc, template[, elementName]) and getMyXML(retVal, template): the attributes the
	 * template names (all with no template), the Extn element and the related records the template
	 * names.
	 */
	protected void generateGetXML() {
		String cls = entity.getClassName();
		out.println("public YFCElement getXML() {");
		out.println("\treturn getXML(YFCDocument.createDocument(\"" + entity.getXMLName() + "\"), null);");
		out.println("}");
		out.println("public YFCElement getXML(YFCDocument doc, YFCElement template) {");
		out.println("\treturn getXML(doc, template, \"" + entity.getXMLName() + "\");");
		out.println("}");
		out.println("public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {");
		out.tab();
		out.println("YFCElement retVal = doc.createElement(elementName);");
		// Related records are written only when a template is given; with none, just this record's
		// own attributes and Extn appear.
		out.println("getMyXML(retVal, template);");
		out.println("if ( template != null ) {");
		out.tab();
		for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
			RelationShip rs = (RelationShip) i.next();
			if (rs.isVirtual())
				continue;
			if (isParent(entity, rs) && "Bidirectional".equals(rs.getType()) && "OneToMany".equals(rs.getCardinality())) {
				// The template's list element decides whether the child list is written, and its
				// child element is the template for each child.
				out.println("YFCElement t" + rs.getChildListXMLName() + " = template.getChildElement(\"" + rs.getChildListXMLName() + "\");");
				out.println("if ( t" + rs.getChildListXMLName() + " != null ) {");
				out.tab();
				out.println("YFCElement eList = retVal.createChild(\"" + rs.getChildListXMLName() + "\");");
				out.println("YFCElement tChild = t" + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\");");
				// Calling the list getter loads the children if they are not loaded yet.
				out.println("for ( Iterator i = get" + rs.getChildName() + "List().iterator(); i.hasNext(); ) {");
				out.println("\teList.appendChild(((YFCEntity)i.next()).getXML(doc, tChild, \"" + rs.getChildXMLName() + "\"));");
				out.println("}");
				out.untab();
				out.println("}");
			}
			if (isChild(entity, rs) && entityRepository.getEntity(rs.getForeignEntity()) != null) {
				out.println("YFCElement t" + rs.getXMLName() + " = template.getChildElement(\"" + rs.getXMLName() + "\");");
				// The foreign object is written only if the template names it and the getter,
				// which may load it, returns non-null.
				out.println("if ( t" + rs.getXMLName() + " != null && get" + rs.getName() + "() != null ) {");
				out.println("\tretVal.appendChild(get" + rs.getName() + "().getXML(doc, t" + rs.getXMLName() + ", \"" + rs.getXMLName() + "\"));");
				out.println("}");
			}
		}
		out.untab();
		out.println("}");
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println("public YFCElement basicGetXML(YFCDocument aDoc) {");
		out.println("\tYFCElement retVal = aDoc.createElement(\"" + entity.getXMLName() + "\");");
		out.println("\tgetMyXML(retVal, null);");
		out.println("\treturn retVal;");
		out.println("}");
		out.println("protected void getMyXML(YFCElement retVal, YFCElement template) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// BLOB bytes are not shown in XML.
			if (!a.isExtended() && !"BLOB".equals(a.getType()))
				writeAttribute(a, "retVal", "template", false);
		}
		out.println("getExtendedXML(retVal, template);");
		out.untab();
		out.println("}");
		out.println("protected " + cls + "Base getMyBase() { return this; }");
	}

	private void generateReadXML() {
		String cls = entity.getClassName();
		out.println("public " + cls + " readXML(YFCElement element) {");
		out.tab();
		// Own attributes are read first, then each resolvable child list.
		out.println("setAttributes(element);");
		for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
			RelationShip rs = (RelationShip) i.next();
			if (!rs.isVirtual() && isParent(entity, rs) && "Bidirectional".equals(rs.getType())
					&& "OneToMany".equals(rs.getCardinality()) && entityRepository.getEntity(rs.getEntityName()) != null)
				out.println("read" + rs.getChildName() + "ListXML(element, this);");
		}
		out.println("return (" + cls + ")this;");
		out.untab();
		out.println("}");
	}

	/**
	 * read&lt;Child&gt;ListXML(element, retVal) per child list: each child element with Action
	 * Delete goes to the deleted list, the others are read into the stored child the element names
	 * by key (selectWithKey), else into a new child object. A list with Reset="Y" replaces the
	 * stored children: a stored child the list does not name goes to the deleted list too.
	 */
	protected void generateRelationShipReadXMLMethods() {
		for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
			RelationShip rs = (RelationShip) i.next();
			Entity child = entityRepository.getEntity(rs.getEntityName());
			if (rs.isVirtual() || child == null || !isParent(entity, rs) || !"Bidirectional".equals(rs.getType())
					|| !"OneToMany".equals(rs.getCardinality()))
				continue;
			String c = child.getClassName();
			out.println("protected void read" + rs.getChildName() + "ListXML(YFCElement element, " + entity.getClassName() + "Base retVal) {");
			out.tab();
			out.println("YFCElement eList = element.getChildElement(\"" + rs.getChildListXMLName() + "\");");
			out.println("if ( eList == null ) return;");
			out.println("List managed = new ArrayList();");
			out.println("List deleted = new ArrayList();");
			out.println("Set named = new HashSet();");
			out.println("for ( Iterator i = eList.getChildren(\"" + rs.getChildXMLName() + "\"); i.hasNext(); ) {");
			out.tab();
			out.println("YFCElement e = (YFCElement)i.next();");
			// The stored child is looked up by the key in the element; when there is none, the
			// DBHome makes a new instance in the same context.
			out.println(c + " o = " + c + "DBHome.getInstance().selectWithKey(getDBContext(), e);");
			out.println("if ( o == null ) o = (" + c + ")" + c + "DBHome.getInstance().newEntityInstance(getDBContext());");
			out.println("o.readXML(e);");
			out.println("o.set" + rs.getName() + "((" + entity.getClassName() + ")retVal);");
			// The Action test ignores case. Deleted children still add their key to named, so the
			// stored-list loop below does not handle them again.
			out.println("if ( \"Delete\".equalsIgnoreCase(e.getAttribute(\"Action\")) ) deleted.add(o); else managed.add(o);");
			out.println("named.add(o.getPrimaryKey());");
			out.untab();
			out.println("}");
			// Stored children not named by the element are kept, unless Reset is set, in which
			// case they go to the deleted list.
			out.println("boolean reset = eList.getBooleanAttribute(\"Reset\");");
			out.println("for ( Iterator i = retVal.get" + rs.getChildName() + "List().iterator(); i.hasNext(); ) {");
			out.println("\t" + c + " o = (" + c + ")i.next();");
			out.println("\tif ( named.contains(o.getPrimaryKey()) ) continue;");
			out.println("\tif ( reset ) deleted.add(o); else managed.add(o);");
			out.println("}");
			// Named children come first in the new list, followed by the stored ones kept.
			out.println("retVal.set" + rs.getChildName() + "List(managed);");
			out.println("retVal.setDeleted" + rs.getChildName() + "List(deleted);");
			out.untab();
			out.println("}");
		}
	}

	private void generateGetSetAttrForXMLName() {
		out.println("public Object getAttrForXMLName(String attrName) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Attributes are matched by XML name one after another; an unknown name returns null.
			out.println("if ( \"" + a.getXMLName() + "\".equals(attrName) ) return get" + a.getName() + "();");
		}
		out.println("return null;");
		out.untab();
		out.println("}");
		out.println("public void setAttrForXMLName(String attrName, Object o) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			String type = EntityUtils.getJavaType(entity, a);
			// Primitive long and double are unboxed through Number, so any numeric object is
			// accepted; other types are cast directly.
			String value = "long".equals(type) ? "((Number)o).longValue()"
					: "double".equals(type) ? "((Number)o).doubleValue()" : "(" + type + ")o";
			out.println("if ( \"" + a.getXMLName() + "\".equals(attrName) ) { set" + a.getName() + "(" + value + "); return; }");
		}
		out.untab();
		out.println("}");
	}

	private void generateCopyFrom() {
		out.println("public void copyFrom(" + entity.getClassName() + "Base other) {");
		out.tab();
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			// Field values are assigned, so object values are shared with other; the BitSets are
			// cloned so the two records keep separate flags.
			out.println(a.getVariableName() + " = other." + a.getVariableName() + ";");
		}
		out.println("flags = (BitSet)other.flags.clone();");
		out.println("loadedFlags = (BitSet)other.loadedFlags.clone();");
		out.untab();
		out.println("}");
	}

	/**
	 * getBaseCopy(): a plain &lt;Class&gt;Base holding this record's values, marked as base copy;
	 * getNewCopy(): a clone of this object for another context, without loaded relationships.
	 */
	protected void generateGetBaseCopy() {
		String cls = entity.getClassName();
		out.println("public " + cls + "Base getBaseCopy() {");
		out.tab();
		// The copy is a plain Base, not the customdb implementation, and keeps the new-record
		// state and context of this record.
		out.println(cls + "Base copy = new " + cls + "Base();");
		out.println("copy.copyFrom(this);");
		out.println("copy.setNewRecord(isNewRecord());");
		out.println("copy.setDBContext(getDBContext());");
		out.println("copy.setBaseCopy(true);");
		out.println("return copy;");
		out.untab();
		out.println("}");
		out.println("public " + cls + " getNewCopy() {");
		out.tab();
		out.println("try {");
		out.tab();
		// clone() is shallow, so copyFrom gives the copy its own flag sets, and the loops below
		// clear the relationship fields so the copy reloads them rather than sharing this
		// record's.
		out.println(cls + " copy = (" + cls + ")clone();");
		out.println("copy.copyFrom(this);");
		for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
			RelationShip rs = (RelationShip) i.next();
			if (rs.isVirtual())
				continue;
			// A OneToMany child list is cleared together with its Loaded flag; a OneToOne child
			// field is set to null.
			if (isParent(entity, rs) && "Bidirectional".equals(rs.getType()) && entityRepository.getEntity(rs.getEntityName()) != null)
				out.println("OneToMany".equals(rs.getCardinality()) ? "copy." + rs.getChildName() + "List = null; copy."
						+ rs.getChildName() + "ListLoaded = false;" : "copy." + GenUtils.lcaseFirst(rs.getChildName()) + " = null;");
			if (isChild(entity, rs) && entityRepository.getEntity(rs.getForeignEntity()) != null)
				out.println("copy." + GenUtils.lcaseFirst(rs.getName()) + " = null;");
		}
		out.println("return copy;");
		out.untab();
		out.println("} catch (CloneNotSupportedException ex) {");
		out.println("\tthrow new YFCException(ex);");
		out.println("}");
		out.untab();
		out.println("}");
	}

	private void generateDbOperations() {
		String home = entity.getClassName() + "DBHome.getInstance()";
		// Each operation hands this record and its context to the DBHome; update() for Order
		// becomes OrderDBHome.getInstance().update(getDBContext(), this).
		for (String op : new String[] { "insert", "insertNoKeyGen", "update", "updateNoCheck", "delete", "deleteNoCheck" }) {
			out.println("public void " + op + "() {");
			out.println("\t" + home + "." + op + "(getDBContext(), this);");
			out.println("}");
		}
		out.println("public void updateRecursive() { " + home + ".updateRecursive(getDBContext(), this); }");
		out.println("public void deleteRecursive() { " + home + ".deleteRecursive(getDBContext(), this); }");
		out.println("public void validateDelete() {");
		out.tab();
		for (Iterator i = entity.relationShipIterator(); i.hasNext();) {
			RelationShip rs = (RelationShip) i.next();
			// Only non-cascading Bidirectional OneToMany child lists that resolve are checked; the
			// list getter loads them, and a non-empty list throws YFC0009 naming both tables.
			if (!rs.isVirtual() && !rs.isDeleteCascade() && isParent(entity, rs) && "Bidirectional".equals(rs.getType())
					&& "OneToMany".equals(rs.getCardinality()) && entityRepository.getEntity(rs.getEntityName()) != null) {
				out.println("if ( !get" + rs.getChildName() + "List().isEmpty() ) {");
				out.println("\tYFCException ex = new YFCException(\"YFC0009\");");
				out.println("\tex.setAttribute(\"TableName\", getTableName());");
				out.println("\tex.setAttribute(\"ChildTable\", \"" + entityRepository.getEntity(rs.getEntityName()).getTableName() + "\");");
				out.println("\tthrow ex;");
				out.println("}");
			}
		}
		out.untab();
		out.println("}");
	}
}
