package com.pelmevel.tools.entityguru.generator;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityDBHomeGenerator extends EntityGenerator
{
	/** Logger */
	private static YFCLogCategory cat = YFCLogCategory.instance(EntityDBHomeGenerator.class);
	protected boolean genForUpgradeUtilityClass = false;
	
	/** String constant for "ModifyUserId" **/
	final static String MODIFY_USER_ID = "ModifyUserId";

	/** String constant for "ModifyProgId" **/
	final static String MODIFY_PROG_ID = "ModifyProgId";

	/** String constant for "CreateUserId" **/
	final static String CREATE_USER_ID = "CreateUserId";

	/** String constant for "CreateProgId" **/
	final static String CREATE_PROG_ID = "CreateProgId";

	/** String constant for "CreateTS" **/
	final static String CREATE_TS = "CreateTS";

	/** String constant for "ModifyTS" **/
	final static String MODIFY_TS = "ModifyTS";

	/** String constant for "LockId" **/
	final static String LOCK_ID = "LockId";

	/**
	 * This differs from LOCK_ID only in the case of "id", so the two never match each other with
	 * equals.
	 */
	final static String REAL_LOCK_ID = "Lockid";

	/** Minimum number of columns in an Entity to trigger optimized class generation */
	private static int iMinColumnsToTriggerOptimizedClassGeneration = 2;

	/** Entity Repository for the entity being generated */
	EntityRepository entityRepository = null;
	Entity           entity           = null;

	static {
		// Read the minimum number of columns from a system property; fall back to 2 if it is not a number
		String sMinColumnsToTriggerOptimizedClassGeneration = System.getProperty("min.columns.to.trigger.optimized.class.generation");
		// The property is read once, at class load. Any value that parses is kept as is, including
		// zero or negatives; only an unparsable value falls back to 2.
		if(!YFCCommon.isVoid(sMinColumnsToTriggerOptimizedClassGeneration)) {
			try {
				iMinColumnsToTriggerOptimizedClassGeneration = Integer.parseInt(sMinColumnsToTriggerOptimizedClassGeneration);
			} catch (Exception e) {
				iMinColumnsToTriggerOptimizedClassGeneration = 2;
			}
		}
	}
	
	public EntityDBHomeGenerator(EntityRepository gen, Entity anEntity, boolean upgradeClass)
	{
		super(gen);
		this.genForUpgradeUtilityClass = upgradeClass;
		this.entityRepository          = gen;
		this.entity                    = anEntity;
	}

	/**
	 * Return the list of imports required for this class.
	 */
	@Override
	protected String[] getNeededImports()
	{
		List<String> importList = new ArrayList<String>();
		importList.add("java.math.BigDecimal");
		importList.add("com.pelmevel.tools.entityguru.generator.Entity");
		importList.add("com.pelmevel.shared.plt.PLTErrorCodes");
		importList.add("com.pelmevel.tools.entityguru.generator.Column");
		importList.add("com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry");

		if ( entity.getColonyMap() != null ) {
			importList.add("com.obbenor.woodstock.util.frame.colony.Colony");
			importList.add("com.obbenor.woodstock.util.frame.colony.ColonyConfig");
		}
		
		return importList.toArray(new String[importList.size()]);
	}

	protected final String getHomeSuperclass() {
		String superClass = entityRepository.getHomeSuperClass();
		// A null or YFCEntityDBHome superclass becomes the generic form. For example, class name
		// "Order" gives "YFCEntityDBHome<OrderBase, Order>". Any other configured superclass is
		// used verbatim, with no type arguments added.
		superClass = ((superClass == null || superClass.endsWith("YFCEntityDBHome"))
				? "YFCEntityDBHome<"+entity.getClassName()+"Base, "+entity.getClassName()+">"
				: superClass);

		return superClass;
	}

	/**
	 * Generate the class for this EntityDBHome.
	 */
	public void generate() throws Exception
	{
		try
		{
			// Super class of the generated DBHome
			String superClass  = getHomeSuperclass();
			String dbHomeClassName  = entity.getClassName()+ "DBHome";
			if (cat.isVerboseEnabled()) {
				cat.debug("Generating " + dbHomeClassName);
			}
			startJavaClass(dbHomeClassName, superClass, null);
			out.tab();

			generateAttributeMap();
			// This field is emitted before the static block on purpose. Java runs static
			// initializers in textual order, so the block's getInstance() call must see a
			// constructed _instance rather than null.
			out.println("protected static "+dbHomeClassName+" _instance = new "+dbHomeClassName+"();");
            out.println("public static void setInstance("+dbHomeClassName+" val) { _instance = val;}");
            out.println("public  static "+dbHomeClassName+" getInstance() { return _instance;}");

			/****** STATIC INITIALIZER ******/
			out.println("private static final Set<String> dbHouseKeepingColumns = new HashSet<String>();");
			out.println("static {");
			out.tab();
			// A subclass entity is registered under its entity name rather than its table name,
			// because a subclass can share its table with another entity.
			if(!entity.isSubclass())
			{
				out.println("setBaseDBHomeInstance(\""+entity.getTableName()+"\", getInstance());");
			}
			else
			{
				out.println("setSubclassBaseDBHomeInstance(\""+entity.getName()+"\", getInstance());");
			}
			out.untab();
			out.println();
			// This output still lies inside the generated static block. The closing brace comes
			// after it; the untab above only changes indentation.
			generateDBHouseKeepingColumns();			
			out.println();
			out.println("}");

			// protected constructor for the singleton object
			out.println("protected "+dbHomeClassName+"() {"); out.tab();
			// The serialized attribute map is loaded relative to the generated class. It must be
			// packaged next to it under the name <ClassName>AttributeMap.ser.
			out.println("loadAttributes("+dbHomeClassName+".class.getResourceAsStream(\"" + entity.getClassName() + "AttributeMap.ser\"));"); out.untab();
			out.println("}");

			out.println(2);
			out.println("public String getTableCode() { return \"" + entity.getTableCode() + "\"; }");
			out.println("public String getTableName() { return \"" + entity.getTableName() + "\"; }");
			String keyType = entity.getKeyType();
			// The match is case-sensitive. Null or any other value, such as "random", produces
			// defaultkeytype.
			if ("Random".equals(keyType)) {
				out.println("protected Entity.KeyType getKeyType() { return Entity.KeyType.random; }");
			}
			else if ("NodeBased".equals(keyType)) {
				out.println("protected Entity.KeyType getKeyType() { return Entity.KeyType.nodebased; }");
			}
			else {
				out.println("protected Entity.KeyType getKeyType() { return Entity.KeyType.defaultkeytype; }");
			}

			out.println("protected int getRandomKeyInsertionPoint() { return "+entity.getRandomKeyInsertionPoint()+"; }");
			out.println("protected int getNodebasedKeyInsertionPoint() { return "+entity.getNodebasedKeyInsertionPoint()+"; }");

			out.println("private final static String[] supportedTableTypes = new String[] {");
			out.tab();
			// The trailing comma is legal in a Java array initializer. No table types gives an
			// empty array, not null.
			for ( String tableType : entity.getSupportedTableTypes() ) {
				out.println("\"" + tableType + "\",");
			}
			out.untab();
			out.println("};");
			out.println("public String[] getSupportedTableTypes() {");
			out.tab();
			out.println("return supportedTableTypes;");
			out.untab();
			out.println("}");

			out.println("public String[] getPrimaryKeyAttrNames() {");
			out.tab();

			out.println("return new String[] {");
			out.tab();
			for (Attribute pkAttr : entity.getPrimaryKeyAttributes()) {
				out.println("\"" + pkAttr.getXMLName() + "\","); 
			}
			out.untab();
			out.println("};");
			out.untab();
			out.println("}");

			if (entity.getTextIndexSize() > 0) {
				out.println("public boolean isEntityConfiguredForTS() {return  true; }");
			} else {
				out.println("public boolean isEntityConfiguredForTS() {return  false; }");
			}
			if (entity.isSubclass()) {
				out.println(2);		
				// This is emitted only for subclasses that share a table. Every other entity keeps
				// the superclass's isSharingTable.
				if(entity.isSharingTable()) out.println("public boolean isSharingTable() { return true; }");
			}
			out.println("public String getEntityName() { return \"" + entity.getName() + "\"; }");
			out.println("public YFCEntity newEntityInstance(YFCDBContext ctx)  {"); out.tab();
			out.println("return " + entity.getClassName() + ".newInstance(ctx);"); out.untab();
			out.println("}");

			/****** Generate constants ****/
			generateConstants();

			/****** Generate ORDER BY Clause  ****/
			generateOrderByClause();

			out.println(2);

			out.println();

			generateIsHistory();
			generateSelectWithWhere();
			generateListWithWhere();
			generateListWithWhereForPS();
			generateGetObjectListFromRS();
			generateColumnClass();
			generateColumnMap();
			generateGetColumns();
			generateGetWC("getWhereClause", "AND", true);
			generateGetWC("getIntersectingClause", "OR", false);
			generateGetExtendedWC("getExtendedWhereClause", "AND", true);
			generateGetExtendedWC("getExtendedIntersectingClause", "OR", false);
			
			generateGetWCForPS("getWhereClausePS", "AND", true);
			generateGetWCForPS("getIntersectingClausePS", "OR", false);
			generateGetExtendedWCForPS("getExtendedWhereClausePS", "AND", true);
			generateGetExtendedWCForPS("getExtendedIntersectingClausePS", "OR", false);
			if(this.entity.isOrgNodeConfigured())
			{
				generateGetColumnNames();
				generateBothCallingOrgAndOrgColumn();
			}
			generateGetEnterpriseColName();
			generateGetWCNodeExtn();
			// Views get no insert, update, delete or purge methods, only the read side.
			if(!entity.isView()){
				generatePKSelect();
				generateSelectWithKey();
				
				// Should insert fail if there is no KeyGen attribute?
				generateInsert();
				
				generateProcessKeyForInsert();
				// Only one insertNoKeyGen variant is emitted per entity. The prepared-statement
				// helpers exist only on this branch.
				if (entity.usePreparedStmtForInsert()) {
					generateSetDefaults();
					generateInsertNoKeyGenPS();
                    generateGetSQLLogForInsertNoKeyGen();
					generateInsertPreparedStatementString();
					generateGetPreparedStatementForInsert();
					generateSetDBHouseKeepingFieldsForInsert();
					generatePreInsert();
					generateProcessPreInsertColonyId();
					generatePreBatchInsert();
					generateSetValuesOnInsertPreparedStatement();
					generateSetValuesOnDeletePreparedStatement();
				} else {
					generateInsertNoKeyGen();
				}
				generateSetDBDates();
				generateSetStringDefaults();
				generateSetNumberDefaults();
				generateUpdateRecursive(false);
				generateUpdateRecursive(true);
				generateBasicUpdate();
				generateActualUpdate();
				generateDelete();
				generateBasicDelete();
				generatePurge();
				generateDeleteRecursive(false);
				generateDeleteRecursive(true);
				generateResetCache();
				generateGetPreparedStatementForUpdate();
				generateGetPreparedStatementForDelete();
				
				generateUpdateRecursiveForCustomEntity(false);
				generateUpdateRecursiveForCustomEntity(true);
			}

			generateIsDataSecurityEnabled();
			generateIsSearchIndexEntity();
			
			// Every element must be a CustomMethod. Anything else fails the cast and is reported
			// through the wrapper in the catch below.
			Iterator i = entity.getCustomMethods().iterator();
			while (i.hasNext())
			{
				generateCustomMethod( (CustomMethod) i.next());
			}

			generateBatchUpdates();
			generateMethodsForQueryGroup();

			out.untab();
			out.println("}");

			out.close();
		}
		catch (Exception e)
		{
			// An existing YFCException is rethrown as the same object with the table name
			// attached. Any other exception is wrapped first.
			YFCException yex = e instanceof YFCException ? (YFCException) e : new YFCException(e);
			yex.setAttribute("ErrorGeneratingDBHomeFor", entity.getTableName());
			throw yex;
		}
	}

	/** Generate the isDataSecurityEnabled method */
	private void generateIsDataSecurityEnabled()
	{
		// The override is emitted only when at least one data-security column or relationship
		// exists. Otherwise the inherited behaviour stays.
		int numExtns = entity.getDataSecurityColumns().size() + entity.getDataSecurityRelationships().size();
		if (numExtns > 0)
		{
			out.println("public boolean isDataSecurityEnabled() {");
			out.tab();
			out.println("return true;");
			out.untab();
			out.println("}");			
		}
	}
	
	private void generateIsSearchIndexEntity(){
		boolean isSearchIndexEntity = entity.isSearchIndexEntity();
		if(isSearchIndexEntity){
		out.println("public boolean isUsedForIndexing() {");
		out.tab();
		out.println("return true;");
		out.untab();
		out.println("}");
		out.println("public YFCDocument getIndexTemplate(){");
		out.tab();
		out.println("return getIndexTemplate(\""+entity.getXMLName()+"\");");
		out.untab();
		out.println("}");
		}
		
	}

	private void generateBasicDelete() {
		out.println(1);
		out.println("final void basicDelete(YFCDBContext ctx," + entity.getClassName() + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_DELETE, aDBObject);");
		out.untab();
		out.println("}");
		out.println("delete(ctx, aDBObject, true);");
		out.untab();
		out.println("}");
	}

	private void generateBasicUpdate() {
		out.println(1);
		out.println("final void basicUpdate(YFCDBContext ctx," + entity.getClassName() + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("update(ctx, aDBObject, null);");
		out.untab();
		out.println("}");
	}

	private void generateOrderByClause()
	{
		if (entity.getOrderByClause() != null) {
			out.println("public static final String DEFAULT_ORDER_BY = \" ORDER BY " + entity.getOrderByClause() + "\" ;");
		} else {
			out.println("public static final String DEFAULT_ORDER_BY = null;");
		}
	}
	void generateInsertNoKeyGenPS(){
		try
		{
			out.println("public void insertNoKeyGen(YFCDBContext ctx," + entity.getClassName() + "Base aDBObject) throws YFCDBException {");
			out.tab();

			// In the generated code, an insert while history is suppressed fails before preInsert
			// or any extension runs.
			out.println("if ( suppressHistory(ctx, \"insert\") ) {");
			out.tab();
			out.println("throw new YFCException(PLTErrorCodes.YCP_INSERT_WHILE_HISTORY_SUPPRESSED);");
			out.untab(); out.println("}");

			out.println("preInsert(ctx, aDBObject);");
			// colonyId is declared only when a colony map exists. The post-insert block that reads
			// it must use the same condition, or the generated code will not compile.
			if (entity.getColonyMap() != null) {
				out.println();
				out.println("String colonyId = processPreInsertColonyId(ctx, aDBObject);");
			}
			out.println("if(!DISABLE_EXTENSIONS) {");
			out.tab();
			out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_BEFORE_DB_INSERT, aDBObject);");
			out.untab();
			out.println("}");
			
			trackUniqueKeyForInsert();
						
			out.println("String insertStmt = getInsertPreparedStatementString();");
			out.println("startTimer(\"" + entity.getClassName() + "DBHome.insert\");");
			// The log text is built before execution. If it is still null when an SQLException
			// arrives, it is rebuilt with the flag set to true.
			out.println("String sqlLog = sqlLogForInsertNoKeyGen(aDBObject, false);");
			out.println();
			out.println("PreparedStatement pstmt = null;");
			out.println("try {"); out.tab();
			// The resolved pool is updated from the context right after the statement is prepared.
			// The primary-key check therefore validates against the pool actually used.
			out.println("pstmt = prepareCall(ctx, aDBObject.getResolvedPool(), insertStmt);");
			out.println("aDBObject.setResolvedPool(ctx.getLastColonyPool());");
			out.println("validatePrimaryKey(aDBObject.getPrimaryKey(), aDBObject.getResolvedPool());");
			out.println();
			out.println("setValuesOnInsertPreparedStatement(pstmt, aDBObject);");
			out.println();
			// Exactly one row must be inserted. Zero or several rows raise
			// YFC_DB_INSERT_OPERATION_FAILED with the statement text attached.
			out.println("if ( pstmt.executeUpdate()!= 1 ) {"); out.tab();
			out.println("YFCException yex = new YFCException(YFCDBException.YFC_DB_INSERT_OPERATION_FAILED);");
			out.println("yex.setAttribute(\"ErrorRelatedMoreInfo\",\"The Statement that was being executed is [\"+insertStmt+\"]\");");
			out.println("throw yex;");
			out.untab(); out.println("}");
			out.println("resetFlagsPostInsert(aDBObject);");
			out.println("postInsert(ctx,aDBObject);");
			out.untab();	out.println("} catch (SQLException ex) { ");
			out.tab();		out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
			out.println(" if ( sqlLog == null ) { ");
			out.tab();		out.println("sqlLog = sqlLogForInsertNoKeyGen(aDBObject, true);");
			out.untab();	out.println("} ");

			out.println(" dbex.setSqlStatement(sqlLog);");
			out.println("throw dbex;");
			out.untab();	out.println("} finally {") ;
			// The timer is ended and the statement closed on both success and failure.
			out.tab() ;		out.println("endTimer(\"" + entity.getClassName() + "DBHome.insert\",insertStmt);");
			out.println("closeStatement(pstmt); ");
			out.untab();	out.println("}") ;

			if (entity.getColonyMap() != null) {
				ColonyMap map = entity.getColonyMap();
				String varName = map.getAttribute().getVariableName();
				out.println();
				// The colony map row is written only after the insert succeeded and only for a
				// non-void colonyId.
				out.println("if(!YFCCommon.isVoid(colonyId)) {");
				out.tab();
				out.println("PLTColonySync.getInstance().insertColonyMap(ctx, \"" + map.getMapType() + "\", aDBObject." + varName + ", colonyId);");
				out.println("aDBObject.resetNewColonyAssignment();");
				out.untab(); out.println("}");
			}
			out.println("if(!DISABLE_EXTENSIONS) {");
			out.tab();
			out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_AFTER_DB_INSERT, aDBObject);");
			out.untab();
			out.println("}");

			out.untab(); out.println("}");
		}
		catch(Exception e)
		{
			// Unlike generate(), this always wraps, even when e is already a YFCException.
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingInsert", entity.getTableName());
			throw yex;
		}
	}
	private void generateTracking(String methodName) {
		if (entity.isTrackUniqueKeys()) {
			for (Object o : entity.getIndices()) {
				Index index = (Index) o;
				// Each unique index with at least one attribute yields one call. Index attributes
				// a and b produce the arguments "aDBObject.a, aDBObject.b".
				if (index.isUnique() && index.getAttributes().length > 0) {
					StringBuilder buff = new StringBuilder();
					for (Attribute attr : index.getAttributes()) {
						if (buff.length() > 0) {
							buff.append(", ");
						}
						buff.append("aDBObject.").append(attr.getVariableName());
					}
					String attrList = buff.toString();
					out.println("PLTUniqueIdSync.getInstance()." + methodName + "(ctx, getTableName(), " + attrList + ");");
				}
			}
		}
	}

	/** Returns the generated expression for the value of the given column */
	private String getColumnValue(Attribute col)
	{
		String varName = col.getVariableName();

		// CLOB-typed Strings skip fixDBStringForPS and fall through to the placeholder branch
		// below. This check must therefore stay ahead of the CLOB test.
		if ( col.getJavaType().equals("String") && !col.getType().equals("CLOB") ) {
			return "fixDBStringForPS(aDBObject."+varName+")";
		} else if ( col.getJavaType().equals("YDate") ) {
			return "((YFCCommon.isVoid(aDBObject."+varName+")) ? YDate.getNullDate().getString() : aDBObject." + varName + ".getString())";
		} else if ( col.getJavaType().equals("YTimestamp") ) {
			return "((YFCCommon.isVoid(aDBObject."+varName+")) ? YTimestamp.getNullTimestamp().getString() : aDBObject." + varName + ".getString())";
		} else if ( col.getJavaType().equals("YTime") ) {
			// A non-nullable YTime is dereferenced with no null check in the generated expression.
			if((col.isNullable()==false))
				return "aDBObject." + varName + ".getYTimestamp().getString()";
			else
				return "(aDBObject." + varName + " == null ? \"NULL\" : aDBObject." + varName + ".getYTimestamp().getString())";
		}
		else if ( col.getJavaType().equals("boolean") ) {
			return "aDBObject." + varName;
		}
		// Placeholder values for LOB columns
		else if ( "CLOB".equals(col.getType()) ) {
			return "\"A-Clob-Value\"";
		} else if ( "BLOB".equals(col.getType()) ) {
			return "\"A-Blob-Value\"";
		}
		else if (col.getJavaType().equals("long")) {
			return "aDBObject." + varName;
		} else if (col.getJavaType().equals("double")) {
			return "aDBObject." + varName;
		} else if (col.getJavaType().equals("Long")) {
			// A null Long or Double renders as the string "NULL", not a number.
			return "(aDBObject." + varName + " == null ? \"NULL\" : aDBObject." + varName + ".longValue())";
		} else if (col.getJavaType().equals("Double")) {
			return "(aDBObject." + varName + " == null ? \"NULL\" : aDBObject." + varName + ".doubleValue())";
		} else {
			return "aDBObject." + varName;
		}
	}

	void generateInsert()
	{
		out.println("public void insert(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {");
		out.tab();
		// The cast throws ClassCastException for any entity that is not this entity's Base type.
		out.println("this.insert(ctx, ("+entity.getClassName()+"Base)aDBObject);");
		out.untab();
		out.println("}");
		out.println();
		out.println("public void insert(YFCDBContext ctx," + entity.getClassName() + "Base aDBObject) throws YFCDBException {");
		out.tab();

		// The emitted order is: beforeInsert, key assignment, context, hang-offs, the row insert,
		// then afterInsert. The key must be set before hang-offs or the insert use it.
		out.println("aDBObject.beforeInsert();");
		out.println("processKeyForInsert(ctx, aDBObject);");
		// An existing context on the object is kept. ctx is used only when none is set.
		out.println("if (aDBObject.getDBContext() == null ) {");
		out.tab();
		out.println("aDBObject.setDBContext(ctx);");
		out.untab();
		out.println("}");
		// Hang-off entities do not recurse into hang-offs. Base copies skip the recursion at run
		// time.
		if(!entity.isHangOff())
		{
			out.println("if (!aDBObject.isBaseCopy()){");
			out.tab();
			out.println("updateHangoffRecursive(ctx, aDBObject);");
			out.untab();
			out.println("}");
		}
		out.println("aDBObject.insertNoKeyGen();");
		out.println("aDBObject.afterInsert();");

		out.untab();
		out.println("}");
		out.println(2);
	}

} // end EntityDBHomeGenerator
