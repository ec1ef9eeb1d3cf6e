package com.pelmevel.tools.entityguru.generator;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * This must be set before any generate method runs, because every generator dereferences it.
	 */
	Entity entity = null;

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
		importList.add("java.text.MessageFormat");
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

		

		
	void generateInsertNoKeyGen() {
		try {
			
			Attribute modifyUserId = entity.getAttribute("ModifyUserId");
			Attribute modifyProgId = entity.getAttribute("ModifyProgId");
			Attribute createUserId = entity.getAttribute("CreateUserId");
			Attribute createProgId = entity.getAttribute("CreateProgId");
			entity.getAttribute("ModifyTS");
			entity.getAttribute("CreateTS");
			Attribute lockId = entity.getAttribute("LockId");
			
			boolean hasClob = false;
			boolean hasBlob = false;		
			
			out.println("public void insertNoKeyGen(YFCDBContext ctx," + entity.getClassName() + "Base aDBObject) throws YFCDBException {");
			out.tab();
			
			if (modifyUserId != null) {
				out.println("if ( ! aDBObject.flags.get(" + modifyUserId.getFlagId()+") || YFCCommon.isVoid(aDBObject." + modifyUserId.getVariableName() + "))");
				out.tab();
				out.println("aDBObject.set" + modifyUserId.getName() + "(ctx.getUserID());");		
				out.untab();
			}
			
			if (createUserId != null) {
				out.println("if ( ! aDBObject.flags.get(" + createUserId.getFlagId()+") || YFCCommon.isVoid(aDBObject." + createUserId.getVariableName() + "))");
				out.tab();
				out.println("aDBObject.set" + createUserId.getName() + "(ctx.getUserID());");		
				out.untab();
			}
			
			if (modifyProgId != null) {
				out.println("if ( ! aDBObject.flags.get(" + modifyProgId.getFlagId()+") || YFCCommon.isVoid(aDBObject." + modifyProgId.getVariableName() + "))");
				out.tab();
				out.println("aDBObject.set" + modifyProgId.getName() + "(ctx.getProgID());");		
				out.untab();
			}
			
			if (createProgId != null) {
				out.println("if ( ! aDBObject.flags.get(" + createProgId.getFlagId()+") || YFCCommon.isVoid(aDBObject." + createProgId.getVariableName() + "))");
				out.tab();
				out.println("aDBObject.set" + createProgId.getName() + "(ctx.getProgID());");		
				out.untab();
			}
			
			if (lockId != null) {
				out.println("aDBObject.set" + lockId.getName() + "(0);");
			}
			
			out.println("setDBDates(ctx,aDBObject);");
			out.println("setStringDefaults(aDBObject);");
			out.println("setNumberDefaults(aDBObject);");
			out.println("if(!DISABLE_EXTENSIONS) {");
			out.tab();			
			out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_BEFORE_DB_INSERT, aDBObject);");
			out.untab();
			out.println("}");
			
			out.println("StringBuffer colNames = new StringBuffer();");
			out.println("StringBuffer values = new StringBuffer();");		
			out.println("List clobList = null;");
			out.println("List blobList = null;");
			
			Iterator i = entity.attributeIterator();
			while (i.hasNext()) {
				Attribute col = (Attribute)i.next();
				if(col.isVirtual()) continue;
                
				boolean check = true;
				String varName = col.getVariableName();
				if ( col.getJavaType().equals("String") && !col.getType().equals("CLOB")) {
					if ( !emptyStringDefault(col.getJavaDefaultValue()))
						check = false;					
					
					if ( check ) 
					{
						out.println("if ( !isVoid(aDBObject." + varName + ") ) {");
						out.tab();
					}
					out.println("colNames.append(\"" + col.getColumnName() + "\");");				       
					out.println("values.append('\\'');values.append(fixDBString(aDBObject." + varName + "));values.append('\\'');");
					out.println("colNames.append(',');values.append(',');");
					if ( check ) {
						out.untab();
						out.println("}");
					}
					else
					{
						out.println("");
					}
					continue;
				}
				if ( col.getJavaType().equals("YDate") || col.getJavaType().equals("YTimestamp")|| col.getJavaType().equals("YTime") ) {					
					out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") && !YFCCommon.isVoid(aDBObject."+varName + ")) {");
					out.tab();
					out.println("colNames.append(\"" + col.getColumnName() + "\");");				    
					out.println("values.append(formatTimestamp(aDBObject." + varName + "));");
					out.println("colNames.append(',');values.append(',');");
					out.untab();
					out.println("}");
					continue;
				}
				
				
				if ( col.getJavaType().equals("boolean") ) {					
					out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
					out.tab();
					out.println("colNames.append(\"" + col.getColumnName() + "\");");
					out.println("values.append('\\'');values.append(aDBObject." + varName + "?'1':'0');values.append('\\'');");
					out.println("colNames.append(',');values.append(',');");							
					out.untab();
					out.println("}");
				} 
				else if ( "CLOB".equals(col.getType()) ) 
				{
					hasClob = true;
					out.println("if ( !isVoid(aDBObject."+ varName+ ") ) {");
					out.tab();
					out.println("colNames.append(\"" + col.getColumnName() + "\");");
					out.println("values.append('?');");			
					out.println("if ( clobList == null ) clobList = new ArrayList();");
					out.println("clobList.add(aDBObject." + varName + ");");
					out.println("colNames.append(',');values.append(',');");
	                out.untab();
					out.println("}");
				}
				else if ( "BLOB".equals(col.getType()) ) 
				{
					hasBlob = true;
					out.println("if ( !isVoid(aDBObject."+ varName+ ") ) {");
					out.tab();
					out.println("colNames.append(\"" + col.getColumnName() + "\");");				    
					out.println("values.append('?');");			
					out.println("if ( blobList == null ) blobList = new ArrayList();");
					out.println("blobList.add(aDBObject." + varName + ");");
					out.println("colNames.append(',');values.append(',');");
	                out.untab();
					out.println("}");
				}
				else
				{
					if ( "DOUBLE".equalsIgnoreCase(col.getJavaType()) )
					{
						if ( ! col.isNullable() ) {
							out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
						} else {
							out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") && aDBObject." +  varName + " != null ) {");
						}
						out.tab();
						out.println("colNames.append(\"" + col.getColumnName() + "\");");				    
						if ( "Double".equals(col.getJavaType()) )
						{
							out.println("values.append(YFCDoubleUtils.roundOff(aDBObject." + varName + ".doubleValue()," + col.getDecimalDigits() + "));");
						}
						else
						{
							out.println("values.append(YFCDoubleUtils.roundOff(aDBObject." + varName + "," + col.getDecimalDigits() + "));");
						}
						out.println("colNames.append(',');values.append(',');");
		                   
						out.untab();
						out.println("}");					
					}
					else
					{
						if ( ! col.isNullable() ) {
							out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
						} else {
							out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") && aDBObject." +  varName + " != null ) {");
						}
						out.tab();
						out.println("colNames.append(\"" + col.getColumnName() + "\");");				    
						out.println("values.append(aDBObject." + varName + ");");
						out.println("colNames.append(',');values.append(',');");
		                   
						out.untab();
						out.println("}");					
					}
				}
				
				
			}
			// Remove the trailing commas
			out.println("colNames.deleteCharAt(colNames.length()-1);");
			out.println("values.deleteCharAt(values.length()-1);");	
			
			out.println();
			
			out.println();
	
			out.println("String insertStmt = \"INSERT " + " \"+getSQLComment()+\" " + " INTO \" +getTableName()+\"(\"+colNames.toString()+\") values (\"+values.toString()+\")\";");
			out.println("startTimer(\"" + entity.getClassName() + "DBHome.insert\");");
			out.println("sqlLog(insertStmt);");
			if ( ! hasClob && ! hasBlob ) 
			{
				out.println("java.sql.Statement pstmt = null;");
				out.println("try {");
				out.tab();
				out.println("pstmt = createStatement(ctx);");
			    out.println("if ( pstmt.executeUpdate(insertStmt)!= 1 ) {");
			} 
			else 
			{
			    out.println("PreparedStatement pstmt = null;");	
				out.println("try {");
				out.tab();
				out.println("pstmt = prepareCall(ctx,aDBObject.getResolvedPool(),insertStmt);");	
				out.println("aDBObject.setResolvedPool(ctx.getLastColonyPool());");
				out.println("if ( clobList != null ) {");
				out.tab();
				out.println("for ( int i =0; i < clobList.size(); i++ ) {");
				out.tab();
				out.println("String str = (String)clobList.get(i);");				
				out.println("pstmt.setCharacterStream(i+1,new java.io.StringReader(str),str.length());"); 
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");
				
				out.println("if ( blobList != null ) {");
				out.tab();
				out.println("for ( int i =0; i < blobList.size(); i++ ) {");
				out.tab();
				out.println("byte[] buf = (byte[])blobList.get(i);");				
				out.println("pstmt.setBinaryStream(i+1,new java.io.ByteArrayInputStream(buf),buf.length);"); 
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");
				
				out.println("if ( pstmt.executeUpdate()!= 1 ) {");
			}
			
			out.tab();
			out.println("YFCException yex = new YFCException(YFCDBException.YFC_DB_INSERT_OPERATION_FAILED);");
			out.println("yex.setAttribute(\"ErrorRelatedMoreInfo\",\"The Statement that was being executed is [\"+insertStmt+\"]\");");
			out.println("throw yex;");
			out.untab();
			out.println("}");
			
			out.println("resetFlagsPostInsert(aDBObject);");
			
			// Call post Insert
			out.println("postInsert(ctx,aDBObject);");
									
			out.untab();
			out.println("} catch (SQLException ex) { ");
			out.tab();
			out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");			
			out.println(" dbex.setSqlStatement(insertStmt);");
			out.println("throw dbex;");
			out.untab();
			out.println("} finally {");
			out.tab();	
						
			out.println("endTimer(\"" + entity.getClassName() + "DBHome.insert\",insertStmt);"); 
			out.println("closeStatement(pstmt); ");
			out.untab();
			out.println("}");	
			
			
			
			
			if(entity.getColonyMap() != null) {
				ColonyMap map = entity.getColonyMap();
				String varName = map.getAttribute().getVariableName();
				
				out.println();
				out.println("String newColonyId = aDBObject.getNewColonyAssignment();");
				out.println("if(!YFCCommon.isVoid(newColonyId)) {");
				out.tab();
				out.println("PLTColonySync.getInstance().insertColonyMap(ctx, \"" + map.getMapType() + "\", aDBObject." + varName + ", newColonyId);");
				out.println("aDBObject.resetNewColonyAssignment();");
				out.untab();
				out.println("}");
				
			}
			
			out.println("if(!DISABLE_EXTENSIONS) {");
			out.tab();			
			out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_AFTER_DB_INSERT, aDBObject);");
			out.untab();
			out.println("}");
			
			out.untab();
			out.println("}");				
					
		} catch (Exception e) {
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingInsert", entity.getTableName());
			throw yex;
		}
	}	
	
	
	private boolean emptyStringDefault(String defaultVal)
	{
		if ( defaultVal == null ) return true;
		int firstQ = defaultVal.indexOf("\"");
		int finalQ = defaultVal.lastIndexOf("\"");
		if ( firstQ == -1 || finalQ == -1 ) return false;
		
		String def = defaultVal.substring(firstQ + 1, finalQ);
		if ( isVoid(def) ) return true;
		return false;
	}
	
	
	void generatePKSelect() 
	{
		try {
			out.println(2);
			
			String[] pks = entity.getPrimaryKey();		
			entity.getPrimaryKeyAttributes();
			if (pks == null || pks.length  == 0) {
				return;
			}
			String structName = entity.getClassName();
			
			StringBuffer declParams = new StringBuffer();
			StringBuffer callParams = new StringBuffer();
			String firstPkVariable = null;
			for (int i = 0; i < pks.length; i++) {
				
				Attribute a = entity.getAttribute(pks[i]);				
				declParams.append((i != 0 ?",":"") + a.getJavaType() + " " + a.getVariableName());
				callParams.append((i != 0 ?",":"") + a.getVariableName());				
				
				if(firstPkVariable == null && "String".equals(a.getJavaType())) {
					firstPkVariable = a.getVariableName();
				}
			}

			out.println("public " + structName + "  selectWithPK(YFCDBContext ctx," + declParams.toString() + ") throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",false,false,null);");
			out.untab();
			out.println("}");			
			out.println(2);
			
			out.println("public " + structName + "  selectWithPKForUpd(YFCDBContext ctx," + declParams.toString() + ") throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",true,false,null);");
			out.untab();
			out.println("}");	
			out.println(2);
			
			
			out.println("public " + structName + "  selectWithPKForUpdWait(YFCDBContext ctx," + declParams.toString() + ") throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",true,true,null);");
			out.untab();
			out.println("}");	
			out.println(2);
			
			
			
			out.println("public " + structName + "  selectWithPK(YFCDBContext ctx," + declParams.toString() + ",Set columns) throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",false,false,columns);");
			out.untab();
			out.println("}");			
			out.println(2);
			
			out.println("public " + structName + "  selectWithPKForUpd(YFCDBContext ctx," + declParams.toString() + ",Set columns) throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",true,false,columns);");
			out.untab();
			out.println("}");	
			out.println(2);			
			
			
			out.println("public " + structName + "  selectWithPKForUpdWait(YFCDBContext ctx," + declParams.toString() + ",Set columns) throws YFCDBException {");
			out.tab();
			out.println("return selectWithPK(ctx," + callParams.toString() + ",true,true,columns);");
			out.untab();
			out.println("}");	
			out.println(2);
			
			
			boolean isKeyColonyId = firstPkVariable != null
									&& EntityClassGenerator.keyDeterminesColony(entity);
									
			out.println("private " + structName + "  selectWithPK(YFCDBContext ctx," + declParams.toString() + ",boolean forUpd,boolean wait,Set columns) throws YFCDBException {");
			out.tab();
			if(isKeyColonyId) {
				out.println("String partitionId = ctx.getPoolResolver().pushPartition(\"selectWithPK\", true);");
				out.println("try {");
				out.tab();
				out.println("ctx.getPoolResolver().addFact(\"PrimaryKey\", " + firstPkVariable + ");");
			}
			
			out.println("StringBuffer sbuf = new StringBuffer();");			
			out.println("Object [] arr = new Object["+pks.length+"];");
			
			out.println("sbuf.append(\" WHERE (\");");
			for (int i = 0; i < pks.length; i++) {
				Attribute a = entity.getAttribute(pks[i]);
				if (entity.usePreparedStmtForSelect()) {
					out.println((i != 0?"sbuf.append(\" AND \").append(getTableCode()).append(\"." + a.getColumnName() + " = ?\") ;" :
                                    "sbuf.append(getTableCode()).append(\"." + a.getColumnName() + " = ?\");") );
					if("String".equals(a.getJavaType())) {
						out.println("arr["+i+"]  = new YFCAttrType(" + structName + "." + a.getName().toUpperCase() + ",fixKeyAttribute(" + a.getVariableName() + "), \"" + a.getJavaType() + "\");");
					} else {
						out.println("arr["+i+"] = new YFCAttrType(" + structName + "." + a.getName().toUpperCase() + "," + a.getVariableName() + ", \"" + a.getJavaType() + "\");");
					}
					out.println(1);
				} else {
					out.println((i != 0 ?"sbuf.append(\" AND \").append(getTableCode()).append(\"." + a.getColumnName() + " = \");" :
                                 "sbuf.append(getTableCode()).append(\"." + a.getColumnName() + " = \");"));
						if ( a.isQuoted() ) out.println("sbuf.append('\\'');");
						if ( a.isQuoted() && "String".equals(a.getJavaType()) ) {
							out.println("sbuf.append(fixDBString(" + a.getVariableName() + "));");
						} else {
							out.println("sbuf.append(" +a.getVariableName() + ");");
						}
						if ( a.isQuoted() ) out.println("sbuf.append('\\'');");
						if (i == pks.length - 1) out.println("sbuf.append(')');");
				}
		}
		if (entity.usePreparedStmtForSelect()) {
			out.println("sbuf.append(\")\");");						
		}
		
		out.println("String whereClause = sbuf.toString();");
		out.println(1);
		
		
		if (entity.usePreparedStmtForSelect()) {			
			out.println("return (" + structName + ")selectEntityWithWhereClausePS(ctx,whereClause, forUpd, wait,columns, arr);");
		} else {			
			out.println("return selectWithWhere(ctx,whereClause, forUpd, wait,columns);");
		}
			
		if(isKeyColonyId) {
			out.untab();
			out.println("} finally {");
			out.tab();
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
			out.untab();
			out.println("}");
		}
		
		out.untab();
		out.println("}");
		out.println(1);	
	
		} catch (Exception e) {
			YFCException yex = new YFCException(e);		
			yex.setAttribute("ErrorInSelectWithPK", entity.getTableName());
			throw yex;
		}
	}


	void generateSetDBDates() 
	{
		String structName = entity.getClassName();
		out.println("protected void setDBDates(YFCDBContext ctx," + structName + "Base obj)  {");
		out.tab();
		
		Iterator i = entity.attributeIterator();
		while (i.hasNext()) {
			Attribute col = (Attribute)i.next();			
			String type = col.getJavaType();
			String varName = col.getVariableName();			
			String defVal = col.getJavaDefaultValue();

			if ( col.isNullable() && isVoid(defVal) ) continue;
			
						
			// Dates are only defaulted when they are null
			if ( type.equalsIgnoreCase("YDate") || type.equalsIgnoreCase("YTimestamp") ) {				
				out.println("if ( obj." + varName + " == null ) {");
				out.tab();
				out.println("obj.set" + col.getName() + "( " + defVal + ");");
				out.untab();
				out.println("}");											
			}
			if ( type.equalsIgnoreCase("YTime") ) {				
				out.println("if ( obj." + varName + " == null ) {");
				out.tab();
				out.println("obj." + varName + " = YTime.newTime(ctx.getDBDate().getTime());");			
				out.untab();
				out.println("}");											
			}
			
		}
		out.untab();
		out.println("}");	
	}
	private String getDateDefaultString() 
	{
		return "ctx.getDBDate()";
	}

	
	
	private String getWrapperClass(String javaType)
	{
		if ( javaType.equals("boolean") ) return "Boolean";
		else if ( javaType.equals("int") ) return "Integer";
		else if ( javaType.equals("long") ) return "Long";
		else if ( javaType.equals("double") ) return "Double";
		else if ( javaType.equals("float") ) return "Float";
		else if ( javaType.equals("char") ) return "Character";
		else if ( javaType.equals("short") ) return "Short";
		else if ( javaType.equals("byte") ) return "Byte";
		return javaType;
	}

	
	void generateSetNumberDefaults() 
	{
		String structName = entity.getClassName();
		out.println("protected void setNumberDefaults(" + structName + "Base obj)  {");
		out.tab();
		
		Iterator i = entity.attributeIterator();
		while (i.hasNext()) {
			Attribute col = (Attribute)i.next();			
			String type = col.getJavaType();
			String varName = col.getVariableName();
			if ( col.isNullable() ) continue;
			
			if ( "LONG".equalsIgnoreCase(type) || "DOUBLE".equalsIgnoreCase(type) ) {
				if ("NULL_LONG".equalsIgnoreCase(col.getJavaDefaultValue()) || 
						"NULL_DOUBLE".equalsIgnoreCase(col.getJavaDefaultValue())) continue;
				out.println("if ( !obj.flags.get(" + col.getFlagId() + ")) {");
				out.tab();
				out.println("obj."+varName + " = " + col.getDefaultValue() + ";");
				out.println("obj.flags.set(" + col.getFlagId()+");");
				out.untab();
				out.println("}");										
			}									
		}
		out.untab();
		out.println("}");	
	}
	

	void generateSetStringDefaults() 
	{
		String structName = entity.getClassName();
		out.println("protected void setStringDefaults(" + structName + "Base obj)  {");
		out.tab();
		
		Iterator i = entity.attributeIterator();
		while (i.hasNext()) {
			Attribute col = (Attribute)i.next();			
			String type = col.getJavaType();
			String varName = col.getVariableName();
			if ( col.isNullable() ) continue;
			if ( type.equalsIgnoreCase("STRING") ) {
				if ( col.isNullable() ) continue;
				out.println("if ( obj." + varName + " == null ) {");
				out.tab();
				out.println("obj." + varName + " = " + col.getJavaDefaultValue() + ";");
				out.untab();
				out.println("}");										
				continue;
			}
		}
		out.untab();
		out.println("}");	
	}
	



	/**
	 * Emits code that assigns a field its default only while the field still equals its Java init
	 * value, so values already set are kept. Default values are written verbatim as Java source.
	 */
	void generateSetDefaults() {
		String structName = entity.getClassName();
		out.println("protected void setDefaults(YFCDBContext ctx, " + structName + "Base obj)  {");
		out.tab();
		Iterator i = entity.attributeIterator();
		while (i.hasNext()) {
			Attribute col = (Attribute)i.next();
			String type = col.getJavaType();
			String varName = col.getVariableName();
			String defaultValue = col.getJavaDefaultValue();
			if (!isVoid(defaultValue)) {
				out.println("if ( obj." + varName + " == " + col.getJavaInitValue()+") {");
				out.tab();
				// Long and Double defaults are boxed through valueOf unless the default is the
				// literal null. For example, Long with default 5 emits "obj.x = Long.valueOf(5);".
				if ("Long".equals(type) || "Double".equals(type)) {
					if("null".equals(defaultValue)){
						out.println("obj." + varName + " = " + defaultValue + ";");

					}
					else{
						out.println("obj." + varName + " = " + type + ".valueOf("
								+ defaultValue + ");");
					}
				}
				else {
					out.println("obj." + varName + " = " + defaultValue + ";");
				}
				out.untab();
				out.println("}");
				
			}else if ( !isVoid(col.getCaseSensitiveAttribute()) ){
				Attribute caseSensitiveAttribute = col.getCaseSensitiveAttribute();
				String sDefaultValue = caseSensitiveAttribute.getJavaDefaultValue();
				if ( !isVoid(sDefaultValue) ){
					out.println("if ( obj." + varName + " == " + col.getJavaInitValue()+") {");
					out.tab();
					out.println("obj." + varName + " = " + sDefaultValue.toLowerCase() + ";");
					out.untab();
					out.println("}");
				}
			}

		}
		out.untab();
		out.println("}");
	}

	void generateListWithWhere() {		
		
		out.println("/**");
		out.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String orderBy , List aList, int aMaxRows)");
		out.println(" */");
		out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,String orderBy , List aList, int aMaxRows) ");
		out.println("throws YFCDBException {");
		out.println("\tlistWithWhere(ctx,aWhereClause,orderBy,aList,aMaxRows,null);");
		out.println("}");
		out.println();		
		
		out.println("/**");
		out.println(" * ");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @param sOrderBy");
		out.println(" * @param aList");
		out.println(" * @param aMaxRows");
		out.println(" * @param columns");
		out.println(" * @throws YFCDBException");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String sOrderBy , List aList, int aMaxRows,Set columns)");
		out.println(" */");
		out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,String sOrderBy , List aList, int aMaxRows,Set columns) ");
		out.println("throws YFCDBException {");
		out.tab();
			out.println("String orderBy = sOrderBy;");
				// A void sort order falls back to DEFAULT_ORDER_BY. If that is void too, nothing
				// is appended. Otherwise the order clause is appended after a space, so it lands
				// at the end of the where clause.
				out.println("if ( isVoid(orderBy) ){");
					out.tab();
					out.println("orderBy = DEFAULT_ORDER_BY;");
					out.untab();
				out.println("}");
				out.println("if ( ! YFCCommon.isVoid(orderBy)){");
					out.tab();
					out.println("aWhereClause += \" \" + orderBy;");
					out.untab();
				out.println("}");
			// This delegates to the overload that fills aList, which ends in
			// super.listEntitiesWithWhereClause.
			out.println("listWithWhere(ctx , aWhereClause , aList , aMaxRows,columns);");
			out.untab();
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @return List");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows)");
			out.println(" */");
			out.println("public List listWithWhere(YFCDBContext ctx,String aWhereClause,int aMaxRows) ");
			out.println("throws YFCDBException {");
			out.println("\treturn listWithWhere(ctx,aWhereClause,aMaxRows,null);");
			out.println("}");
			out.println();
			
			generateListWithWhereUncommited();
			
			
			out.println("/**");
			out.println(" * ");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @param columns");
			out.println(" * @return");
			out.println(" * @throws YFCDBException");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set columns) "); 
			out.println(" */");
			out.println("public List listWithWhere(YFCDBContext ctx,String aWhereClause,int aMaxRows,Set columns) ");
			out.tab();
			out.println("throws YFCDBException {");					
			out.println("List retVal = new ArrayList();");
			out.println("listWithWhere( ctx, aWhereClause, retVal,  aMaxRows,columns);");
			out.println("return retVal;");
			out.untab();
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println("* @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @throws YFCDBException");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows)");
			out.println(" */");
			out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows) ");
			out.println("throws YFCDBException {");
			out.println("\tlistWithWhere(ctx,aWhereClause,aList,aMaxRows,null);");
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println(" * ");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aList");
			out.println(" * @param aMaxRows");
			out.println(" * @param columns");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows,Set columns)");
			out.println(" */");
			// Every where-clause list overload ends here. The emitted signature has no throws
			// clause.
			out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows,Set columns){ ");
			out.tab();
			out.println("super.listEntitiesWithWhereClause(ctx,aWhereClause, aList, aMaxRows,columns);");
			out.untab();
			out.println("}");
			
		}

	private void generateListWithWhereUncommited() {
		out.println("/**");
		out.println("* ");
		out.println("* @param ctx");
		out.println("* @param aWhereClause");
		out.println("* @param aMaxRows");
		out.println(" * @return");
		out.println("* @deprecated as of GLOUCESTERROAD, replaced by listWithWhereUnCommited(YFCDBContext ctx,PLTQueryBuilder pltBuilder,int aMaxRows)");
		out.println("*/");
		out.println("public List listWithWhereUnCommited(YFCDBContext ctx,String aWhereClause,int aMaxRows) {");
		out.tab();
		// The isolation state is captured before it is changed and restored in finally, so it is
		// reset even when the listing throws.
		out.println("Object isolationState = ctx.getIsolationLevelState();");
		out.println("try {");
		out.tab();
		out.println("setIsolationLevelUncommited(ctx);");
		out.println("return listWithWhere(ctx,aWhereClause, aMaxRows);");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("ctx.resetIsolationLevelState(isolationState);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	
	
	
	
	/**
	 * The list loop and the getObjectFromRS overloads must use the same result set style, which is
	 * chosen by useNewResultSetMethod.
	 */
	void generateGetObjectListFromRS() {
		String structName = entity.getClassName();
		out.println("public void getListFromRS(YFCDBContext ctx,ResultSet rs, List objectlist, int aMaxRows) throws SQLException {");
		out.tab();
		out.println("int rnum = 0;");
		out.println("boolean keepGoing = true;");
		
		if ( !entity.useNewResultSetMethod() ) {
			out.println("ResultSetMetaData rsmd= rs.getMetaData();" );
			out.println("List columnNames = null;" );
			// rnum < aMaxRows is tested before rs.next(), so the cursor never moves past the last
			// row that is kept. With aMaxRows of 0 no row is read. The loop also stops when
			// List.add returns false.
			out.println("while(rnum < aMaxRows && rs.next() && keepGoing ) {");
			out.tab();
			// Columns are resolved once, on the first row, so an empty result set never reads
			// metadata.
			out.println("if(columnNames ==null){");
			out.tab();
			out.println("columnNames = getColumns(rs.getMetaData());");
			out.untab();
			out.println("}");
			out.println("keepGoing = objectlist.add(getObjectFromRS(ctx, rs, columnNames));" );
			out.println("rnum++;" );
			out.untab();
			out.println("}" );
			out.untab();
			out.println("}" );
			out.println();
		} else {
			out.println("List<Column<" + structName + "Base>> columns = null;" );
			out.println("while(rnum < aMaxRows && rs.next() && keepGoing ) {");
			out.tab();
			out.println("if(columns ==null){");
			out.tab();
			out.println("columns = getColumns(rs.getMetaData());");
			out.untab();
			out.println("}");
			out.println("keepGoing = objectlist.add(getObjectFromRS(ctx, rs, columns));" );
			out.println("rnum++;" );
			out.untab();
			out.println("}" );
			out.untab();
			out.println("}" );
			out.println();
		}
		
		generateObjectFromRS();
	}

	void generateObjectFromRS() {
		String structName = entity.getClassName();
		String superClass = "";
		Entity e = null;
		out.println();
		out.println("protected YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, boolean forUpdate) throws SQLException {");
		out.tab();
		out.println(structName + " retVal = (" + structName + ")getObjectFromRS(ctx,rs);");
		out.println("return (" + structName + ") retVal;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs) throws SQLException {");
		out.tab();
		out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
		// Objects built from a result set are existing rows, not new records. The auditor listener
		// is attached only when the context has one.
		out.println("retVal.setNewRecord(false);");
		out.println("if ( ctx.getAuditor() != null ) {");
		out.tab();
		out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
		out.untab();
		out.println("}");
		out.println(" getObjectFromRS(ctx,rs,retVal);");
		out.println(" return (" + structName + ") retVal;");
		out.untab();
		out.println("}");
		
		out.println();
		
		if ( entity.useNewResultSetMethod() ) {
			out.println();
			out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, List columns) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
			out.println("retVal.setNewRecord(false);");
			out.println("if ( ctx.getAuditor() != null ) {");
			out.tab();
			out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
			out.untab();
			out.println("}");
			out.println(" getObjectFromRS(ctx,rs,retVal,columns);");
			out.println(" return (" + structName + ") retVal;");
			out.untab();
			out.println("}");
			out.println();
		} else {
			out.println();
			out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, List colNames)\tthrows SQLException {");
			out.tab();
			out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
			out.println("retVal.setNewRecord(false);");
			out.println("if ( ctx.getAuditor() != null ) {");
			out.tab();
			out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
			out.untab();
			out.println("}");
			out.println("getObjectFromRS(ctx,rs,retVal, colNames);");
			out.println("return (" + structName + ") retVal;");
			out.untab();
			out.println("}");
		}

		if ( !entity.useNewResultSetMethod() ) {
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o)\tthrows SQLException {");
			out.tab();
			out.println("List columnNames = getColumns(rs.getMetaData());");
			out.println("getObjectFromRS(ctx,rs,o, columnNames);");
			out.untab();
			out.println("}");
	
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o, List colNames) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			// The resolved pool is recorded before any column value is read.
			out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
			// i is the 1-based result set index, and colNames is 0-based, hence i-1.
			out.println("for (int i=1; i <= colNames.size(); i++){");
			out.tab();
			out.println("String colName = (String)colNames.get(i-1);");
			processResultSet(false);
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
			out.println();
		} else {
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			out.println("List<Column<" + structName + "Base>> columns =" + "getColumns(rs.getMetaData());");
			out.println("getObjectFromRS(ctx, rs, retVal, columns);");
			out.untab();
			out.println("}");
			out.println();

			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o, List<Column<" + structName + "Base>> columns) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
			out.println("for (int i=0; i < columns.size(); i++){");
			out.tab();
			out.println("Column<" + structName + "Base> column = columns.get(i);");
			// JDBC columns are 1-based, so the list index is shifted by one.
			out.println("column.setValue(rs, retVal, i+1);");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
			out.println();
		}
	}
	
	/**
	 * The map exists only in the new result set style. getColumns looks up Column constants in it
	 * by uppercased column name.
	 */
	void generateColumnMap() {
		if ( !entity.useNewResultSetMethod() ) {
			return;
		}
		
		String structName = entity.getClassName();
		out.println();
		out.println("private static Map<String, Column<" + structName + "Base>> colMap = " + "new HashMap<String, Column<" + structName + "Base>>();");
		out.println("static {");
		out.tab();
		Iterator i = entity.attributeIterator();
		while ( i.hasNext() ) {
			Attribute col = (Attribute)i.next();
			// Virtual attributes have no result set column, so they get neither a map entry nor a
			// Column constant.
			if (col.isVirtual()) continue;
			
			String name = col.getColumnName();
			// Keys are uppercased to match the uppercased metadata names that getColumns looks up.
			// A void name is left as it is, so toUpperCase is never called on null.
			if (!YFCCommon.isVoid(name)) {
				name = name.toUpperCase();
			}
			String xmlName = col.getXMLName();
			if ( col.isExtended() ) xmlName = "Extn" + xmlName;
			out.println("colMap.put(\"" + name + "\", " + xmlName + "Column);");
		}
		
		out.untab();
		out.println("}");
		out.println();
	}
	

	/**
	 * Emits one anonymous Column per non-virtual attribute. Each one reads its value by index and
	 * can add it to an indexed list.
	 */
	void generateColumnClass() {
		if ( !entity.useNewResultSetMethod() ) {
			return;
		}
		
		String structName = entity.getClassName();
		boolean first = true;
		Iterator i = entity.attributeIterator();
		while ( i.hasNext() ) {
			Attribute col = (Attribute)i.next();
			if (col.isVirtual()) continue;
			
			String type = col.getJavaType();
			String varName = col.getVariableName();
			String mname = GenUtils.ucaseFirst(type);

			out.println();
			String xmlName = col.getXMLName();
			// The constant name built here must match the name generateColumnMap writes, because
			// colMap refers to these constants by name.
			if ( col.isExtended() ) xmlName = "Extn" + xmlName;
			out.println("private static final Column<" + structName + "Base> " +
					xmlName + "Column = new Column<" + structName + "Base>() { ");
			out.tab();
			out.println("@Override");
			out.println("public void setValue(ResultSet rs," + structName + "Base obj, int i) throws SQLException {");
			out.tab();

			// Entities with no module read YDate attributes as full timestamps, so they take the
			// YTimestamp branch below.
			if (YFCCommon.equals("YDate",mname) && YFCCommon.isVoid(entity.getModule()))
				mname="YTimestamp";

			String name = col.getColumnName();
			if (!YFCCommon.isVoid(name)) {
				name = name.toUpperCase();
			}
			
			// CLOB strings are excluded here and read through the character stream branch. On a
			// nullable column the wasNull check comes before trim, so trim never sees a null. A
			// non-nullable column is trimmed directly, so it relies on the database never
			// returning NULL.
			if (mname.equals("String") && !"CLOB".equals(col.getType())) {
				if ( col.isNullable() ) {
					out.println("obj." + varName + " = rs.get" + mname + "(i);");
					generateNullCheckForColumn(varName, false);
					out.println("else {");
					out.tab();
					out.println("obj." + varName + " = obj." + varName + ".trim();");
					out.untab();
					out.println("}");
				} else {
					out.println("obj." + varName + " = rs.get" + mname + "(i).trim();");
				}
			} else if ("YTimestamp".equals(mname)) {
				// The void check is turned on here, so both a void timestamp and SQL NULL end up
				// as null.
				out.println("obj." + varName + " = YTimestamp.newTimestamp(rs.getTimestamp(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, true);				
			} else if ( "YDate".equals(mname) ) {
				// Read as a timestamp rather than a date.
				out.println("java.sql.Timestamp t = rs.getTimestamp(i);");
				// t is checked before t.getTime() only on nullable columns. Non-nullable YDate
				// columns assume the timestamp is present.
				if ( col.isNullable() )  {
					out.println("if ( t == null || rs.wasNull()){");
					out.tab();
					out.println("obj." + varName + " = null;");
					out.untab();
					out.println("}else{");
					out.tab();
					out.println("obj." + varName + " = YDate.newDate(t.getTime());");
					out.untab();
					out.println("}");
				} else {
					out.println("obj." + varName + " = YDate.newDate(t.getTime());");
				}				
			} else if ( "YTime".equals(mname) ) {
				out.println("obj." + varName + " = YTime.newTime(rs.getTime(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else if ( "CLOB".equals(col.getType()) ) {
				// The void check is turned on, so an empty CLOB string is stored as null, the same
				// as SQL NULL.
				out.println("obj." + varName + " = getString(rs.getCharacterStream(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, true);				
			} else if ( "BLOB".equals(col.getType()) ) {
				out.println("obj." + varName + " = getByteArray(rs.getBinaryStream(i));");
				
			}else if ( "Long".equals(col.getJavaType()) ) {
				// For SQL NULL, JDBC getLong and getDouble return 0. The following wasNull check
				// is what turns that back into null for nullable columns.
				out.println("obj." + varName + " = Long.valueOf(rs.getLong(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else if ( "Double".equals(col.getJavaType()) ) {
				out.println("obj." + varName + " = Double.valueOf(rs.getDouble(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else {
				out.println("obj." + varName + " = rs.get" + mname + "(i);");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			}
			
			// The loaded flag is set whether or not the value came back null.
			out.println("obj.loadedFlags.set(" + col.getFlagId() + ");");
			
			// This comes after the null check, so the virtual default replaces only a NULL read
			// from a nullable column.
			if ( col.isNullable() && !YFCCommon.isVoid(col.getVirtualDefaultValue()) ) {
				out.println("if(obj." + varName + "==null)");
				out.tab();
				out.println("obj." + varName + "= " + col.getJavaVirtualDefaultValue() + ";");
				out.untab();
			}
			
			out.untab();
			out.println("}");
	
			out.println("@Override");
			out.println("public void addToList(" + structName + "Base obj, SCIndexedEntityList oList) " +
					"throws SQLException {");
			out.tab();
			// A String value is added to the indexed list only when indexed list methods are
			// enabled and the entity is not cacheable. Void strings are never indexed.
			if (entity.generateIndexedListMethods()
			&& !entity.isCacheable()  && mname.equals("String")){
				out.println("if ( !YFCCommon.isStringVoid(obj." + varName + ") ) {");
				out.tab();
				out.println("oList.add(\""+ xmlName+ "\", obj." + varName + ", obj);");
				out.untab();
				out.println("}");
			}else{
				out.println("// This method body is generated only when  generateIndexedListMethods is set to true  ");
			}
			out.untab();
			out.println("}");
			out.untab();
			out.println("};");
			out.println();
			
			first = false;
			
		}
	}

	/**
	 * Both styles return one entry per result set column, in column order.
	 */
	void generateGetColumns() {
		if ( !entity.useNewResultSetMethod() ) {
		out.println("public List getColumns(ResultSetMetaData rsmd) throws SQLException{");
		out.tab();
			out.println("List l = new ArrayList();");
			out.println("int colCount = rsmd.getColumnCount();");
			out.println("for (int i = 1; i <= colCount; ++i) {");
			out.tab();
			out.println("String colName = rsmd.getColumnName(i);");
				// Metadata names are uppercased so they compare equal no matter how the driver
				// cases them.
				out.println("colName = (colName == null) ? null : colName.toUpperCase().intern();");
			out.println("l.add(colName);");
			out.untab();
			out.println("}");
			out.println("return l;");
			out.untab();
			out.println("}");
		} else {
			String structName = entity.getClassName();
			out.println();
			out.println(" public List<Column<" + structName + "Base>> getColumns(ResultSetMetaData rsmd) throws SQLException {");
			out.tab();
			out.println("List<Column<" + structName + "Base>> list= new ArrayList<Column<" + structName + "Base>>();");
			out.println("for(int i=1; i<=rsmd.getColumnCount(); i++) {");
			out.tab();
			out.println("String colName = rsmd.getColumnName(i);");
			out.println("colName=(colName==null) ? null : colName.toUpperCase().intern();");
			// Each result set column gets exactly one list entry, in result set order, so list
			// index i matches JDBC column i+1. A name not in colMap adds a null entry.
			out.println("list.add(colMap.get(colName));");
			out.untab();
			out.println("}");
			out.println("return list;");
			out.untab();
			out.println("}");
			out.println();
		}
	}
	
	/**
	 * This is the same check as generateNullCheckForColumn, but it writes to retVal instead of
	 * obj.
	 */
	private void generateNullCheck(String varName, boolean bCheckVoid) {
		if (!bCheckVoid ) {
			out.println("if (rs.wasNull()){");
		} else
			out.println("if (YFCCommon.isVoid(retVal." + varName
					+ ") || rs.wasNull()){");
		out.tab();
		out.println("retVal." + varName + "=null;");
		out.untab();
		out.println("}");
	}
	
	/**
	 * When bCheckVoid is true, a void value is nulled as well as SQL NULL. Only the if block is
	 * emitted, so callers may follow it with else.
	 */
	private void generateNullCheckForColumn(String varName, boolean bCheckVoid) {
		if (!bCheckVoid ) {
			out.println("if (rs.wasNull()){");
		} else
			out.println("if (YFCCommon.isVoid(obj." + varName
					+ ") || rs.wasNull()){");
		out.tab();
		out.println("obj." + varName + "=null;");
		out.untab();
		out.println("}");
	}




	
	
	/**
	 * Emits code that saves each parent object that obj refers to before obj itself, then copies
	 * the parent's key values into obj. Read-only, virtual and unresolvable relationships produce
	 * no code.
	 */
	private void generatePreUpdateRecursive(boolean forBatch)
	{
		try
		{
			ToolStream ts = getToolStream();
			String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
			Entity superclassEntity = null;
			if(entity.isSubclass())
				superclassEntity = entity.getSuperclassEntity();
			for(Iterator i=entity.relationShipsIncludingSuperclassIterator(); i.hasNext();)
			{
				RelationShip rs = (RelationShip) i.next();
				if (rs.isReadOnly())
					continue;
				if (rs.isVirtual())
					continue;
				Entity fn = (Entity)entityRepository.getEntity(rs.getForeignEntity());
				if (fn == null) {
					continue;
				}
				Entity ownerEntity = entity;
				// Inherited relationships are judged against the superclass, since that is where
				// they are declared.
				if(rs.isInherited())
				{
					ownerEntity = superclassEntity;
				}
				if(!isChild(ownerEntity, rs))
					continue;
				String varName = GenUtils.lcaseFirst(rs.getName());
				ts.println("if (obj." + varName + " != null ) {");
				ts.tab();
				ts.println("if(useBaseCopies) {");
				ts.tab();
				ts.println(fn.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, obj." + varName + ", true);");
				ts.untab();
				ts.println("} else {");
				ts.tab();
				ts.println("obj." + varName + "." + recMethodName + "();");
				ts.untab();
				ts.println("}");
				RelationShip.ColumnMap[] colMap = rs.getColMap();
				
				if ( colMap != null ) {
					for ( int j=0; j<colMap.length; j++ )
					{
						RelationShip.ColumnMap cm = colMap[j];
				String pname = cm.getParentName();
						String tval = null;
						// The value source follows the same rule as copyKeysIntoObject: a getter
						// when the parent has the attribute, a single space for a void name, else
						// the name itself as a string literal.
						if(fn.getAttribute(pname) != null){
							tval = "obj." + varName + ".get" + cm.getParentName() + "()";
				}else if( isVoid( pname ))
							tval = "\" \"";
				else
							tval = "\""  + pname + "\"";
						ts.println("obj.set" + cm.getName() + "(" + tval + ");");
			}
				
				}
				ts.untab();
			ts.println("}");
		}
		}
		catch (Exception e)
		{
			// Any failure is rethrown as a YFCException that names the table being generated.
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingUpdateRecursive", "in Entity " + entity.getTableName());
			throw yex;
		}
	}	
	
	/**
	 * Emits code for bidirectional relationships where the owner is the parent. Removed children
	 * are deleted before the current list is saved. If the owner is a hang-off, every relationship
	 * passes the filter; otherwise forHangoffMethod picks hang-off or plain relationships.
	 */
	private void generatePostUpdateRecursive(boolean forHangoffMethod, boolean forBatch)
	{
		try {
			ToolStream ts = getToolStream();
			String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
			String delRecMethodName = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
			Entity superclassEntity = null;
			if(entity.isSubclass())
				superclassEntity = entity.getSuperclassEntity();
			// With base copies, hang-off relationships are saved before the others.
			ts.println("if (useBaseCopies){");
			ts.tab();
			ts.println("updateHangoffRecursive(ctx, obj, useBaseCopies);");
			ts.untab();
			ts.println("}");
			for(Iterator i=entity.relationShipsIncludingSuperclassIterator(); i.hasNext();)
			{
				RelationShip rs = (RelationShip)i.next();
				if(rs.isReadOnly())
						continue;
				if(rs.isVirtual())
					continue;
				if(!("Bidirectional".equals(rs.getType())))
									continue;
				
				Entity ownerEntity = entity;
				if(rs.isInherited())
				{
					ownerEntity = superclassEntity;
				}

				if ( ownerEntity.isHangOff() ||
							(forHangoffMethod && rs.isHangOff()) ||
							(!forHangoffMethod && !rs.isHangOff()))
				{
					if(!isParent(ownerEntity, rs))
									continue;
					if (rs.getCardinality().equals("OneToMany"))
					{
						Entity fe = (Entity)entityRepository.getEntity(rs.getEntityName());
						String listName = rs.getChildName() + "List";
						ts.println("if ( obj.deleted" + listName + " != null ) {");
				ts.tab();
						ts.println("for ( Iterator i = obj.deleted" + listName + ".iterator(); i.hasNext(); ) {");
				ts.tab();
						ts.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");
						// For many-to-many, only the mapping row that joins both keys is deleted,
						// and the child row is kept.
						if (rs instanceof ManyToManyRelationShip)
				{
							ManyToManyRelationShip mrs = (ManyToManyRelationShip) rs;
							Entity mapEntity = mrs.getRelationShipEntity();
							out.println(mapEntity.getClassName() + " mapEntity = " + mapEntity.getClassName() + ".newInstance(ctx);");
							copyKeysIntoObject(rs.getColMap(), ownerEntity, "obj", "mapEntity");
							copyKeysIntoObject(mrs.getPeerRelation().getColMap(),fe,"cobj","mapEntity");
							out.println("mapEntity." + delRecMethodName + "();");
						} else {
										ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
							ts.println("try{");
							ts.tab();
										ts.println("if(useBaseCopies) {");
										ts.tab();
										ts.println(fe.getClassName()  + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
										ts.untab();
										ts.println("} else {");
										ts.tab();
										ts.println("cobj." + delRecMethodName + "();");
										ts.untab();
										ts.println("}");
										ts.untab();
							ts.println("}");
							ts.println("catch(YFCException ex){");
										ts.tab();
										// In the generated code, a failed delete of a removed
										// child is ignored, and any other error is rethrown.
										ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
										ts.tab();
										ts.println("throw ex;");
										ts.untab();
										ts.println("}");
										ts.untab();
							ts.println("}");
						}
						ts.untab();
				ts.println("}");
						ts.untab();
				ts.println("}");
						String listName1 = rs.getChildName() + "List";
						ts.println("if(obj." + listName1 + "!= null){");
						ts.tab();
				ts.println("for ( Iterator i = obj." + listName1 + ".iterator(); i.hasNext(); ) {");
				ts.tab();
							generateChildListUpdate(fe, rs, forBatch);
						ts.untab();
				ts.println("}");
				ts.untab();
						ts.println("}");
			}
					else if (rs.getCardinality().equals("OneToOne"))
			{
								Entity aChild = (Entity)entityRepository.getEntity(rs.getEntityName());
								String name = GenUtils.lcaseFirst(rs.getChildName());
								ts.println("if (obj." + name + " != null ) {");
								ts.tab();
								ts.println(aChild.getClassName() + " cobj = obj." + name + ";");
								copyKeysIntoObject(rs.getColMap(),ownerEntity,"obj","cobj");
								// The child's DBAction decides whether it is deleted or saved,
								// after the parent's keys have been copied into it.
								ts.println("String dbAction = cobj.getDBAction();");
								ts.println("if(useBaseCopies) {");
								ts.tab();
								ts.println("if( (YFCEntity.YFC_DELETE).equals(dbAction) ) {");
								ts.tab();
								ts.println(aChild.getClassName()  + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
								ts.untab();
								ts.println(" } else { ");
								ts.tab();
								ts.println(aChild.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, cobj, true);");
								ts.untab();
								ts.println("}");
								ts.untab();
								ts.println("} else {");
								ts.tab();
								ts.println("if( (YFCEntity.YFC_DELETE).equals(dbAction) ) {");
								ts.tab();
								ts.println("cobj." + delRecMethodName + "();");
								ts.untab();
								ts.println(" } else { ");
								ts.tab();
								ts.println("cobj." + recMethodName + "();");
								ts.untab();
								ts.println("}");
								out.untab();
								out.println("}");
								ts.untab();
			ts.println("}");
		}
				}
				}
			}

		catch (Exception e)
		{
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingUpdateRecursive", " for Entity " + entity.getTableName() );
			throw yex;
		}
	}
	
	/**
	 * Writes the loop body that is placed inside an iterator loop named i. For many-to-many, a
	 * mapping row is added only for children that were new before this save, so existing links are
	 * not inserted twice.
	 */
	private void generateChildListUpdate(Entity fe, RelationShip rs, boolean forBatch)
	{
		String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
		boolean isManyToMany = false;
		ManyToManyRelationShip mrs = null;
		Entity mapEntity = null;
		if (rs instanceof ManyToManyRelationShip)
		{
			isManyToMany = true;
			mrs = (ManyToManyRelationShip) rs;
			mapEntity = mrs.getRelationShipEntity();
		}
		out.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");
		if (isManyToMany)
		{
			// Read before the save so the value reflects the child's state on entry.
			out.println("boolean isNew = cobj.isNewRecord();");
			out.println("cobj." + recMethodName + "();");
			out.println("if ( isNew ) {");
			out.tab();
			out.println(mapEntity.getClassName() + " mapEntity = " + mapEntity.getClassName() + ".newInstance(ctx);");
			copyKeysIntoObject(rs.getColMap(), entity, "obj", "mapEntity");
			copyKeysIntoObject(mrs.getPeerRelation().getColMap(),fe,"cobj","mapEntity");		
					out.println("if(useBaseCopies) {");
					out.tab();
					out.println(mapEntity.getClassName() + "DBHome.getInstance()." + recMethodName + "(ctx, mapEntity, true);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("mapEntity." + recMethodName + "();");
			out.untab();
					out.println("}");
			out.untab();
			out.println("}");
		} else {
			copyKeysIntoObject(rs.getColMap(), entity, "obj", "cobj");
			out.println("if(useBaseCopies) {");
			out.tab();
			out.println(fe.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, cobj, true);");
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("cobj." + recMethodName + "();");
			out.untab();
			out.println("}");
		}
	}

	/**
	 * Writes one setter call per column map entry, and nothing when colMap is null. Example:
	 * parent name OrderKey, name OrderHeaderKey, and en has OrderKey, which gives
	 * dest.setOrderHeaderKey(source.getOrderKey());
	 */
	private void copyKeysIntoObject(RelationShip.ColumnMap[] colMap, Entity en, String source, String dest)
	{
		if ( colMap != null )
		{
			for ( int j=0; j<colMap.length; j++ )
			{
				RelationShip.ColumnMap cm = colMap[j];
				String pname = cm.getParentName();
				String tval = null;
				if(en.getAttribute(pname) != null)
					tval = source + ".get" + cm.getParentName() + "()";
				else if( isVoid( pname ))
					tval = "\" \"";
				else
					tval = "\""  + pname + "\"";
				out.println(dest + ".set" + cm.getName() + "(" + tval + ");");
			}
		}
	}
	
	
	
	/**
	 * Emits both overloads of the recursive save. The two-argument form delegates with
	 * useBaseCopies false. The generated body saves related parents first, then inserts or updates
	 * this row, then saves children, so that each child can copy keys from an already saved
	 * parent.
	 */
	private void generateUpdateRecursive(boolean forBatch)
	{
		boolean setTableType = EntityClassGenerator.canShardRecords(entity)  || EntityClassGenerator.needsTableTypeSet(entityRepository, entity);		
		String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
		String updMethodName = forBatch ? "addToBatch" : "update";
		String insMethodName = forBatch ? "addToBatchForInsert" : "insert";
		String inProgressBoolean = forBatch ? "addToBatchInProgress" : "updateInProgress";
		String hangoffInProgressBoolean = forBatch ? "addHangoffToBatchInProgress" : "updateHangoffInProgress";
		
		ToolStream ts = getToolStream();
		ts.println("public void " + recMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj) throws YFCDBException {");
		ts.tab();
		ts.println("" + recMethodName + "(ctx, obj, false);");
		ts.untab();
		ts.println("}");
		ts.println("@Override");
		ts.println("public final void " + recMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj, boolean useBaseCopies) throws YFCDBException {");
		ts.tab();
		// skip re-entrant calls while this object is already being processed
		ts.println("if ( obj." + inProgressBoolean + " || obj." + hangoffInProgressBoolean + " ) {");
		ts.tab();
		ts.println("return;");
		ts.untab();
		ts.println("}");
		if(setTableType)
		{
			// The partition is pushed before try and popped in finally, so every generated call
			// that pushes one also pops it.
			out.println("String partitionId = ctx.getPoolResolver().pushPartition(\""+ entity.getClassName()+"." + recMethodName +"\");");
		}
		ts.println("try {");
		ts.tab();
		if(setTableType)
		{
			out.println("if(obj.getResolvedPool() == null) {");
			out.tab();
			// With exactly one supported table type, that type is the routing fact; otherwise the
			// table code is used.
			if(entity.getSupportedTableTypes().length == 1)
			{
				out.println("ctx.getPoolResolver().addFact(\"TableType\", \"" + entity.getSupportedTableTypes()[0] + "\");");
			}
			else
			{
				out.println("ctx.getPoolResolver().addFact(\"TableName\", getTableCode());");
			}
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("ctx.getPoolResolver().addColonyPool(obj.getResolvedPool());");
			out.untab();
			out.println("}");
		}
		// The flag is set inside try and cleared in finally, so the guard above ends cycles
		// between related objects even when a save throws.
		ts.println("obj." + inProgressBoolean + " = true;");
		generatePreUpdateRecursive(forBatch);
		// With useBaseCopies, the base copy is written instead of obj, unless obj already is one.
		ts.println(entity.getClassName() + "Base updObj = obj;");
			ts.println("if(useBaseCopies && !obj.isBaseCopy()) {");
			ts.tab();
			ts.println("updObj = obj.getBaseCopy();");
		ts.untab();
		ts.println("}");
		ts.println("if ( updObj.isNewRecord() ) {");
		ts.tab();
		ts.println("updObj.setDBContext(ctx);");
		ts.println("updObj." + insMethodName + "();");
		ts.untab();
		ts.println("} else {");
		ts.tab();
		// New records always get ctx, while existing records keep any context they already have.
		ts.println("if (updObj.getDBContext() == null ) {");
		ts.tab();
		ts.println("updObj.setDBContext(ctx);");
		ts.untab();
		ts.println("}");
		ts.println("updObj." + updMethodName + "();");
		ts.untab();
		ts.println("}");
		generatePostUpdateRecursive(false, forBatch);
		ts.untab();
		ts.println("} finally {");
		ts.tab();
		ts.println("obj." + inProgressBoolean + " = false;");
		if(setTableType)
		{
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
		}
		ts.untab();
		ts.println("}");
		ts.untab();
		ts.println("}");
	}
	
	
	/**
	 * True on the first attribute of type CLOB, and false when the entity has none.
	 */
	private boolean containsClob() {
		for(Iterator i = entity.attributeIterator(); i.hasNext();)
		{
			Attribute col = (Attribute) i.next();
			if ("CLOB".equals(col.getType()))
				return true;
		}
		return false;
	}
	
	
	/**
	 * True on the first attribute of type BLOB, and false when the entity has none.
	 */
	private boolean containsBlob() {
		for(Iterator i = entity.attributeIterator(); i.hasNext();)
		{
			Attribute col = (Attribute) i.next();
			
			if ("BLOB".equals(col.getType()))
				return true;
		}
		return false;
	}



	
	/*
	 * Writes the update methods of the generated DB home class: updateNoCheck,
	 * updateWithLockid, the update overloads and updateWithWhere.
	 */
	void generateActualUpdate() {
		boolean hasClob = false;
		boolean hasBlob = false;
		Attribute lockId = entity.getAttribute("LockId");

		out.println("public void updateNoCheck(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("aDBObject.set" + lockId.getName()
					+ "(YFCEntity.NO_LOCKID);");
		}
		out.println("update(ctx, aDBObject, null);");
		out.untab();
		out.println("}");
		out.println(2);

		if (!YFCCommon.isVoid(lockId)) {
			out.println("/**");
			out.println(" * Updates the record while setting a specific lockid.");
			out.println(" * <p>");
			out.println(" * This method is only intended for use by the CDT, and should");
			out.println(" * <strong>not</strong> be used by normal business logic.");
			out.println(" */");
			out.println("public void updateWithLockid(YFCDBContext ctx,"
					+ entity.getClassName()
					+ "Base aDBObject) throws YFCDBException {");
			out.tab();
			out
					.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
			out.tab();
			out.println("return;");
			out.untab();
			out.println("}");
			out.println("Long oldLockid = (Long)aDBObject.getOldValue("
					+ entity.getClassName() + "Base."
					+ lockId.getName().toUpperCase() + ");");
			out.println("Long newLockid = Long.valueOf(aDBObject.get"
					+ lockId.getName() + "());");
			out.println("if(oldLockid == null) {");
			out.tab();
			out.println("aDBObject.set" + lockId.getName()
					+ "(YFCEntity.NO_LOCKID);");
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("aDBObject.set" + lockId.getName()
					+ "(oldLockid.longValue());");
			out.untab();
			out.println("}");
			out.println("update(ctx, aDBObject, newLockid);");
			out.untab();
			out.println("}");
			out.println(2);
		}
		out
				.println("public void update(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {");
		out.tab();
		out.println("this.update(ctx, (" + entity.getClassName()
				+ "Base)aDBObject);");
		out.untab();
		out.println("}");
		out.println();

		out.println("public void update(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject.getDBContext() == null ){");
		out.tab();
		out.println("aDBObject.setDBContext(ctx);");
		out.untab();
		out.println("}");
		out.println("basicUpdate(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);
		
		
		
		out.println("protected void update(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject, Long newLockid) throws YFCDBException {");
		out.tab();
		out.println("aDBObject.beforeUpdate();");
	
		out.println("if ( suppressHistory(ctx, \"update\") ) {");
		out.tab();
		out
				.println("throw new YFCException(PLTErrorCodes.YCP_UPDATE_WHILE_HISTORY_SUPPRESSED);");
		out.untab();
		out.println("}");

		if (!entity.isHangOff()) {
			out.println("if (!aDBObject.isBaseCopy()){");
			out.tab();
			out.println("updateHangoffRecursive(ctx, aDBObject);");
			out.untab();
			out.println("}");
		}

		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");

		Attribute modifyUserId = entity.getAttribute("ModifyUserId");
		Attribute modifyProgId = entity.getAttribute("ModifyProgId");
		Attribute modifyTS = entity.getAttribute("ModifyTS");

		if (modifyProgId != null) {
			out.println("aDBObject.set" + modifyProgId.getName()
					+ "(ctx.getProgID());");

		}
		if (modifyUserId != null) {
			out.println("aDBObject.set" + modifyUserId.getName()
					+ "(ctx.getUserID());");
		}

		// Classes generated for the upgrade utility do not set ModifyTS here
		if (!genForUpgradeUtilityClass && modifyTS != null) {
			String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
			if (modifyTS.getJavaType().equalsIgnoreCase("YDate")) {
				defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
			}
			out.println("aDBObject.set" + modifyTS.getName() + "("
					+ defaultVal + ");");
				}
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out
				.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_UPDATE, aDBObject);");
		out
				.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_BEFORE_DB_UPDATE, aDBObject);");
		out.untab();
		out.println("}");
		
		if (!YFCCommon.isVoid(lockId)) {
			out.println("boolean lockidCheck = aDBObject.get"
					+ lockId.getName() + "() != YFCEntity.NO_LOCKID;");

		}
		out.println();
		out.println("StringBuffer updclause = new StringBuffer();");
		out.println("StringBuffer updclauseLog = new StringBuffer();");
		out.println();
		out.println("getPreparedStatementForUpdate(aDBObject, newLockid, updclause, updclauseLog);");
		out.println();
		out.println("updclause.deleteCharAt(0);");
		out.println();
		out
		.println("updclause.insert(0,\"update \" + getSQLComment() + \" \" + getTableName() + \"  set \" );");
		out.println("updclause.append(\" WHERE \");");
		out.println("updclauseLog.deleteCharAt(0);");
		out.println();
		out
		.println("updclauseLog.insert(0,\"update \" + getSQLComment() + \" \" + getTableName() + \"  set \" );");
		out.println("updclauseLog.append(\" WHERE \");");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("if ( lockidCheck ) {");
			out.tab();
			out.println("updclause.append(\" LOCKID = ? \");");
			out.println("updclause.append(\" AND \");");
			out.println();
			out.println("updclauseLog.append(\" LOCKID = ? \");");
			out.println("updclauseLog.append(\" AND \");");
			out.untab();
			out.println("}");
		}

		StringBuffer sSelect = new StringBuffer();
		String[] pks = entity.getPrimaryKey();
		for (int i = 0; i < pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);

			out.println("updclause.append(\"" + col.getColumnName()
					+ "= ? \");");
			out.println("updclauseLog.append(\"" + col.getColumnName()
					+ "= ? \");");
			if (i != pks.length - 1) {
				out.println("updclause.append(\" AND \");");
				out.println("updclauseLog.append(\" AND \");");
			}
			sSelect.append(",aDBObject." + col.getVariableName());
		}
		out.println("String updateLog = updclauseLog.toString();");
		out.println();
		out.println("startTimer(\""+entity.getClassName() + "DBHome.update\");");
		out.println("sqlLog(updateLog);");
		out.println();
		out.println("java.sql.PreparedStatement pstmt = null;");
		out.println("try {");
		out.tab();
		out
				.println("pstmt = prepareCall(ctx, aDBObject.getResolvedPool(), updclause.toString());");
		out
				.println("aDBObject.setResolvedPool(ctx.getLastColonyPool());");
		out.println("int paramIndex = 1;");
		boolean isTS = false;
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute col = (Attribute) i.next();
			if(col.isVirtual()) {
				continue;
			}
			String varName = col.getVariableName();
			isTS = col.getName().equalsIgnoreCase("createts") || col.getName().equalsIgnoreCase("modifyts"); 

			// For createTs and CreateProgid and createuserid we will never need
			// to update these fields
			if (col.getName().compareToIgnoreCase("CreateTS") != 0
					&& col.getName().compareToIgnoreCase("CreateProgId") != 0
					&& col.getName().compareToIgnoreCase("CreateUserId") != 0
					&& !col.isPrimaryKey()) {
				// Since the lock-id needs to be incremented and processed
				// differently, branch out for the update
				// of the incremented lockid here.
				if (!YFCCommon.isVoid(lockId)
						&& col.getName().compareToIgnoreCase("LockId") == 0) {
					out
							.println("long lock = newLockid == null ? getNextLockId(aDBObject."
									+ varName + ") : newLockid.longValue();");
					out.println("pstmt.setLong(paramIndex,lock);");
					out.println("paramIndex++ ;");
					out.println("aDBObject.fireLockIdChange(lock);");
					continue;
				}
				 if (col.getJavaType().equals("String") && !col.getType().equals("CLOB")) {
					generateUpdateCheck(col, varName);

					if (col.isNullable()) {
						// Allowed value is null so we store a null into the db
						out.println("if ( aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.VARCHAR);");
						out.untab();
						out.println("} else {"); // not null
						out.tab();
						out.println("pstmt.setString(paramIndex,fixDBStringForPS(aDBObject." + varName + ","
								+ col.isInUpperCaseOnly() + "));");
						out.untab();
						out.println("}");
						out.println("paramIndex++ ;");
					} else {
						out.println("if ( aDBObject."
								+ varName
								+ " != null ) {");
						out.tab();
						out
								.println("pstmt.setString(paramIndex,fixDBStringForPS(aDBObject."
										+ varName
										+ ","+col.isInUpperCaseOnly()+"));");
						out.println("paramIndex++ ;");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YDate")) {
					generateUpdateCheck(col, varName);

					// Void dates are stored as null or as the null date
					out.println("if (YFCCommon.isVoid(aDBObject." + varName + ") ) {");
				out.tab();
					if (col.isNullable()) {
						out.println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
					out.println("paramIndex++ ;");
					} else {
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out
								.println("pstmt.setTimestamp(paramIndex,new Timestamp(YDate.getNullDate().getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				}
						out.untab();
					 out.println("} else {");
					 out.tab();
					out.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
							+ varName + ".getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					generateUpdateCheck(col, varName);

					// Void timestamps are stored as null or as the null timestamp
					   out.println("if (YFCCommon.isVoid(aDBObject." + varName + ") ) {");
					out.tab();
					if (col.isNullable()) {
						out
								.println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
						out.println("paramIndex++ ;");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("pstmt.setTimestamp(paramIndex,new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						out.println("paramIndex++ ;");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("} else {");
					out.tab();
					out
							.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
									+ varName + ".getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {
				generateUpdateCheck(col, varName);
				
				// Null times are stored as null or as the null timestamp
				   out.println("if (aDBObject." + varName + " == null ) {");
				   out.tab();
				if (col.isNullable()) {
				   out
							   .println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
					out.println("paramIndex++ ;");
				} else {
				   out.println("if ( aDBObject." + varName + " != null ) {");
				   out.tab();
				   out
						   .println("pstmt.setTimestamp(paramIndex,new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
				   out.println("paramIndex++ ;");
				   out.untab();
				   out.println("}");
				}
				   out.untab();
				   out.println("} else {");
				   out.tab();
				   out
						.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
								+ varName + ".getYTimestamp().getTime()));");
				   out.println("paramIndex++ ;");
				   out.untab();
				   out.println("}");
				   out.untab();
				   out.println("}");
				} else if (col.getJavaType().equals("boolean")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setBoolean(paramIndex,aDBObject."
							+ varName + ");");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if ("CLOB".equals(col.getType())) {
					generateUpdateCheck(col, varName);
					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out
								.println("pstmt.setNull(paramIndex, Types.CLOB);");
						out.untab();
						out.println("} else {");
						out.tab();
						out
								.println("pstmt.setCharacterStream(paramIndex,new java.io.StringReader(aDBObject."
										+ varName
										+ "),aDBObject."
										+ varName
										+ ".length());");
						out.untab();
						out.println("}");
					} else {
						out
								.println("pstmt.setCharacterStream(paramIndex,new java.io.StringReader(aDBObject."
										+ varName
										+ "),aDBObject."
										+ varName
										+ ".length());");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if ("BLOB".equals(col.getType())) {
					generateUpdateCheck(col, varName);
					out.println("if (aDBObject." + varName + " == null ) {");
					out.tab();
					out.println("pstmt.setNull(paramIndex, Types.BLOB);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("byte[] buf = (byte[]) aDBObject." + varName	+ ";");
					out.println("pstmt.setBinaryStream(paramIndex,new java.io.ByteArrayInputStream(buf),buf.length);");
					out.untab();
					out.println("}");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("long")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setLong(paramIndex,aDBObject."
							+ varName + ");");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("Long")) {
					generateUpdateCheck(col, varName);
					
					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.DECIMAL);");
						out.untab();
					out.println("} else {");
					out.tab();
						out.println("pstmt.setLong(paramIndex,aDBObject."
							+ varName + ".longValue());");
					out.untab();
					out.println("}");
					} else {
						out.println("pstmt.setLong(paramIndex,aDBObject."
								+ varName + ".longValue());");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("double")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
							+ varName + "," + col.getDecimalDigits()
							+ "));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("Double")) {
					generateUpdateCheck(col, varName);

					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.DECIMAL);");
						out.untab();
					out.println("} else {");
					out.tab();
						out
								.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
										+ varName
										+ ".doubleValue()," 
										+ col.getDecimalDigits()
										+ "));");
					out.untab();
					out.println("}");
					} else {
						out
						.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
								+ varName
								+ ".doubleValue()," 
								+ col.getDecimalDigits()
								+ "));");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else {
					throw new UnsupportedOperationException("Found undefined type ["+col.getJavaType()+"] for Entity ["+entity.getName()+"] for Column name ["+col.getColumnName()+"] having datatype ["+ col.getDataType() +"].\n");
				}
			}
		}
		if (!YFCCommon.isVoid(lockId)) {
			out.println("if ( lockidCheck ) {");
			out.tab();
			out.println("pstmt.setLong(paramIndex++,aDBObject."
					+ lockId.getVariableName() + ");");
			out.untab();
			out.println("}");
		}
		for (int i = 0; i < pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);
			if ( "NUMBER".equals(col.getType()) ) {
				out.println("pstmt.setLong(paramIndex++,aDBObject."
						+ col.getVariableName() + ");");
			} else {
				out.println("setStringIntoPS(ctx,aDBObject.getResolvedPool(),pstmt,paramIndex++,aDBObject."
						+ col.getVariableName() + ","+col.isInUpperCaseOnly()+","+isCharField(col) +" );");
			}
		}

		out.println("int euRetVal = pstmt.executeUpdate();");
		out.println("if ( euRetVal!= 1 ) {");
		out.tab();
		out.println("YFCException yex = new YFCException(YFCDBException.YFC_DB_UPDATE_OPERATION_FAILED);");
		out.println("yex.setAttribute(\"ErrorRelatedMoreInfo\",\"The Statement that was being executed is [\"+updateLog+\"]\");");
		out.println("throw yex;");
		out.untab();
		out.println("}");
		out.println("aDBObject.setFlags(false);");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("aDBObject." + lockId.getVariableName() + " = lock;");
		}
		out.untab();
		out.println("} catch (SQLException ex) { ");
		out.tab();
		out.println(" YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(this), getTableCode());");
		out.println(" dbex.setSqlStatement(updateLog);");
		out.println("throw dbex;");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("endTimer(\""+entity.getClassName() + "DBHome.update\", updateLog);");
		out.println("closeStatement(pstmt); ");
		out.untab();
		out.println("}");

		if (entity.isAuditRequired()) {
			out.println("handleUpdateAudit(ctx, aDBObject, false);");
		}
		if ( entity.getColonyMap() != null ) {
			ColonyMap map = entity.getColonyMap();
			String varName = map.getAttribute().getVariableName();
			out.println();
			out.println("String newColonyId = aDBObject.getNewColonyAssignment();");
			out.println("if(!YFCCommon.isVoid(newColonyId)) {");
			out.tab();
			out.println("PLTColonySync.getInstance().manageColonyMap(ctx, \""+ map.getMapType()+"\", aDBObject."+varName+", newColonyId);");
			out.println("aDBObject.resetNewColonyAssignment();");
			out.untab();
			out.println("}");
		}
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_AFTER_DB_UPDATE, aDBObject);");
		out.untab();
		out.println("}");
		out.println("aDBObject.afterUpdate();");
		out.untab();
		out.println("}");
		out.println(2);
		// Update with a where clause
		out.println("/** ");
		out
				.println("* Updates the record based on the whereclause passed as String");
		out.println("* @param ctx YFCDBContext object");
		out.println("* @param aDBObject  - " + entity.getClassName() + "Base object for the entity");
		out.println("* @param pltQryBuilder the where clause as String.");
		out.println("* @return nothing int.");
		out.println("*");
		out.println("*/");
		out.println("public int updateWithWhere(YFCDBContext ctx,"
						+ entity.getClassName()
						+ "Base aDBObject, PLTQueryBuilder pltQryBuilder) throws YFCDBException {");
		out.tab();
		out
				.println("return updateWithWhere(ctx, aDBObject, pltQryBuilder, false);");
		out.untab();
		out.println("}");
		out.println(2); 
		
		
		out.println("public int updateWithWhere(YFCDBContext ctx,"
						+ entity.getClassName()
						+ "Base aDBObject, PLTQueryBuilder pltQryBuilder, boolean forceLockid) throws YFCDBException {");
		out.tab();
		out.println("List attributeList = new ArrayList();");
		out.println("if ( suppressHistory(ctx, \"updateWithWhere\") ) {");
		out.tab();
		out
				.println("throw new YFCException(PLTErrorCodes.YCP_UPDATE_WHILE_HISTORY_SUPPRESSED);");
		out.untab();
		out.println("}");
		out.println("if ( pltQryBuilder != null  ) {");
		out.tab();
		out.println("pltQryBuilder = pltQryBuilder.clone();");
		out.untab();
		out.println("}");
		
		if (!entity.isHangOff()) {
			out.println("updateHangoffRecursive(ctx, aDBObject);");
		}
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return 0;");
		out.untab();
		out.println("}");

		if (modifyProgId != null) {
			out.println("aDBObject.set" + modifyProgId.getName()
					+ "(ctx.getProgID());");
		}
		if (modifyUserId != null) {
			out.println("aDBObject.set" + modifyUserId.getName()
					+ "(ctx.getUserID());");
		}

		// Classes generated for the upgrade utility do not set ModifyTS here
		if (!genForUpgradeUtilityClass && modifyTS != null) {
			String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
			if (modifyTS.getJavaType().equalsIgnoreCase("YDate")) {
				defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
			}
			out.println("aDBObject.set" + modifyTS.getName() + "("
					+ defaultVal + ");");
		}
		
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out
				.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_UPDATE_WITH_WHERE,pltQryBuilder);");
		out.untab();
		out.println("}");
		
		if (!YFCCommon.isVoid(lockId)) {
			out.println("boolean lockidCheck = aDBObject.get"
					+ lockId.getName() + "() != YFCEntity.NO_LOCKID;");
		}

		out.println("StringBuffer updclause = new StringBuffer();");
		out.println("List    clobList = null;");
		out.println("List blobList= null;");

		out.println("int euRetVal=0;");
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute col = (Attribute) i.next();
			
			if(col.isVirtual()) {
				continue;
			}
			
			String varName = col.getVariableName();
			isTS = col.getName().equalsIgnoreCase("createts") || col.getName().equalsIgnoreCase("modifyts"); 

			if(col.getName().equalsIgnoreCase("LockId"))
			{
				out.println("if(forceLockid) {");
				out.tab();
			}
			// For createTs and CreateProgid and createuserid we will never need
			// to update these fields
			if (col.getName().compareToIgnoreCase("CreateTS") != 0
					&& col.getName().compareToIgnoreCase("CreateProgId") != 0
					&& col.getName().compareToIgnoreCase("CreateUserId") != 0
					&& !col.isPrimaryKey()) {
				 if (col.getJavaType().equals("String") && !"CLOB".equals(col.getType())) {
					if (col.isNullable() ) {
						generateUpdateCheck(col, varName);
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("if ( aDBObject." + varName + "==null) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append('\\'');");
						out.println("updclause.append(fixDBString(aDBObject."
								+ varName + ","+col.isInUpperCaseOnly()+"));");
						out.println("updclause.append('\\'');");
						out.untab();
						out.println("}");
						out.untab();
						out.println("}");
						out.tab();
						out.untab();
					} else {
						generateUpdateCheck(col, varName);
						out.println("if ( aDBObject." + varName	+ " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("updclause.append('\\'');");
						out.println("if ( aDBObject." + varName	+ ".length() != 0 ){ ");
						out.tab();
						out.println("updclause.append(fixDBString(aDBObject."
								+ varName + ","+col.isInUpperCaseOnly()+"));");
						out.untab();
						out.println("}else{");
						out.tab();
						out.println("updclause.append(' ');");
						out.untab();
			out.println("}");
						out.println("updclause.append('\\'');");
						out.untab();
						out.println("}");
						out.untab();
						out.println("}");
					}
				} else if (col.getJavaType().equals("YDate")) {
					// Handles null values and SQL supported dates and timestamps
					generateUpdateCheck(col, varName);
					if (col.isNullable() ) {
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("if ( YFCCommon.isVoid(aDBObject."
										+ varName
										+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("updclause.append(formatTimestamp(aDBObject."
										+ varName
										+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					// For SQL supported timestamps and YTimestamps to null out the DB value
					generateUpdateCheck(col, varName);

					if (col.isNullable() ) {

						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("if ( YFCCommon.isVoid(aDBObject."
										+ varName
										+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("updclause.append(formatTimestamp(aDBObject."
										+ varName
										+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {
					// For SQL supported timestamps and YTime to null out the DB value
					generateUpdateCheck(col, varName);
					
					if (col.isNullable() ) {
						
						out
						.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
						out.println("if ( YFCCommon.isVoid(aDBObject."
								+ varName
								+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
						.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
						out
						.println("updclause.append(formatTimestamp(aDBObject."
								+ varName
								+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("boolean")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out
							.println("updclause.append('\\'');updclause.append(aDBObject."
									+ varName + "?'1':'0');updclause.append('\\'');");
					out.untab();
					out.println("}");
				} else if ("CLOB".equals(col.getType())) {
					hasClob = true;
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out.println("if ( aDBObject." + varName
							+ ".length() != 0 ) {");
					out.tab();
						out
						.println("updclause.append('?');");
					out
							.println("if ( clobList == null ) clobList = new ArrayList();");
					out
							.println("clobList.add(aDBObject." + varName + ");");
					out.println("if(attributeList == null) attributeList = new ArrayList();");
					out.println("YFCAttrType attribute = new YFCAttrType(\""
									+ col.getColumnName()
									+ "\",aDBObject."
									+ varName
									+ ",\"clob\");");
					out.println("attributeList.add(attribute);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("updclause.append('\\'');");
					out.println("updclause.append(' ');");
					out.println("updclause.append('\\'');");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if ("BLOB".equals(col.getType())) {
					hasBlob = true;
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out.println("if ( aDBObject." + varName
							+ ".length != 0 ) {");
					out.tab();
						out
						.println("updclause.append('?');");
					out
							.println("if ( blobList == null ) blobList = new ArrayList();");
					out
							.println("blobList.add(aDBObject." + varName + ");");
					out.println("if(attributeList == null) attributeList = new ArrayList();");
					out.println("YFCAttrType attribute = new YFCAttrType(\""
									+ col.getColumnName()
									+ "\",aDBObject."
									+ varName
									+ ",\"blob\");");
					out.println("attributeList.add(attribute);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("updclause.append('\\'');");
					out.println("updclause.append(' ');");
					out.println("updclause.append('\\'');");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.isNullable() && ("Double".equals(col.getJavaType()) || "Long".equals(col.getJavaType())) ) {
					generateUpdateCheck(col, varName);
					out.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
					out.println("if ( aDBObject." + varName	+ "==null) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
					out.println("} else {");
						out.tab();
					if ("Double".equals(col.getJavaType()) ) {
						out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + ".doubleValue(),"+col.getDecimalDigits() + "));");
					} else {
						out.println("updclause.append(aDBObject." + varName + ");");
					}
							out.untab();
							out.println("}");
						out.untab();
						out.println("}");
				} else {
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()	+ ") ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()	+ " = \");");
					if ("DOUBLE".equalsIgnoreCase(col.getJavaType()) ) {
						if ("Double".equals(col.getJavaType()) ) {
							out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + ".doubleValue(),"+col.getDecimalDigits() + "));");
						} else {
						out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + "," +col.getDecimalDigits() + "));");
					}
					} else {
						out.println("updclause.append(aDBObject." + varName + ");");
					}
					out.untab();
					out.println("}");
				}
			}

			if(col.getName().equalsIgnoreCase("LockId"))
			{
				out.untab();
				out.println("} else {");
				out.tab();
				out.println("updclause.append(\"," + col.getColumnName()
						+ " = " + col.getColumnName() + " + 1\");");
				out.untab();
				out.println("}");
				
			}
		}



		out.println("updclause.deleteCharAt(0);");
		out.println();
		out.println();
		out
				.println("updclause.insert(0,\"update \"+getSQLComment()+\" \"+getTableName()+\"  set \" );");
		out
				.println("if(!YFCCommon.isVoid(pltQryBuilder))");
		out.tab();
		out.println("updclause.append(pltQryBuilder.getWhereClause());");
		out.untab();
		
		out.println("startTimer(\""+entity.getClassName() + "DBHome.update\");");
		out.println("sqlLog(updclause);");
		
			out.println("PreparedStatement pstmt = null;");
		
		out.println("try {");
		out.tab();
		out.println("pstmt = prepareCall(ctx,aDBObject.getResolvedPool(),updclause.toString());");
		
		
		
		out.println("int attrCount=0;");
		out.println("YFCAttrType[] attrArray=null;");
		out.println("if(!YFCCommon.isVoid(pltQryBuilder)){");
		out.tab();
		out.println("for(int i=0; i<pltQryBuilder.getColumnValues().length;i++){");
		out.println("attributeList.add(pltQryBuilder.getColumnValues()[i]);}");
		
		
		out
		.println("attrArray = new YFCAttrType[attributeList.size()];");
		
		
		out.println("for(int i=0; i<attributeList.size(); i++){");
		out.tab();
		out.println("attrArray[i]=(YFCAttrType) attributeList.get(i);");
		out.println("}}");
		out.untab();

		out
		.println("super.setObjectsIntoPS(ctx, pstmt, attrArray);");
		out.untab();
		out.println("euRetVal = pstmt.executeUpdate();");
		out.println("aDBObject.setFlags(false);");
		out.untab();
		out.println("} catch (SQLException ex) { ");
		out.tab();
		out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
		out.println(" dbex.setSqlStatement(updclause.toString());");
		out.println("throw dbex;");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("endTimer(\""+entity.getClassName() + "DBHome.update\",updclause.toString());");
		out.println("closeStatement(pstmt); ");
		out.untab();
		out.println("}");
		
		
		out.untab();
		out.println("return euRetVal;");
		out.println("}");
		out.println(2);
		
	}




	/**
	 * This leaves the flag block open. The caller must emit its closing brace.
	 */
	private void generateUpdateCheck(Attribute col, String varName) {
		out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
		out.tab();
		// A version check is added only when the column has version arguments.
		String versionParams = EntityClassGenerator.getValidateVersionArgs(col, true);
		if (versionParams != null) {
			out.println("if ( aDBObject." + varName + " != null ) {");
			out.tab();
			out.println("validateFeatureVersion(aDBObject, " + versionParams + ");");
			out.untab();
			out.println("}");
		}
	}
	
	private void generateDelete() {
		try {
			Attribute lockId = entity.getAttribute("LockId");

			// Setting NO_LOCKID first makes the delete skip the lock-id condition.
			out.println("public void deleteNoCheck(YFCDBContext ctx,"+entity.getClassName()+"Base aDBObject) throws YFCDBException {");
			out.tab();
			if (!YFCCommon.isVoid(lockId)) {
				out.println("aDBObject.set"+ lockId.getName() +"(YFCEntity.NO_LOCKID);");
			}
			out.println("delete(ctx,aDBObject, true);");
			out.untab();
			out.println("}");
			
			out.println(2);
			out.println("public void delete(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {");
			out.tab();
			out.println("this.delete(ctx, ("+entity.getClassName()+"Base)aDBObject);");
			out.untab();
			out.println("}");

			out.println();
			out.println("public void delete(YFCDBContext ctx,"+entity.getClassName()+"Base aDBObject)  {");
			out.tab();
			out.println("if ( aDBObject.getDBContext() == null ) {");
			out.tab();
			out.println("aDBObject.setDBContext(ctx); ");
			out.untab();
			out.println("}");
			out.println("basicDelete(ctx, aDBObject);");
			out.untab();
			out.println("}");
			
			out.println();
			generateDeleteForHangOff(lockId);
			
			out.println("/** ");
			out.println("* Delets the record based on the pltQryBuilder passed");
			out.println("* @param ctx YFCDBContext object");
			out.println("* @param pltQryBuilder PLTQueryBuilder Object.");
			out.println("* @return int.");
			out.println("*");
			out.println("*/");
			
			out.println(2);
			out.println("public int deleteWithWhere(YFCDBContext ctx,"
					   + "PLTQueryBuilder pltQryBuilder)  {");
			out.tab();
			// The builder is cloned so that data-security extensions can change it without
			// touching the caller's instance.
			out.println("if ( pltQryBuilder != null  ) {");
			out.tab();
			out.println("pltQryBuilder = pltQryBuilder.clone();");
			out.untab();
			out.println("}");
			out.println("if(!DISABLE_EXTENSIONS) {");
			out.tab();
			out.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_DELETE_WITH_WHERE,pltQryBuilder);");
			out.untab();
			out.println("}");
			
			out.println("StringBuffer deleteStmt = new StringBuffer(\"DELETE \").append(getSQLComment()).append(\"  FROM \").append(getTableName());");
			out.println("deleteStmt.append(\" \");");
						
			// With no query builder there is no WHERE clause, so every row of the table is
			// deleted.
			out.println("if(!YFCCommon.isVoid(pltQryBuilder))");
			out.tab();
			out.println("deleteStmt.append(pltQryBuilder.getWhereClause());");
			out.untab();
			
			out.println("if ( suppressHistory(ctx, \"deleteWithWhere\") ) {");
			out.tab();
			out.println("throw new YFCException(PLTErrorCodes.YCP_DELETE_WHILE_HISTORY_SUPPRESSED);");
			out.untab();
			out.println("}");
			
			out.println("java.sql.PreparedStatement pstmt = null;");
			out.println("int euRetVal=0;");
			out.println("try {");
			out.tab();
		    out.println("startTimer(\"" + entity.getClassName() + "DBHome.delete\");");
			out.println("sqlLog(deleteStmt);");
            out.println("pstmt = prepareCall(ctx, null, deleteStmt.toString());");
			
			out.println("if(!YFCCommon.isVoid(pltQryBuilder))");
			out.tab();
			out.println("super.setObjectsIntoPS(ctx, pstmt, pltQryBuilder.getColumnValues());");
			out.untab();
            out.println("euRetVal= pstmt.executeUpdate();");
			out.untab();
			out.println("} catch (SQLException ex) { ");
			out.tab();
			out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
			out.println(" dbex.setSqlStatement(deleteStmt.toString());");
			out.println("throw dbex;");
			out.untab();
			out.println("} finally {");
			out.tab();
		    out.println("endTimer(\"" + entity.getClassName() + "DBHome.delete\",deleteStmt.toString());");
		    out.println("closeStatement(pstmt); ");
			out.untab();
			out.println("}");
			out.println();
			out.untab();
			out.println("return euRetVal;");
			out.println("}");
			
		    out.println(2);
			
		}catch (Exception e) {
		  YFCException yex = new YFCException(e);
		  yex.setAttribute("ErrorInDelete", entity.getTableName());
		  throw yex;
		}
	}

	/**
	 * The generated resetCache does nothing. This class keeps no cache to reset.
	 */
	protected void generateResetCache() {
		out.println("public void resetCache(YFCDBContext ctx)  {");
		out.println("}");
	}

	private void generatePurge() {
		try {
			out.println("public void purge(YFCDBContext ctx,"+entity.getClassName()+"Base aDBObject)  {");
			out.tab();
			// A purge deletes this row but never its hang-offs.
			out.println("delete(ctx, aDBObject, false);");
			out.untab();
			out.println("}");

			out.println();
		} catch (Exception e) {
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorInDelete", entity.getTableName());
			throw yex;
		}
	}
	
	private void generateDeleteForHangOff(Attribute lockId) {
		out.println("public void delete(YFCDBContext ctx,"+entity.getClassName()+"Base aDBObject, boolean bDeleteHangoff)  {");
		out.tab();
		out.println("aDBObject.beforeDelete();");
		out.println("StringBuffer deleteStmt = new StringBuffer(\"DELETE \").append(getSQLComment()).append(\"  FROM \").append(getTableName()).append(\" WHERE \");");
		// History suppression is checked before any SQL runs, so nothing is deleted when it is
		// active.
		out.println("if ( suppressHistory(ctx, \"delete\") ) {");
		out.tab();
		out.println("throw new YFCException(PLTErrorCodes.YCP_DELETE_WHILE_HISTORY_SUPPRESSED);");
		out.untab();
		out.println("}");
		
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_BEFORE_DB_DELETE, aDBObject);");
		out.untab();
		out.println("}");
		
		// Handle tracking
		generateTracking("deleteRecord");
		out.println();

		// Handle LockId
		if (!YFCCommon.isVoid(lockId)) {
			// A record whose lock id is NO_LOCKID is deleted without an optimistic-lock check.
			// deleteNoCheck relies on this.
			out.println("boolean lockidCheck = aDBObject.get"+ lockId.getName() +"() != YFCEntity.NO_LOCKID;");
			out.println("if ( lockidCheck ) {");
			out.tab();
			// The lock condition goes before the key columns and ends with its own AND. The bind
			// loop below must set the lock id first to match this order.
			out.println("deleteStmt.append(\" LOCKID = ? \");");
			out.println("deleteStmt.append(\" AND \");");
			out.untab();
			out.println("}");
		}
		
		String[] pks = entity.getPrimaryKey();
		for(int i=0; i<pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);
			if ( i != 0 ) {
				out.println("deleteStmt.append(\" AND \");");
			}
			out.println("deleteStmt.append(\""+col.getColumnName()+"= ? \");");
		}
		
		out.println("PreparedStatement stmt = null;");
		out.println("try {");
		out.tab();
	    out.println("startTimer(\"" + entity.getClassName() + "DBHome.delete\");");
		out.println("sqlLog(deleteStmt);");
         out.println("stmt = prepareCall(ctx, aDBObject.getResolvedPool(), deleteStmt.toString());");
		out.println("int parameterIndex = 1;");

		if (!YFCCommon.isVoid(lockId)) {
			out.println("if ( lockidCheck ) {");
			out.tab();
			out.println("stmt.setLong(parameterIndex++, aDBObject.get"+ lockId.getName()+"());");
			out.untab();
			out.println("}");
		}
		
		// Key values are bound in primary-key order, the same order the WHERE text was built.
		// NUMBER columns use setLong; all other types use setStringIntoPS.
		for(int i=0; i<pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);
			if ( "NUMBER".equals(col.getType()) ) {
				out.println("stmt.setLong(parameterIndex++,aDBObject."+col.getVariableName()+");");
			}
			else {
				out.println("setStringIntoPS(ctx,ctx.getLastColonyPool(),stmt,parameterIndex++,aDBObject."+col.getVariableName()+","+col.isInUpperCaseOnly()+","+isCharField(col)+");");
			}
		}

		
		out.println("if ( stmt.executeUpdate() != 1 ) {");
		out.tab();
		out.println("YFCException yex = new YFCException(YFCDBException.YFC_DB_DELETE_OPERATION_FAILED);");
		out.println("yex.setAttribute(\"ErrorRelatedMoreInfo\",\"The Statement that was being executed is [\"+deleteStmt+\"]\");");
		out.println("throw yex;");
		out.untab();
		out.println("}");
		
		out.untab();
		out.println("} catch (SQLException ex) { ");
		out.tab();
		out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
		out.println(" dbex.setSqlStatement(deleteStmt.toString());");
		out.println("throw dbex;");
		out.untab();
		out.println("} finally {");
		out.tab();
	    out.println("endTimer(\"" + entity.getClassName() + "DBHome.delete\",deleteStmt.toString());");
	    out.println("closeStatement(stmt); ");
		out.untab();
		out.println("}");

		// Handle Audit
		if(entity.isAuditRequired()) {
			out.println("handleDeleteAudit(ctx, aDBObject, false);");
		}
		
		// Handle ColonyMap
		if ( entity.getColonyMap() != null ) {
			ColonyMap map = entity.getColonyMap();
			String varName = map.getAttribute().getVariableName();
			out.println("PLTColonySync.getInstance().deleteColonyMap(ctx, \""+map.getMapType()+"\", aDBObject."+varName+");");
			out.println("aDBObject.resetNewColonyAssignment();");
		}
		
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_AFTER_DB_DELETE, aDBObject);");
		out.untab();
		out.println("}");
		
		out.println("aDBObject.afterDelete();");
		out.println();
		// Hang-off rows are removed recursively only for a parent entity that has hang-offs, and
		// only when the caller asks for it. Purge passes false.
		if (!entity.isHangOff()) {
			if ( entity.hasHangoff() ) {
				out.println("if (bDeleteHangoff) {");
				out.tab();
				out.println("deleteHangoffRecursive(ctx, aDBObject);");
				out.untab();
				out.println("}");
			}
		}
		out.untab();
		out.println("}");
	}
	
	/**
	 * All the overloads end in selectEntityWithWhereClause. Missing arguments default to no update
	 * lock, no wait and all columns.
	 */
	public void generateSelectWithWhere() {
		
		
		String className = entity.getClassName();

		
		
		out.println("/**");
		out.println(" *");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @return");
		out.println(" * @throws YFCDBException)");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by selectWithWhere(YFCDBContext ctx,PLTQueryBuilder queryBuilder)");
		out.println(" */");

		out.println();
		out.println("public " + className + " selectWithWhere(" + "YFCDBContext ctx,String aWhereClause)");
		out.println("throws YFCDBException {");
		out.println("	return selectWithWhere(ctx,aWhereClause,null);");
		out.println("}");
		
		
		out.println("/**");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @param columns");
		out.println(" * @return");
		out.println(" * @throws YFCDBException)");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by selectWithWhere(YFCDBContext ctx,PLTQueryBuilder queryBuilder,Set columns)");
		out.println(" */");
		
		out.println();
		out.println("public " + className + " selectWithWhere(" + "YFCDBContext ctx,String aWhereClause,Set columns)");
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("return selectWithWhere(ctx, aWhereClause, false ,false,columns);");
		out.println("}");
		
		out.println("/**");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @param forUpd");
		out.println(" * @param wait"); 
		out.println(" * @return");
		out.println(" * @throws YFCDBException)");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by selectWithWhere(YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait)");
		out.println(" */");
		
		out.println();
		out.println("public " + className + " selectWithWhere("
				+ "YFCDBContext ctx,String aWhereClause, boolean forUpd, boolean wait)");
		out.println("throws YFCDBException {");
		out.println("	return selectWithWhere(ctx,aWhereClause,forUpd,wait,null);");
		out.println("}");
		
		out.println("/**");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @param forUpd");
		out.println(" * @param wait"); 
		out.println(" * @param columns");
		out.println(" * @return");
		out.println(" * @throws YFCDBException)");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by selectWithWhere(YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait,Set columns)");
		out.println(" */");
		
		out.println();
		out.println("public " + className + " selectWithWhere("
				+ "YFCDBContext ctx,String aWhereClause, boolean forUpd, boolean wait,Set columns){");
		out.tab();
		out.println("return (" + className
				+ ")super.selectEntityWithWhereClause(ctx,aWhereClause, forUpd, wait,columns);");
		out.untab();
		out.println("}");
		
		out.println("public " + className + " selectWithWhere(" + "YFCDBContext ctx,PLTQueryBuilder queryBuilder)");
		out.println("throws YFCDBException {");
		out.println("	return selectWithWhere(ctx,queryBuilder,null);");
		out.println("}");
		
		out.println("public " + className + " selectWithWhere("
				+ "YFCDBContext ctx,PLTQueryBuilder queryBuilder,Set columns)");
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("return selectWithWhere(ctx, queryBuilder, false ,false,columns);");
		out.println("}");
		
		out.println("public " + className + " selectWithWhere("
				+ "YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait)");
		out.println("throws YFCDBException {");
		out.println("	return selectWithWhere(ctx,queryBuilder,forUpd,wait,null);");
		out.println("}");
		
		out.println("public " + className + " selectWithWhere("
				+ "YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait,Set columns){");
		out.tab();
		out.println("return (" + className
				+ ")super.selectEntityWithWhereClause(ctx,queryBuilder, forUpd, wait,columns);");
		out.untab();
		out.println("}");
	}	
		
	public void generateCustomMethod(CustomMethod cm) {
		String name = cm.getName();
		List<CustomMethod.Param> params = cm.getParams();

		// maxVal starts as one past the highest placeholder index in the where clause. "A = {0}
		// AND B > {2}" gives 3, even though {1} never appears.
		int maxVal = new MessageFormat(cm.getWhereClause()).getFormatsByArgumentIndex().length;
		String wc = cm.getWhereClause();
		
        // Each match is an operator token plus a placeholder, such as "= {0}" or ">= {1}". The
        // operator is cut from the text and kept per index, so the generated method can put it
        // back with its bind marker, or replace it with IS NULL.
        Pattern regexp = Pattern.compile("\\s*([^\\s]+)\\s*\\{(\\d+)\\}");
        Matcher m = regexp.matcher(wc);
		StringBuffer wcbuff = new StringBuffer();
		int parsepos = 0;
		Map<Integer, String> paramOpMap = new HashMap<Integer, String>();
		Map<Integer, Integer> posOverrideMap = new HashMap<Integer, Integer>();
        while(m.find() && parsepos < wc.length()) {
			int start = m.start();
			if(start > parsepos) { 
				wcbuff.append(wc.substring(parsepos, start));
			}
			parsepos = m.end();
			String type = m.group(1);
			Integer paramNum = Integer.parseInt(m.group(2));
			// When one parameter is used with two different operators, as in "A = {0} OR B !=
			// {0}", the second use gets a new index past maxVal ({1} here, and maxVal becomes 2).
			// posOverrideMap records 1 -> 0, so that slot still reads method parameter 0 but can
			// carry its own operator.
			if(paramOpMap.containsKey(paramNum)) {
				if(!type.equals(paramOpMap.get(paramNum))) {
					posOverrideMap.put(maxVal, paramNum);
					paramNum = maxVal;
					maxVal++;
				}
			}
			// The operator is dropped from the text here; args[n] supplies it at runtime, together
			// with "?" or the NULL form.
			wcbuff.append(" {"+paramNum+"}");
			paramOpMap.put(paramNum, type);
		}
		if(parsepos < wc.length()) {
			wcbuff.append(wc.substring(parsepos));
		}
		wc = wcbuff.toString();
		
		// ordering lists the placeholder indices in the order they appear in the rewritten text.
		// This is the order of the "?" markers, so attrs must be filled in this order. An index
		// that appears twice is listed twice.
		List<Integer> ordering = new ArrayList<Integer>();
		StringTokenizer stok = new StringTokenizer(wc, "{}", true);
		while(stok.hasMoreTokens()) {
			String tok = stok.nextToken();
			if("{".equals(tok)) {
				tok = stok.nextToken();
				Integer val = Integer.valueOf(tok);
				ordering.add(val);
				tok = stok.nextToken();
				// A "{" must be followed by a number and then "}". Any other shape stops
				// generation.
				if(!"}".equals(tok)) {
					throw new IllegalArgumentException("Invalid token: '"+tok+"', expecting '}'");
				}
			}
		}
		
		// The rewritten clause is compiled once per generated class and then formatted on each
		// call.
		out.println("private final MessageFormat wc"+name+" = new MessageFormat(\""+wc+"\");");
		if ( "select".equals(cm.getType()) ) {
			out.println("public "+entity.getClassName()+" selectWith"+name+"(YFCDBContext ctx,");
		}
		else {
			out.println("public List listWith"+name+"(YFCDBContext ctx,");
		}
		out.tab();
		out.tab();
		for ( int i=0; i<params.size(); i++ ) {
			CustomMethod.Param p = params.get(i);
			out.println((i != 0 ? "," : "") + p.getType()+"  "+p.getName());
		}
		// List methods take a trailing row count. Select methods return a single entity.
		if ( "list".equals(cm.getType()) ) {
			out.println(",int count");
		}
		out.untab();
		out.println(") {");
		out.untab();
		out.tab();
		
		// args is sized to maxVal, so every index, including the override slots, has an entry for
		// format().
		out.println("Object[] args = new Object["+maxVal+"]; ");
		out.println("List<YFCAttrType> attrs = new ArrayList<YFCAttrType>("+ordering.size()+");");

		boolean[] handled = new boolean[maxVal];
		for(Integer p : ordering) {
			Integer paramPos = p;
			if(posOverrideMap.containsKey(p)) {
				paramPos = posOverrideMap.get(p);
			}
			// The placeholder index, after any override, is taken as the position in the method's
			// parameter list. Index 0 is the first declared parameter.
			CustomMethod.Param pa = params.get(paramPos);
			String type = YFCCommon.isVoid(pa.getType()) ? "String" : pa.getType();
			Attribute column = entity.getAttributeByColumnName(pa.getColumnName());
			String attrName = column.getName().toUpperCase();
			String valExp = "String".equals(type) ? "fixDBStringForPS("+pa.getName()+")" : pa.getName();
			String attrString = "attrs.add(new YFCAttrType("+entity.getClassName()+"."+attrName+", "+valExp+", \""+type+"\"));";
			// A repeated index reuses the args text set at its first use. It binds a value only
			// when the argument is non-null, because the null form of args has no "?" to bind.
			if(handled[p]) {
				out.println("if ( "+pa.getName()+" != null ) {");
				out.tab();
				out.println(attrString);
				out.untab();
				out.println("}");
			}
			else {
				out.println("if ( "+pa.getName()+" == null ) {");
				out.tab();
				String op = paramOpMap.get(p);
				// Nullable columns compare against SQL NULL. "=" and "!=" become IS NULL and IS
				// NOT NULL. Any other operator is emitted as "<op> NULL".
				if(column.isNullable()) {
					if("=".equals(op)) {
						out.println("args["+p+"] = \"IS NULL\";");
					}
					else if("!=".equals(op)) {
						out.println("args["+p+"] = \"IS NOT NULL\";");
					}
					else if(op != null) {
						out.println("args["+p+"] = \""+op+" NULL\";");
					}
					else {
						out.println("args["+p+"] = \"NULL\";");
					}
				}
				else if("String".equals(type)) {
					if(op == null) {
						out.println("args["+p+"] = \"' '\";");
					}
					else {
						out.println("args["+p+"] = \""+op+" ' '\";");
					}
				}
				else {
					// A null argument for a non-nullable, non-String column makes the generated
					// method throw instead of running the query.
					out.println("throw new NullPointerException(\""+pa.getName()+" is null\");");
				}
				out.untab();
				out.println("} else {");
				out.tab();
				if(op == null) {
					out.println("args["+p+"] = \"?\";");
				}
				else {
					out.println("args["+p+"] = \""+op+" ?\";");
				}
				out.println(attrString);
				out.untab();
				out.println("}");
			}
			handled[p] = true;
		}
		
		// Indices that never appear in the text are set to null, so every args slot has a value
		// before format().
		for(int i=0; i<maxVal; i++) {
			if(!handled[i]) {
				out.println("args["+i+"] = null;");
				handled[i] = true;
			}
		}
		
		out.println("String whereClause = wc"+name+".format(args);");
		out.println("YFCAttrType[] params = attrs.toArray(new YFCAttrType[attrs.size()]);");
		String mapVarName = null;
		if ( entity.getColonyMap() != null ) {
			String mapCol = entity.getColonyMap().getAttribute().getColumnName();
			for(CustomMethod.Param p : params) {
				if(YFCCommon.equals(mapCol, p.getColumnName())) {
					mapVarName = p.getName();
					break;
				}
			}
		}
		// The colony partition is pushed only when a parameter maps to the colony column and a
		// colony id resolves. The finally block pops it under the same condition, so pushes and
		// pops stay paired.
		if ( mapVarName != null ) {
			out.println("String partitionId = null;");
			out.println("String colonyId = ColonyConfig.getInstance().getColonyIdMapping(ctx, \""+entity.getColonyMap().getMapType()+"\", "+mapVarName+");");
			out.println("if(colonyId != null) {");
			out.tab();
			out.println("partitionId = ctx.getPoolResolver().pushPartition(\"dbSelect"+cm.getName()+"\");");
			out.println("ctx.getPoolResolver().addFact(\"ColonyId\", colonyId);");
			out.untab();
			out.println("}");
			out.println("try {");
			out.tab();
		}
		if ( "select".equals(cm.getType()) ) {
			out.println("return ("+entity.getClassName()+")selectEntityWithWhereClausePS(ctx,whereClause,false,false,null,params);");
		}
		else {
			out.println("return listEntitiesWithWhereClausePS(ctx,whereClause,count,null,params);");
		}
		if ( mapVarName != null ) {
			out.untab();
			out.println("} finally {");
			out.tab();
			out.println("if(colonyId != null) {");
			out.tab();
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.untab();
		out.println("}");
		
	}





  private void generateOldCustomMethod(CustomMethod cm)
  {
    String name = cm.getName();
    List params = cm.getParams();
    out.println("MessageFormat wc"+name+ " = new MessageFormat(\""+cm.getWhereClause()+"\");");

    if ("select".equals(cm.getType())){
      out.println("public "+entity.getClassName()+" selectWith"+name+"(YFCDBContext ctx,");
    } else {
      out.println("public List listWith"+name+"(YFCDBContext ctx,");
    }
    out.tab();
    out.tab();
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println((i!=0?",":"") + p.getType() + "  "+p.getName() );
    }
    if ("list".equals(cm.getType())){
      out.println(",int count");
    }
    out.untab();
    out.println(") {");
    out.untab();
    out.tab();

    out.println("Object[] args = new Object[] { ");
    out.tab();
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println((i!=0?",":"") + p.getName() );
    }
    out.untab();
    out.println("};");
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println("if ( isNull(args["+i+"]) ) ");
      out.tab();
      out.println("args["+i+"] = \"" + p.getColumnName() + "\";");
      out.untab();
      out.println("else {");
      out.tab();

      if ("YDate".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YDate)args["+i+"]) +\"\";");
      }else if ("YTimestamp".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YTimestamp)args["+i+"]) +\"\";");
      }else if ("YTime".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YTime)args["+i+"]) +\"\";");
      }else{
        out.println("args["+i+"] = \"\'\" + String.valueOf(args["+i+"]).replace(\"\'\", \"\'\'\")+\"\'\";");
      }
      out.untab();
      out.println("}");
    }
    out.println("String whereClause = wc"+name+".format(args);");
    out.println("return "+cm.getType()+"WithWhere(ctx,whereClause"+ ("list".equals(cm.getType()) ? ",count" :"")+");");
    out.untab();
    out.println("}");
  }

  private void generateComplexQueryWC() {
    out.println();
    out.println("addAdvancedWhereClause(sbuf, element, tableCode);");
    out.println();
  }

  private void generateGetWC( String funcName, String conditionOp, boolean isWhereClause) {
    out.println("public  String  " + funcName + "(YFCElement element,String tableCode) {");
    out.tab();
    out.println("StringBuffer sbuf = new StringBuffer();");
    out.println("boolean notFirst = false;");

    // do regular attributes

    for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
      Attribute attr = (Attribute) j.next();
      if(attr.isExcludeFromQuery())
       {
             out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
             continue;
       }
      if (attr.getXMLGroup() == null && !attr.isVirtual() && !attr.isExtended()) {
        if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
              && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
         if(!attr.isQueryAllowed()) {
              out.println("validateCompressionAttribute(element,\"" + attr.getXMLName() + "\" ); ");
         }else{
          Attribute shadowattr = attr.getCaseInsensitiveAttribute();
          String shadow = "null";
          if ( shadowattr != null ) {
            shadow = "\"" + shadowattr.getColumnName() + "\"";
          }

          out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\",element,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
         }
          }
        else if("YTime".equalsIgnoreCase(attr.getJavaType())){
        		out.println("notFirst = addWhereClauseForYTime(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
        }
        else if("YTimestamp".equalsIgnoreCase(attr.getJavaType())){
            out.println("notFirst = addWhereClauseForDates(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
        }
      else if("YDate".equalsIgnoreCase(attr.getJavaType())){
          out.println("notFirst = addWhereClauseForDates(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
      }
        else{
          System.out.println(attr.getJavaType());
          genGetWC(attr, "element", conditionOp);
          }
      }
    }

    Iterator i = entity.getXMLGroups().iterator();
    while ( i.hasNext() ) {
      String groupName = (String) i.next();
              if (isWhereClause) {
                  out.println("getWhereClauseFor"+groupName+"Group(sbuf, element, tableCode);");
                } else {
                  out.println("getIntersectWhereClauseFor"+groupName+"Group(sbuf, element, tableCode);");
                }

      out.println();
    }

    if ( isWhereClause ) {
        out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
      out.println("if (intersect !=null){");
      out.tab();
      out.println("String sIntersectWith = getIntersectingClause(intersect,tableCode);");
      out.println("if (!isVoid(sIntersectWith)){");
      out.tab();

      out.println("if (notFirst){");
      out.tab();
      out.println("sbuf.append(\" AND \").append( sIntersectWith ).append(\" \");");
      out.untab();
      out.println("}");
      out.println("else{");
      out.tab();
      out.println("sbuf.append(\" \").append( sIntersectWith ).append(\" \");");
      out.println("notFirst=true;");
      out.untab();
      out.println("}");

      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

    if ( isWhereClause ) {
      generateComplexQueryWC();
    }

    out.println("if ( sbuf.length() > 0 )  { ");
    out.tab();
    out.println("sbuf.insert(0,\" ( \");");
    out.println("sbuf.append(\" ) \");");
    out.untab();
    out.println("}");
    if(!entity.isHangOff() && entity.hasHangoff()){
        if(entity.isHasHistory()){
          out.println("YFCQueryBuilder.EntityNode retVal = null;");
          out.println("if(getTableCode().endsWith(\"_H\")){");
          out.tab();
          out.println("retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + "_H "+ entity.getTableName()+ "_H\", sbuf.toString(), null);");
          out.untab();
          out.println("}else{");
          out.tab();
          out.println("retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + " "+ entity.getTableName()+ "\", sbuf.toString(), null);");
          out.untab();
          out.println("}");
      }else{
          out.println("YFCQueryBuilder.EntityNode retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + " "+ entity.getTableName()+ "\", sbuf.toString(), null);");
        }
      if (isWhereClause) {
        generateGetWCForHanoff();
      }
      out.println("YFCQueryBuilder qb = new YFCQueryBuilder();");
      out.println("String sWhere = qb.getWhereClause(retVal);");
      out.println("int iIndex = sWhere.indexOf(\"WHERE\");");
      out.println("if(iIndex == -1) {");
      out.tab();
      out.println("return sWhere;");
      out.untab();
      out.println("} else {");
      out.tab();
      out.println("return sWhere.substring(iIndex + 5);");
      out.untab();
      out.println("}");
    }else{
      out.println("return sbuf.toString();");
    }
    out.untab();
    out.println("}");


    for (Iterator i1 = entity.getXMLGroups().iterator(); i1.hasNext(); ) {
      String groupName = (String) i1.next();
             if (isWhereClause) {
          out.println("protected void getWhereClauseFor"+groupName+"Group(StringBuffer sbuf, YFCElement element, String tableCode) {");
        } else {
          out.println("protected void getIntersectWhereClauseFor"+groupName+"Group(StringBuffer sbuf, YFCElement element, String tableCode) {");
        }
      out.tab();
      out.println("YFCElement "+groupName+"Node = element.getChildElement(\""+ groupName +"\");");
      out.println("if ( "+ groupName +"Node != null ) {" );
      out.tab();
      out.println("boolean notFirst = (sbuf.length() == 0) ? false : true;");

      for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
        Attribute attr = (Attribute) j.next();
        if(attr.isExcludeFromQuery())
         {
               out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
               continue;
         }
        if (groupName.equals(attr.getXMLGroup())) {
          if ( !attr.isVirtual() ) {
            if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
               && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
                  Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                  String shadow = "null";
                  if ( shadowattr != null ) {
                    shadow = "\"" + shadowattr.getColumnName() + "\"";
                  }
              out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\","+groupName+"Node,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
            } else {
            genGetWC(attr, groupName+"Node", conditionOp);
            }
          }
        }
      }
      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

  }

  private void generateGetWCForHanoff(){
    out.println();
    out.println("YFCElement eHangoff = element.getChildElement(\"Extn\");");
    out.println("if(eHangoff != null) {");
    out.tab();
    for (Iterator i = entity.relationShipIterator();i.hasNext();){
      RelationShip rs = (RelationShip)i.next();
      if (rs.isVirtual() || !rs.isHangOff()) continue;
      Entity child = entityRepository.getEntity(rs.getEntityName());
        if(isParent(entity,rs) && "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany"))
          {
            out.println("YFCElement "+ rs.getChildListXMLName() + "= eHangoff.getChildElement(\""+ rs.getChildListXMLName() +"\");");
            out.println("if(" + rs.getChildListXMLName() +"!= null) {");
            out.tab();
            out.println("YFCElement "+rs.getChildXMLName() + " = "+ rs.getChildListXMLName() +".getChildElement(\""+ rs.getChildXMLName() + "\") ;");
            out.println("if ( "+ rs.getChildXMLName() +" != null ) {");
            out.tab();
            if(child.isHasHistory()){
               out.println("YFCQueryBuilder.EntityNode "+ rs.getChildXMLName() +"Node = null;");
               out.println("if(getTableCode().endsWith(\"_H\")){");
               out.tab();
               out.println(rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + "_H "+ child.getTableName() + "_H\", "+ child.getClassName() +"_HDBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
               out.untab();
               out.println("}else{");
               out.tab();
               out.println(rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + " "+ child.getTableName() + "\", "+ child.getClassName() +"DBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
               out.untab();
               out.println("}");
            }else{
                out.println("YFCQueryBuilder.EntityNode "+ rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + " "+ child.getTableName() + "\", "+ child.getClassName() +"DBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
            }
            String relWC = getWhereClauseForRelationship(rs, child,entity);
            String relWCForHist = getWhereClauseForRelationshipForHistory(rs, child,entity);
            if(entity.isHasHistory()){
                 out.println("if(getTableCode().endsWith(\"_H\")){");
                 out.tab();
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "_HDBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWCForHist+ "\");");
                 out.untab();
                 out.println("}else{");
                 out.tab();
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "DBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWC + "\");");
                 out.untab();
                 out.println("}");
            }else{
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "DBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWC + "\");");
            }
            out.println("retVal.addChild("+ rs.getChildXMLName() +"Node);");
            out.untab();
            out.println("}");
              out.untab();
              out.println("}");
          }

    }
    out.untab();
    out.println("}");
    out.println();
  }

  private void generateGetExtendedWC(String funcName, String conditionOp, boolean isWhereClause) {
    out.println("public  String  " + funcName + "(YFCElement element,String tableCode) {");
    out.tab();
    out.println("StringBuffer sbuf = new StringBuffer();");
    out.println("boolean notFirst = false;");

    // do regular attributes

    for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
      Attribute attr = (Attribute) j.next();
      if (attr.getXMLGroup() == null && !attr.isVirtual() && attr.isExtended()) {
        if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
           && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
          Attribute shadowattr = attr.getCaseInsensitiveAttribute();
          String shadow = "null";
          if ( shadowattr != null ) {
            shadow = "\"" + shadowattr.getColumnName() + "\"";
          }

          out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\",element,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
        } else {
          genGetWC(attr, "element", conditionOp);
          }
      }
    }

    Iterator i = entity.getXMLGroups().iterator();
    while ( i.hasNext() ) {
      String groupName = (String) i.next();
      if (!"Extn".equalsIgnoreCase(groupName)) continue;

      out.println("YFCElement "+groupName+"Node = element.getChildElement(\""+ groupName +"\");");
      out.println("if ( "+ groupName +"Node != null ) {" );
      out.tab();

      for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
        Attribute attr = (Attribute) j.next();
        if (groupName.equals(attr.getXMLGroup()) && !attr.isVirtual() && attr.isExtended()) {
          if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
             && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
                Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                String shadow = "null";
                if ( shadowattr != null ) {
                  shadow = "\"" + shadowattr.getColumnName() + "\"";
                }
            out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\","+groupName+"Node,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
          }else if("YTime".equalsIgnoreCase(attr.getJavaType())){
        		  out.println("notFirst = addWhereClauseForYTime(false,\"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\","+groupName+"Node,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
          }
          else {
          genGetWC(attr, groupName+"Node", conditionOp);
          }
        }
      }
      out.untab();
      out.println("}");
    }

    if ( isWhereClause ) {
        out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
      out.println("if (intersect !=null){");
      out.tab();
      out.println("String sIntersectWith = getExtendedIntersectingClause(intersect,tableCode);");
      out.println("if (!isVoid(sIntersectWith)){");
      out.tab();

      out.println("if (notFirst){");
      out.tab();
      out.println("sbuf.append(\" AND \").append( sIntersectWith ).append( \" \");");
      out.untab();
      out.println("}");
      out.println("else{");
      out.tab();
      out.println("sbuf.append(\" \").append(sIntersectWith ).append( \" \");");
      out.println("notFirst=true;");
      out.untab();
      out.println("}");

      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

    out.println("if ( sbuf.length() > 0 )  { ");
    out.tab();
    out.println("sbuf.insert(0,\" ( \");");
    out.println("sbuf.append(\" ) \");");
    out.untab();
    out.println("}");
    out.println("return sbuf.toString();");

    out.untab();
    out.println("}");
  }




    private void generateGetColumnNames() {
        out.println("public  String  getOrgColumnName() {");
        out.tab();
        String orgColumnName = entity.getOrgColumnName();
        out.println("return \"" + orgColumnName + "\";");
        out.untab();
        out.println("}");
        out.println(1);

        out.println("public  String  getOrgColumnXMLName() {");
        out.tab();
        Attribute attr = entity.getAttributeByColumnName(orgColumnName);
        // This name is used when no attribute maps to the org column.
        String orgColumnXMLName = "OrganizationCode";
        if (!YFCCommon.isVoid(attr)) {
            orgColumnXMLName = attr.getXMLName();
        }
        out.println("return \"" + orgColumnXMLName + "\";");
        out.untab();
        out.println("}");
        out.println(1);

        out.println("public  String  getNodeColumnName() {");
        out.tab();
        out.println("return \"" + entity.getNodeColumnName() + "\";");
        out.untab();
        out.println("}");
        out.println(1);

    }

    private void generateBothCallingOrgAndOrgColumn() {
        out.println("public final  boolean  hasBothOrgColumnAndCallingOrg(YFCElement element) {");
        out.tab();

        out.println("if (element.hasAttribute(getOrgColumnXMLName()) && element.hasAttribute(\"CallingOrganizationCode\")) {");
        out.tab();
        out.println("return true;");
        out.untab();

        out.println("}");
        out.println("else {");
        out.tab();
        out.println("return false;");
        out.untab();
        out.println("}");

        out.untab();
        out.println("}");
        out.println(1);

    }


    /**
     * Emits the where-clause fragment for one attribute into generated code. That code relies on
     * sbuf, notFirst, tableCode and isHintNeeded already being in scope. Every generated local is
     * prefixed with the attribute name, so two attributes with the same name would declare the
     * same variables twice in one method.
     */
    private void genGetWC(Attribute attr, String nodeName, String conditionOp) {
        String aname = attr.getName();
        String xmlName = attr.getXMLName();

        attr.isNullable();

        // The column name and search mode are declared first because both later branches refer to
        // them.
        if (attr.isCaseInsensitiveSearchEnabled()) {
            out.println("String " + aname + "Column = \"" + attr.getColumnName() + "\";");
            out.println("String " + aname + "CaseInsensitiveSearchMode = getCaseInsensitiveSearchMode(" + aname + "Column);");
        }

        // Date and time values are read with typed getters and turned into timestamp strings. An
        // absent attribute stays null rather than becoming a string.
        if ("YDate".equals(attr.getJavaType())) {
            out.println("YDate " + aname + "Value1 = " + nodeName + ".getYDateAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else if ("YTimestamp".equals(attr.getJavaType())) {
            out.println("YTimestamp " + aname + "Value1 = " + nodeName + ".getYTimestampAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else if ("YTime".equals(attr.getJavaType())) {
            out.println("YTime " + aname + "Value1 = " + nodeName + ".getTimeAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else {
            // Validate attributes for proper numeric values, so that invalid
            // characters in a numeric attribute throw a number format exception
            if ("long".equalsIgnoreCase(attr.getJavaType())) {
                out.println(nodeName + ".getLongAttribute(\"" + xmlName + "\"); // for Validation...");
            }
            if ("double".equalsIgnoreCase(attr.getJavaType())) {
                out.println(nodeName + ".getDoubleAttribute(\"" + xmlName + "\"); // for Validation...");
            }
            out.println("String " + aname + "Value = " + nodeName + ".getAttribute(\"" + xmlName + "\");");
        }

        // For attributes that cannot be queried, the generated code throws if a value is supplied.
        // Generation stops here, so no operator lookup or condition is emitted for that attribute.
        if (!attr.isQueryAllowed()) {
            out.println("if(!YFCCommon.isVoid(" + aname + "Value)) {");
            out.tab();
            out.println("YFCException ex = new YFCException(PLTErrorCodes.YCP_CANNOT_QUERY_COMPRESSED_ATTR);");
            out.println("ex.setAttribute(\"AttributeName\", \"" + xmlName + "\");");
            out.println("throw ex;");
            out.untab();
            out.println("}");
            out.println();
            return;
        }

        if (attr.isCaseInsensitiveSearchEnabled()) {
            // The lower-cased copy is taken before any upper-casing below, and a null value stays
            // null.
            out.println("String " + aname + "ValueLC = (" + aname + "Value == null) ? null : " + aname + "Value.toLowerCase();");
        }

        // Read the query type of the attribute.
        out.println("String " + aname + "OP = " + nodeName + ".getAttribute(\"" + xmlName + "QryType\");");

        if (attr.isInUpperCaseOnly()) {
            out.println("if(" + aname + "Value !=null ){");
            out.tab();
            out.println(aname + "Value = " + aname + "Value.toUpperCase();");
            out.untab();
            out.println(" }");
        }
        // If the "xmlName" matches with attribute in input then put the "="
        // operator for it.
        out.println("if ( (isVoid(" + aname + "OP) && !isVoid(" + aname + "Value)) ) {");
        out.tab();
        out.println("" + aname + "OP = \"EQ\";");
        out.untab();
        out.println("}");

        // A condition is built when both an operator and a value are present. It is also built for
        // BETWEEN, VOID and NOTVOID, which take no single value, and for DATERANGE on date and
        // time types. ISNULL and NOTNULL are accepted only for nullable attributes.
        out.println("if( ( !isVoid(" + aname + "OP) && !isVoid(" + aname + "Value)) ");
        out.tab();
        out.println("|| \"BETWEEN\".equals(" + aname + "OP) ");
        out.println("|| \"VOID\".equals(" + aname + "OP)");
        out.println("|| \"NOTVOID\".equals(" + aname + "OP)");
        if ("YDate".equals(attr.getJavaType()) || "YTimestamp".equals(attr.getJavaType()) || "YTime".equals(attr.getJavaType()))
            out.println("|| \"DATERANGE\".equals(" + aname + "OP)");
        if (attr.isNullable()) {
            out.println("|| \"ISNULL\".equals(" + aname + "OP)");
            out.println("|| \"NOTNULL\".equals(" + aname + "OP)");
        }
        out.untab();
        out.println(" ) {");
        out.tab();
        // The buffer length is recorded before this attribute writes anything, so the opening
        // parenthesis and the join operator can be inserted in front of its condition afterwards.
        out.println("int bufPosition = sbuf.length();");
        out.println("boolean addedCondition = true;");
        out.print(); // just for better code formatting

        out.print("if(\"BETWEEN\".equals(" + aname + "OP) ");

        // DATERANGE shares the range branch with BETWEEN, but only for date and time types.
        if ("YDate".equals(attr.getJavaType()) || "YTimestamp".equals(attr.getJavaType()) || "YTime".equals(attr.getJavaType()))
            out.print("|| \"DATERANGE\".equals(" + aname + "OP) ");
        out.print(") {");
        out.println();

        out.tab();
        // Add the BETWEEN value
        if (!"YDate".equals(attr.getJavaType()) && !"YTimestamp".equals(attr.getJavaType())) {

            if ("YTime".equals(attr.getJavaType())) {
                out.println("YTime " + aname + "Valuef = " + nodeName + ".getTimeAttribute(\"From" + xmlName + "\");");
                out.println("String  " + aname + "value1 = " + aname + "Valuef== null ? null : YFCEntityDBHome.formatTimestamp("
                        + aname + "Valuef);");

                out.println("YTime " + aname + "Valuet = " + nodeName + ".getTimeAttribute(\"To" + xmlName + "\");");
                out.println("String  " + aname + "value2 = " + aname + "Valuet== null ? null : YFCEntityDBHome.formatTimestamp("
                        + aname + "Valuet);");

            } else {
                // Validate attributes for proper numeric values, so that invalid
                // characters in a numeric attribute throw a number format exception
                if ("long".equalsIgnoreCase(attr.getJavaType())) {
                    out.println(nodeName + ".getLongAttribute(\"From" + xmlName + "\"); // for Validation...");
                    out.println(nodeName + ".getLongAttribute(\"To" + xmlName + "\"); // for Validation...");
                }
                if ("double".equalsIgnoreCase(attr.getJavaType())) {
                    out.println(nodeName + ".getDoubleAttribute(\"From" + xmlName + "\"); // for Validation...");
                    out.println(nodeName + ".getDoubleAttribute(\"To" + xmlName + "\"); // for Validation...");
                }
                out.println("String " + aname + "value1 = " + nodeName + ".getAttribute(\"From" + xmlName + "\");");
                out.println("String " + aname + "value2 = " + nodeName + ".getAttribute(\"To" + xmlName + "\");");
            }
        } else {
            String lType = attr.getJavaType();
            String method = "getDateTimeAttribute";

            // Only YDate and YTimestamp reach this branch.
            if (lType.equalsIgnoreCase("YDate")) {
                method = "getYDateAttribute";
            } else if (lType.equalsIgnoreCase("YTimestamp")) {
                method = "getYTimestampAttribute";
            }

            out.println(lType + " " + aname + "Valuef = " + nodeName + "." + method + "(\"From" + xmlName + "\");");

            // DateRange comparison with just date to check the entire date
            out.println("if( \"DATERANGE\".equals(" + aname + "OP) && " + aname + "Valuef != null ) {");
            out.tab();
            out.println(aname + "Valuef.removeTimeComponent();");
            out.untab();
            out.println("}");

            out.println("String  " + aname + "value1 = " + aname + "Valuef== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Valuef);");

            out.println(lType + " " + aname + "Valuet = " + nodeName + "." + method + "(\"To" + xmlName + "\");");

            out.println("if( \"DATERANGE\".equals(" + aname + "OP) ) {");
            out.tab();

            out.println(" if (  " + aname + "Valuet != null ) {");
            out.tab();

            out.println(aname + "Valuet.setEndOfDay();");

            out.untab();
            out.println("}");
            // The operator is rewritten to BETWEEN even when To is absent, so addCondition never
            // receives DATERANGE.
            out.println(aname + "OP = \"BETWEEN\";");

            out.untab();
            out.println("}");

            out.println("String  " + aname + "value2 = " + aname + "Valuet== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Valuet);");
        }

        if (attr.isCaseInsensitiveSearchEnabled()) {
            // Range bounds are lower-cased too, so they compare against the lower-cased search
            // column.
            out.println("String " + aname + "value1LC = (" + aname + "value1 == null) ? null : " + aname + "value1.toLowerCase();");
            out.println("String " + aname + "value2LC = (" + aname + "value2 == null) ? null : " + aname + "value2.toLowerCase();");
        }

        if (!attr.isCaseInsensitiveSearchEnabled()) {
            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");

        } else {
            // ENABLED searches only the lower-cased column, MIXED ORs the original column with the
            // lower-cased one, and any other mode searches only the original column.
            out.println("if(" + aname + "CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "value1LC," + aname + "value2LC," + aname
                    + "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
                    + attr.getCaseInsensitiveAttribute().getJavaType() + "\"," + attr.getCaseInsensitiveAttribute().isNullable()
                    + ");");
            out.untab();


            out.println("} else if(" + aname + "CaseInsensitiveSearchMode.equals(\"MIXED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");
            // In MIXED mode both conditions are joined by OR and then wrapped in one pair of
            // parentheses at bufPosition, so the OR stays inside this attribute's group.
            // addedCondition ends up holding the result of the second call only.
            out.println("sbuf = sbuf.append(\" OR \");");
            out.println("addedCondition = addCondition(sbuf," + aname + "value1LC," + aname + "value2LC," + aname
                    + "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
                    + attr.getCaseInsensitiveAttribute().getJavaType() + "\"," + attr.getCaseInsensitiveAttribute().isNullable()
                    + ");");
            out.untab();

            out.println("} else{");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");
            out.untab();
            out.println("}");
        }

        out.untab();
        out.println("}else{");
        out.tab();

        if (!attr.isCaseInsensitiveSearchEnabled()) {
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            // The text index hint is applied at most once per generated query, because
            // isHintNeeded is cleared after the first hint is set.
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");
        } else {
            out.println("if(" + aname + "CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "ValueLC,null," + aname + "OP,tableCode+\"."
                    + attr.getCaseInsensitiveSearchColumn() + "\",\"" + attr.getCaseInsensitiveAttribute().getJavaType() + "\", "
                    + attr.getCaseInsensitiveAttribute().isNullable() + "," + attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
                    + attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");


            out.println("} else if(" + aname + "CaseInsensitiveSearchMode.equals(\"MIXED\")){");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"." + attr.getColumnName()
                    + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");

            out.println("sbuf = sbuf.append(\" OR \");");


            out.println("addedCondition = addCondition(sbuf," + aname + "ValueLC,null," + aname + "OP,tableCode+\"."
                    + attr.getCaseInsensitiveSearchColumn() + "\",\"" + attr.getCaseInsensitiveAttribute().getJavaType() + "\", "
                    + attr.getCaseInsensitiveAttribute().isNullable() + "," + attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
                    + attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");

            out.println("} else{");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"." + attr.getColumnName()
                    + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");
            out.println("}");
        }


        out.untab();
        out.println("}");
        // The first condition that is added gets only parentheses and sets notFirst. Every later
        // one is prefixed with conditionOp. With "AND" and two conditions the buffer reads " ( c1
        // ) " followed by " AND ( c2 ) ".
        out.println("if ( notFirst && addedCondition ) {");
        out.tab();
        out.println("sbuf.insert(bufPosition,\" " + conditionOp + " ( \");");
        out.println("sbuf.append(\" ) \");");
        out.untab();
        out.println("} else if (addedCondition){");
        out.tab();
        out.println("sbuf.insert(bufPosition,\" ( \");");
        out.println("sbuf.append(\" ) \");");
        out.println("notFirst = true;");
        out.untab();
        out.println("}");

        out.untab();
        out.println("}");
        out.println(1);
    }


    /**
     * Only the first enterprise-column attribute is used. When there is none, neither getter is
     * generated at all.
     */
    private void generateGetEnterpriseColName() {
        Attribute entCol = null;
        for (Iterator attrIter = entity.attributeIterator(); attrIter.hasNext();) {
            Attribute attrItem = (Attribute) attrIter.next();
            if (attrItem.isEnterpriseColumn()) {
                entCol = attrItem;
                break;
            }
        }
        if (entCol != null) {
            out.println("public final String getEnterpriseColName() {");
            out.tab();
            // This returns the attribute's name, not its column name.
            out.println("return \"" + entCol.getName() + "\";");
            out.untab();
            out.println("}");

            out.println(2);

            out.println("public final String getEnterpriseColXMLName() {");
            out.tab();
            out.println("return \"" + entCol.getXMLName() + "\";");
            out.untab();
            out.println("}");
        }
    }





	/**
	 * Emits two methods. getWhereClauseNodeForMainTable filters only this table.
	 * getWhereClauseNode adds a child node for each non-virtual relationship whose XML element is
	 * present in the input.
	 */
	private void generateGetWCNodeExtn() {
		
		out.println("protected  YFCQueryBuilder.EntityNode  getWhereClauseNodeForMainTable(YFCDBContext ctx, YFCElement element, boolean useQryBldr) {");
		out.tab();
		out.println("YFCQueryBuilder.EntityNode retVal = null; ");
		
		// Build the where clause with a PLTQueryBuilder when requested, otherwise with a StringBuffer
		out.println("if ( useQryBldr ) {");
		out.tab();
			out.println("PLTQueryBuilder pltQueryBuilder = new PLTQueryBuilder(false);");
		  	out.println("pltQueryBuilder.appendQueryBuilder(getWhereClausePS(element));");

			// The calling-organization filter is emitted only for org/node-configured entities.
			// The builder branch below repeats the same logic with strings and must be kept in
			// step with this one.
			if (entity.isOrgNodeConfigured()) {		
				out.println("if (ctx != null && !hasBothOrgColumnAndCallingOrg(element)) {");
			
				out.tab();
		
				out.println("if (element.hasAttribute(\"CallingOrganizationCode\") || element.hasAttribute(\"CallingNodeKey\")) {");
				out.tab();
		
				// The generated code writes these attributes into the caller's element before
				// handing it to the config manager, so the input element is changed as a side
				// effect.
				out.println("element.setAttribute(\"TableName\", getTableName());");
				out.println("element.setAttribute(\"OrgColumnName\", getOrgColumnName());");
				out.println("element.setAttribute(\"NodeColumnName\", getNodeColumnName());");
				out.println("PLTQueryBuilder callingOrgQryBlrd= getConfigManagerInstance().getCallingOrgWhereClausePS(ctx,element);");
				out.println("if ( !isVoid(callingOrgQryBlrd) && callingOrgQryBlrd.hasQueryAdded())	{");
				out.tab();
				
				out.println("if (pltQueryBuilder.hasQueryAdded())");
				out.tab();
				out.println("pltQueryBuilder.appendAND();");
				out.untab();
		
				// The parentheses keep any OR inside the calling-org clause from binding to the
				// conditions before it. AND is added only when the builder already holds a
				// condition, so a lone calling-org clause does not start with AND.
				out.println("pltQueryBuilder.appendOpenParenthesis().appendQueryBuilder(callingOrgQryBlrd).appendCloseParenthesis();");
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
			}
			out.println("retVal = new YFCQueryBuilder.EntityNode(getTableName() +\"  \" + getTableCode(),pltQueryBuilder,null);");
			
		out.untab();
		out.println("}else {");
		
		out.tab();
		
		out.println("StringBuffer sWhereClause = new StringBuffer(getWhereClause(element));");
		
			if (entity.isOrgNodeConfigured()) {		
				out.println("if (ctx != null && !hasBothOrgColumnAndCallingOrg(element)) {");
			
				out.tab();
		
				out.println("if (element.hasAttribute(\"CallingOrganizationCode\") || element.hasAttribute(\"CallingNodeKey\")) {");
				out.tab();
		
				out.println("element.setAttribute(\"TableName\", getTableName());");
				out.println("element.setAttribute(\"OrgColumnName\", getOrgColumnName());");
				out.println("element.setAttribute(\"NodeColumnName\", getNodeColumnName());");
				out.println("String sCallingWhere= getConfigManagerInstance().getCallingOrgWhereClause(ctx,element);");
				out.println("if ( !isVoid(sCallingWhere))	{");
				out.tab();
		
				out.println("if (sWhereClause.length() > 0)");
				out.tab();
				out.println("sWhereClause.append(\" AND \");");
				out.untab();
		
				// Same rule as the builder branch: with an empty where clause this gives
				// "(clause)", and with "A = 1" it gives "A = 1 AND (clause)".
				out.println("sWhereClause.append(\"(\").append(sCallingWhere).append(\")\");");
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
			}
		
			out.println("retVal = new YFCQueryBuilder.EntityNode(getTableName() +\"  \" + getTableCode(),sWhereClause.toString(),null);");
				
		out.untab();
		out.println("}");
		
		out.println("retVal.setContext(ctx);");
		out.println("retVal.setTableName(getTableName());");
					
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println(1);
		out.println("public  YFCQueryBuilder.EntityNode  getWhereClauseNode(YFCDBContext ctx, YFCElement element, boolean useQryBldr) {");
		out.tab();

		boolean bHangoff = false;
		
		if (entity.hasHangoff() && !entity.isHangOff()) {			
			// eHangOff is declared only here. The blocks below that read it are emitted only when
			// the entity is not a hang-off, and they depend on this declaration being present.
			out.println("YFCElement eHangOff = element.getChildElement(\"Extn\");");
			bHangoff = true;
		}
		
		// Child nodes are added in relationship-iterator order after the main-table node exists,
		// so retVal is never null when addChild runs.
		out.println("YFCQueryBuilder.EntityNode retVal = getWhereClauseNodeForMainTable(ctx, element, useQryBldr);");
		
		Iterator i = entity.relationShipIterator();
		while (i.hasNext()) {

			RelationShip rs = (RelationShip) i.next();

			// Virtual relationships never contribute a join node.
			if ((rs.isVirtual() == true)) {
				continue;
			}

			// The parent and child checks are separate ifs, not if/else. A relationship that
			// satisfies both emits both blocks.
			if (isParent(entity, rs)) {//this entity is the parent

				if ("Bidirectional".equals(rs.getType())) {
					if (rs.getCardinality().equals("OneToMany")) {//also the Child in a bidi relationship with 1:M

						Entity child = entityRepository.getEntity(rs.getEntityName());
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => get value from the Extn field
						if (!entity.isHangOff() && rs.isHangOff()) {
							out.println("if(eHangOff != null) {");
							out.tab();
							out.println("YFCElement  " + rs.getChildListXMLName() + " = eHangOff.getChildElement(\"" + rs.getChildListXMLName() + "\") ;");
						} else {
							out.println("YFCElement  " + rs.getChildListXMLName() + " = element.getChildElement(\"" + rs.getChildListXMLName() + "\") ;");
						}
					

						out.println("if ( " + rs.getChildListXMLName() + " != null ) {");
						out.tab();

						// With ConsiderAllChildCriteria set, each matching child element becomes
						// its own node. Otherwise only the first child element is used.
						if (rs.isMultiChildCriteriaSupport()) {
							out.println("if ( " + rs.getChildListXMLName() + ".getBooleanAttribute(\"ConsiderAllChildCriteria\")) {");
							out.tab();
							out.println("YFCNodeList ListOf" + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getElementsByTagName(\"" + rs.getChildXMLName() + "\");");
							out.println("for (Iterator i = ListOf" + rs.getChildXMLName() + ".iterator(); i.hasNext();) {");
							out.tab();
							out.println("YFCElement " + rs.getChildXMLName() + " = (YFCElement)i.next();");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							String relWC = getWhereClauseForRelationship(rs, child, entity);
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							out.println(rs.getChildXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							String childCols = getRelationShipAttributes(rs, child, entity, "COLUMNS", false);
							String parentXMLNames = getRelationShipAttributes(rs, child, entity, "XMLNAMES", false);
							out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
							out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}else {");
							out.tab();
							out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							
							//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
							if (!entity.isHangOff() && rs.isHangOff()) {
								out.untab(); 
								out.println("}");
							}
							
							out.untab();
							out.println("}");
						} else {
							out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							String relWC = getWhereClauseForRelationship(rs, child, entity);
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							String childCols = getRelationShipAttributes(rs, child, entity, "COLUMNS", false);
							String parentXMLNames = getRelationShipAttributes(rs, child, entity, "XMLNAMES", false);
							out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
							out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
							out.println(rs.getChildXMLName() + "Node.setDBHome(" + child.getClassName() + "DBHome.getInstance());");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							
							//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
							if (!entity.isHangOff() && rs.isHangOff()) {
								out.untab();
								out.println("}"); 
							}
						}
					} else //also the Child in 1:1
					if (rs.getCardinality().equals("OneToOne")) {
						Entity aChild = entityRepository.getEntity(rs.getEntityName());
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => get value from the Extn field
						if (!entity.isHangOff() && rs.isHangOff()) {
							out.println("if(eHangOff != null) {");
							out.tab();
							out.println("YFCElement  " + rs.getChildXMLName() + " = eHangOff.getChildElement(\"" + rs.getChildXMLName() + "\") ;");	
						} 
						else {
							out.println("YFCElement  " + rs.getChildXMLName() + " = element.getChildElement(\"" + rs.getChildXMLName() + "\") ;");
						}
						
						out.println("if ( " + rs.getChildXMLName() + " != null)  {");
						out.tab();
						String relWC = getWhereClauseForRelationship(rs, aChild, entity);
						out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + aChild.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
						
						if (rs.isMultiChildCriteriaSupport()) {
							out.println(rs.getChildXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
						}
						out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
						String childCols = getRelationShipAttributes(rs, aChild, entity, "COLUMNS", false);
						String parentXMLNames = getRelationShipAttributes(rs, aChild, entity, "XMLNAMES", false);
						out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
						out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
						out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
						out.println(rs.getChildXMLName() + "Node.setDBHome(" + aChild.getClassName() + "DBHome.getInstance());");
						out.untab();
						out.println("}");
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
						if (!entity.isHangOff() && rs.isHangOff()) {	
							out.untab();
							out.println("}"); 
						}
					}
				}
			} //end of this entity is the parent

			if (isChild(entity, rs)) { //this entity is a Child

				// get the parent entity in this relationship
				Entity parent = entityRepository.getEntity(rs.getForeignEntity());

				out.println("YFCElement " + rs.getXMLName() + "Element = element.getChildElement(\"" + rs.getXMLName() + "\") ;");
				// The recursion into the parent's home passes a nested element each time, so it
				// stops once that element is absent. Without the null check, a bidirectional
				// parent and child would keep calling each other.
				out.println("// Should not get Parent if the element is null and this is a bidirectional relationship as the parent will try to get me => ...");
				out.println("if ( " + rs.getXMLName() + "Element != null)  {");
				out.tab();

				String relWC = getWhereClauseForRelationship(rs, entity, parent);
				out.println("YFCQueryBuilder.EntityNode " + rs.getXMLName() + "Node = " + parent.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getXMLName() + "Element,useQryBldr);");

				if (rs.isMultiChildCriteriaSupport()) {
					out.println(rs.getXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
				}
				out.println(rs.getXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
				String childCols = getRelationShipAttributes(rs, entity, parent, "COLUMNS", true);		
				String parentXMLNames = getRelationShipAttributes(rs, entity, parent, "XMLNAMES", true);
				out.println(rs.getXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
				out.println(rs.getXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
				out.println(rs.getXMLName() + "Node.setDBHome(" + parent.getClassName() + "DBHome.getInstance());");
				out.println("retVal.addChild(" + rs.getXMLName() + "Node);");
				out.untab();
				out.println("}");
			}//end of this entity is a Child

		} //end of all relationships
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println(1);

	}
	
	/**
	 * Emits a helper that picks the unique index with the most attributes, all of which must be
	 * present in the element ("&&"). The strict "<" keeps the earlier index on a tie. For example,
	 * with (A) and (A,B) both fully present, (A,B) wins with matchedCardinality 2. The helper
	 * returns null when no unique index is complete.
	 */
	private void generateSelectWithKeyForTableWithSharedKeyAttributes() {
		out.println("private String getStrictestSelectWithKeyWhereClause(YFCDBContext ctx,YFCElement element) {");
		out.tab();
		out.println("String whereClause = null;");
		out.println("int matchedCardinality = 0;");
		
		Iterator i = entity.getIndices().iterator();
		while (i.hasNext()) {
			Index index = (Index)i.next();
			if (index.isUnique()) {
				index.getColumnNames();			
				Attribute[] attrs = index.getAttributes();
				out.println("if ( " + getXMLExistanceCheck(attrs,"element","&&") + " && matchedCardinality <" + attrs.length + ") {");
				out.tab();
				generateIsNullVariables(attrs,"element");
				out.println("whereClause =  " + getWC(attrs,"element") + " ;");
				out.println("matchedCardinality =  " + attrs.length + ";");
				out.untab();
				out.println("}");
			}
		}
		
		out.println("return whereClause;");
		out.untab();
		out.println("}");
	}
	
	/**
	 * The emitted selectWithKey is one if/else-if chain. It tries the primary key first, then the
	 * shared-key helper, then each other unique index in iterator order. The first key with any
	 * attribute present ("||") wins.
	 */
	private void generateSelectWithKey() {

		boolean entityHasSharedkeys = hasSharedKeyAttribute(this.entity);
		if(entityHasSharedkeys)
			generateSelectWithKeyForTableWithSharedKeyAttributes();
		
		out.println("public  " + entity.getClassName() + "     selectWithKey(YFCDBContext ctx,YFCElement element) {");
		out.tab();
		out.println("String whereClause = null;");
		if ( entity.usePreparedStmtForSelect() ) {
			out.println("Object [] arr = null; ");
		}
		
		boolean useColonyMap = entity.getColonyMap() != null;
		boolean usePkForColony = EntityClassGenerator.keyDeterminesColony(entity);
		boolean needsPartition = (useColonyMap || usePkForColony);
		
		if (useColonyMap) {
		    out.println("String colonyId = null;");
		}
		if (usePkForColony) {
		    out.println("String primaryKeyForColony = null;");
		}

		String[] pks = entity.getPrimaryKey();
		Attribute[] pkAttr = new Attribute[pks.length];
		for (int i = 0; i < pks.length; i++) {
			pkAttr[i] = entity.getAttribute(pks[i]);
		}

		if ( entity.usePreparedStmtForSelect() ) {
			out.println("if ( " + getXMLExistanceCheck(pkAttr, "element", "||") + " ){ ");
			out.tab();
			generateIsNullVariables(pkAttr, "element");
			out.println("whereClause =  " + getWCPS(pkAttr, "element") + " ;");
			genWCPSArr("arr", pkAttr, "element");

			// A colony id is looked up only when the key is a single column that is the colony-map
			// column.
			if (pkAttr.length == 1 && isColonyMapAttribute(pkAttr[0])) {
				generateGetColonyIdFromXML("colonyId", "element", pkAttr[0]);
			}

			if (usePkForColony) {
				// Only the first primary-key attribute is used to resolve the colony.
				out.println("primaryKeyForColony = element.getAttribute(\"" + pkAttr[0].getXMLName() + "\");");
			}
			
			out.untab();
			out.println("}");
		} else {
			out.println("if ( " + getXMLExistanceCheck(pkAttr, "element", "||") + " ) {");
			out.tab();
			generateIsNullVariables(pkAttr, "element");
			out.println("whereClause =  " + getWC(pkAttr, "element") + " ;");
			
			if (pkAttr.length == 1 && isColonyMapAttribute(pkAttr[0])) {
				generateGetColonyIdFromXML("colonyId", "element", pkAttr[0]);
			}

			if (usePkForColony) {
				out.println("primaryKeyForColony = element.getAttribute(\"" + pkAttr[0].getXMLName() + "\");");
			}
			
			out.untab();
			out.println("}");

		}

		if(entityHasSharedkeys) {
			// This must follow the primary-key block's closing brace directly, or the generated
			// else has no matching if. A match here returns straight away, without partition setup
			// or fallback lookup.
			out.println("else if (( whereClause=getStrictestSelectWithKeyWhereClause(ctx,element) ) != null) {");
			out.tab();
			out.println("return selectWithWhere(ctx,whereClause);");
			out.untab();
			out.println("}");
			
		}
			
		Iterator i = entity.getIndices().iterator();
		while (i.hasNext()) {
			Index index = (Index) i.next();
			if (index.isUnique()) {
				index.getColumnNames();
				Attribute[] attrs = index.getAttributes();
				// Arrays.equals compares element by element in order, so an index holding the
				// primary-key columns in a different order is still emitted.
				if (Arrays.equals(attrs, pkAttr)) {
					//PK covered above
					continue;
				}
				if ( entity.usePreparedStmtForSelect() ) {
					out.println("else if ( " + getXMLExistanceCheck(attrs, "element", "||") + " ) { ");
					out.tab();
					generateIsNullVariables(attrs, "element");
					out.println("whereClause = " + getWCPS(attrs, "element") + " ;");
					genWCPSArr("arr", attrs, "element");
					
					if (attrs.length == 1 && isColonyMapAttribute(attrs[0])) {
						generateGetColonyIdFromXML("colonyId", "element", attrs[0]);
					}
					
					out.untab();
					out.println("}");
				} else {
					out.println("else if ( " + getXMLExistanceCheck(attrs, "element", "||") + " ) {");
					out.tab();
					generateIsNullVariables(attrs, "element");
					out.println("whereClause = " + getWC(attrs, "element") + " ;");
					
					if (attrs.length == 1 && isColonyMapAttribute(attrs[0])) {
						generateGetColonyIdFromXML("colonyId", "element", attrs[0]);
					}
					
					out.untab();
					out.println("}");
				}

			}
		}

		// With no usable key, the generated method returns null without querying or pushing a
		// partition.
		out.println("if ( whereClause == null ){ ");
		out.tab();
		out.println("return null;");

		out.untab();
		out.println("}else {");
		out.tab();
		
		if (needsPartition) {
			out.println("String partitionId = null;");
			if(useColonyMap) {
				out.println("if(colonyId != null) {");
				out.tab();
				out.println("partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getTableName() + ".selectWithKey\");");
				out.println("ctx.getPoolResolver().addFact(\"ColonyId\", colonyId);");
				out.untab();
				out.println("}");
			}
			if (usePkForColony) {
				// When both apply, the colony map takes precedence over the primary key; only one
				// partition is pushed.
				out.println((useColonyMap ? "else " : "") + "if(primaryKeyForColony != null) {");
				out.tab();
				out.println("partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getTableName() + ".selectWithKey\", true);");
				out.println("ctx.getPoolResolver().addFact(\"PrimaryKey\", primaryKeyForColony);");
				out.untab();
				out.println("}");
			}
			
			out.println("try {");
			out.tab();
		}

		if ( entity.usePreparedStmtForSelect() ) {
			out.println("YFCEntity retVal = invokeSelect(ctx, element, whereClause, arr);");

			// Empty when the primary key does not determine the colony, so the fallback runs
			// whenever the first select finds nothing.
			String extraCondition = "";
			if (usePkForColony) {
				// No fallback lookup when the primary key determined the colony
				extraCondition = " && primaryKeyForColony == null"; 
			}
			
			out.println("if(retVal == null" + extraCondition + ") {");
			out.tab();
			out.println("retVal = invokeSelectFromFallback(ctx, element, whereClause, arr);");
			// End of if
			out.untab();
			out.println("}");
			out.println("return (" + entity.getClassName() + ")retVal;");
		} else {
			// arr is declared only on the prepared-statement path, so this path must not reference
			// it.
			out.println("return selectWithWhere(ctx,whereClause);");
		}

		if (needsPartition) {
			out.untab();
			out.println("} finally {");
			out.tab();
			// The pop is in finally so that a failing select does not leave the partition pushed.
			// The null check skips the pop when neither condition pushed one.
			out.println("if(partitionId != null) {");
			out.tab();
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}

		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * The emitted line refers to ctx, so it is valid only inside generated methods that take a ctx
	 * parameter. Callers reach it only after isColonyMapAttribute, which guarantees a non-null
	 * colony map.
	 */
	private void generateGetColonyIdFromXML(String colonyIdVar, String elemVar, Attribute attr) {
		String getAttr = elemVar + ".getAttribute(\"" + attr.getXMLName() + "\")";
		out.println(colonyIdVar + " = ColonyConfig.getInstance().getColonyIdMapping(ctx, \"" + entity.getColonyMap().getMapType() + "\", " + getAttr + ");");
	}

	private boolean isCharField (Attribute attr){
		// Only CHAR and NCHAR count; other types, such as VARCHAR, return false.
		return ("CHAR".equals(attr.getType()) || "NCHAR".equals(attr.getType()));
	}

	private boolean isColonyMapAttribute(Attribute attr) {
		// Attributes are matched by column name, not by XML name.
		if (entity.getColonyMap() != null && 
				YFCCommon.equals(entity.getColonyMap().getAttribute().getColumnName(), attr.getColumnName())) {
			return true;
		}

		return false;
	}

	private String getIsNullName ( Attribute attr) {
		// For example, XML name "OrderNo" gives "isOrderNoNull".
		return "is" + attr.getXMLName() + "Null" ;
	}




	
	/**
	 * Emits one "isNull" boolean per nullable attribute into the generated method. An attribute
	 * counts as null when it is missing or has an empty value, so "" and absent are treated alike.
	 * Code from getWCPS and genWCPSArr refers to these names, so this must be emitted first.
	 */
	private void generateIsNullVariables(Attribute [] attrs, String elementName)
	{	
		for( int i=0; i<attrs.length; i++) {
			if( !attrs[i].isNullable() ) continue;
			
			out.println("boolean " + getIsNullName(attrs[i]) + " = !" + elementName +
			  ".hasAttribute(\""+ attrs[i].getXMLName()+ "\") || " + elementName +
			  ".getAttribute(\""+ attrs[i].getXMLName()+ "\").length() == 0;");
		}
	}
	
  /**
   * Builds a parenthesised test that the named XML attributes are set, joined by the given
   * operator. For two attributes A and B with " && " this gives (!isVoid(e.getAttribute("A")) &&
   * !isVoid(e.getAttribute("B"))). An empty array gives "()".
   */
  private String getXMLExistanceCheck(Attribute [] attrs, String elementName, String operator) {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append('(');
    for ( int i=0; i<attrs.length; i++) {
      if ( i != 0 ) {
        sbuf.append(operator);
      }
      sbuf.append("!isVoid(");
      sbuf.append(elementName);
      sbuf.append(".getAttribute(\"");
      sbuf.append(attrs[i].getXMLName());
      sbuf.append("\"))");
    }
    sbuf.append(')');
    return sbuf.toString();
  }

	/**
	 * Emits code that fills the bind-value array for the WHERE clause built by getWCPS. Entries
	 * are added in the same attribute order and only where getWCPS emits "= ?", so the values line
	 * up with the placeholders.
	 */
	private void genWCPSArr (String arrName, Attribute[] attrs, String elementName) {
	 // The generated count starts at the attribute total and drops by one for each null nullable
	 // attribute. With three attributes, one of them nullable and null, the array gets length 2.
	 out.println( "int count = " + attrs.length + ";");
	 // Compute count
	 for( int i=0; i<attrs.length; i++) {
	   if( !attrs[i].isNullable() ) continue;
	  
	   out.println("if( " + getIsNullName(attrs[i]) + " ) { count--; }");
	 }
	 out.println(arrName + " = new Object [count];");
	 // Reset so the same variable can serve as the insert index while the array is filled.
	 out.println("count = 0;");
	 
	 for( int i=0; i<attrs.length; i++) {
	   Attribute attr = attrs[i];
	   String     slqType = attr.getType();
	   String 	jtype = attr.getJavaType();
	   boolean   isDate = false;	
	   boolean   isString = false;
	   String    methodName = null;
	   String    object = null;	
	   
	   if( "YDate".equals(jtype)) {
	     isDate = true;
	     isString = false;
	     methodName = elementName + ".getYDateAttribute(\"" + attr.getXMLName() + "\")";
	   } else if( "YTimestamp".equals(jtype)) {
	     methodName = elementName +".getYTimestampAttribute(\"" +attr.getXMLName() +"\")";
	     isDate = true;
	     isString = false;
	   } else if( "YTime".equals(jtype)) {
	     methodName = elementName +".getTimeAttribute(\""+attr.getXMLName()+"\")";
	     isDate = true;
	     isString = false;
	   } else if( "String".equals(jtype)) {
	     methodName = elementName + ".getAttribute(\"" + attr.getXMLName() + "\")";
	     isString = true;
	     object = attr.getXMLName();
	   } else if( "double".equals(jtype) || "Double".equals(jtype) ) {
	     methodName = "Double.valueOf(" + elementName + ".get" + GenUtils.ucaseFirst(jtype) + "Attribute(" +
	       "\"" +attr.getXMLName() + "\"))";
	   } else if( "long".equals(jtype) || "Long".equals(jtype) ) {
	     methodName = "Long.valueOf(" + elementName + ".get" + GenUtils.ucaseFirst(jtype) + "Attribute(" +
	       "\"" +attr.getXMLName() + "\"))";
	   } else {
	     methodName = "get" + GenUtils.ucaseFirst(jtype) + "Attribute";
	     isString = false;
	   }
	   
	   String newObjStr;
	   
	   // Only String values are routed through fixKeyAttribute, matching the String handling in
	   // getWC.
	   if( "String".equals(jtype) ) {
	     newObjStr = "new YFCAttrType(" +
	       entity.getClassName() + "." +
	       attr.getName().toUpperCase() + ", fixKeyAttribute(" +  methodName + "), \"" + jtype + "\")";
	   } else {
	     newObjStr = "new YFCAttrType(" +
	       entity.getClassName() + "." +
	       attr.getName().toUpperCase() + ", " +  methodName + ", \"" + jtype + "\")";	
	   }
	   	     	   
	   // Null nullable attributes are skipped because getWCPS emits IS NULL for them with no
	   // placeholder.
	   if( attr.isNullable() ) {
	     out.println("if( !" + getIsNullName(attrs[i]) + " ) {");
	     out.tab();
	     out.println(arrName + "[count++] = " + newObjStr + ";");
	     out.untab();
	     out.println("}");
	   } else {
	     out.println(arrName + "[count++] = " + newObjStr + ";");
	   }	   
	 }
	}	

	/**
	 * Returns Java source text, not SQL: a string expression that builds the WHERE clause at run
	 * time using getTableCode(). Nullable columns choose between " IS NULL" and " = ?" through
	 * their isNull variable.
	 */
	private String getWCPS(Attribute [] attrs, String elementName) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\" WHERE (\"");
		for( int i=0; i<attrs.length; i++) {
			if( i != 0 ) {
				sbuf.append(" AND \"");
			}
			Attribute attr = attrs[i];
			String jtype = attr.getJavaType();
			boolean isDate = false;
			boolean isString = false;
			sbuf.append("+ getTableCode()+\"." + attr.getColumnName());
			
			if( attr.isNullable() ) {
			  // Closes the literal, inserts the conditional, then reopens a literal so the next "
			  // AND " or ")" concatenates correctly.
			  sbuf.append("\" + (").append(getIsNullName(attr)).append(" ? \" IS NULL\" : \" = ?\")");
			  sbuf.append(" + \"");
			} else {
			  sbuf.append(" = ?");
			}
		}
		sbuf.append(")\"");
		return sbuf.toString();
	}

	/**
	 * Same as getWCPS, but the values are inlined instead of bound. Strings are wrapped in single
	 * quotes after fixKeyAttribute, and date and time types go through formatTimestamp.
	 */
	private String getWC(Attribute [] attrs, String elementName) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\" WHERE (");
		for( int i=0; i<attrs.length; i++) {
			if( i != 0 ) {
				sbuf.append("\" AND ");
			}
			Attribute attr = attrs[i];
			String type = attr.getJavaType();
			boolean quoted = false;
			boolean isDate = false;
			boolean isString = false;
			String methodName = null;
			
			if( "YDate".equals(type)) {
				methodName = "getYDateAttribute";
				isDate = true;
				isString = false;
			} else if( "YTimestamp".equals(type)) {
				methodName = "getYTimestampAttribute";
				isDate = true;
				isString = false;
			} else if( "YTime".equals(type)) {
				methodName = "getTimeAttribute";
				isDate = true;
				isString = false;
			} else if( "String".equals(type)) {
				methodName = "getAttribute";
				isString = true;
			} else {
				methodName = "get" + GenUtils.ucaseFirst(type) + "Attribute";
				isString = false;
			}
			sbuf.append(attr.getColumnName());
			
			if( attr.isNullable() ) {
			  // For a nullable column the whole "= value" part becomes the false branch of the
			  // conditional, closed by the "))" appended below.
			  sbuf.append("\" + (").append(getIsNullName(attr)).append(" ? \" IS NULL\" : (\"");
			}
			sbuf.append(" = \" +");
			if( isString ) {
				sbuf.append(" '\\'' + fixKeyAttribute(");
			}		
			if( isDate ){
				sbuf.append(" formatTimestamp(");
			}
			sbuf.append(elementName);
			sbuf.append('.');
			sbuf.append(methodName);
			sbuf.append("(\"" + attr.getXMLName() + "\")");
			if( isDate ){
				sbuf.append(")");
			}
			if( isString ) {
				sbuf.append(")+ '\\'' ");
			}
			if( attr.isNullable() ) {
			  sbuf.append("))");
			}
			// Each term ends with '+' so the next " AND " literal or the final ")" joins onto the
			// expression.
			sbuf.append('+');
		}
		sbuf.append("\")\"");
		return sbuf.toString();
	}

	/**
	 * Emits deleteRecursive, or the batch variant when forBatch is set, plus an overload that
	 * defaults useBaseCopies to false.
	 */
	private void generateDeleteRecursive (boolean forBatch) {
    boolean setTableType = EntityClassGenerator.needsTableTypeSet(entityRepository, entity);

	  String delRecMethod = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
	  String delMethod = forBatch ? "addToBatchForDelete" : "delete";
	  String delHangOffRecMethod = forBatch ? "addHangoffToBatchForDeleteRecursive" : "deleteHangoffRecursive";
	  ToolStream ts = getToolStream();
    ts.println("public void " + delRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
      "Base obj) throws YFCDBException {");
    ts.tab();
    ts.println(delRecMethod + "(ctx, obj, false);");
    ts.untab();
    ts.println("}");

    ts.println("@Override");
    ts.println("public final void " + delRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
      "Base obj, boolean useBaseCopies) throws YFCDBException {");
    ts.tab();

	  // The partition is pushed before the try so the finally block pops only what was pushed.
	  if ( setTableType ) {
	    ts.println("String partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getClassName() + "." + delRecMethod +"\");");
	  }

    ts.println("try {");
    ts.tab();

	  if ( setTableType ) {
      // Only the first supported table type is registered as the fact.
      ts.println("ctx.getPoolResolver().addFact(\"TableType\", \"" + entity.getSupportedTableTypes()[0] + "\");");
	  }

    generatePreDelete(false, forBatch);

    ts.println("if (obj.getDBContext() == null ) {");
    ts.tab();
    ts.println("obj.setDBContext(ctx);");
    ts.untab();
    ts.println("}");
    //Use baseCopy for delete if useBaseCopies flag is true 
    ts.println(entity.getClassName() + "Base updObj = obj;");
    ts.println("if(useBaseCopies && !obj.isBaseCopy()) {");
    ts.tab();
    ts.println("updObj = obj.getBaseCopy();");
    ts.untab();
    ts.println("}");
    ts.println("updObj." + delMethod + "();");
    ts.untab();
    ts.println("} finally {");
    ts.tab();

	  if ( setTableType ) {
      ts.println("ctx.getPoolResolver().popPartition(partitionId);");
	  }

    ts.untab();
    ts.println("}");
    ts.untab();
    ts.println("}");
    ts.println();

    // The hang-off variant is generated only for a non-hang-off entity that has hang-offs. It runs
    // only the cascade step and does not delete obj itself.
    if ( !entity.isHangOff() && entity.hasHangoff() ) {
      ts.println("public void " + delHangOffRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
        "Base obj) throws YFCDBException {");
      ts.tab();
      ts.println(delHangOffRecMethod + "(ctx, obj, false);");
      ts.untab();
      ts.println("}");

      ts.println("private final void " + delHangOffRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
        "Base obj, boolean useBaseCopies) throws YFCDBException {");
      ts.tab();
      generatePreDelete( true, forBatch );
      ts.untab();
      ts.println("}");
    }
  }
	
	/**
	 * Emits the cascade that runs before obj is deleted: child records and referenced blobs. Any
	 * failure is wrapped in a YFCException tagged with the table name.
	 */
	private void generatePreDelete(boolean deleteHangoff, boolean forBatch) {
	  try {
	    ToolStream ts = getToolStream();
	    String delRecMethodName = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
	    
	    Entity superclassEntity = null;
	    if (entity.isSubclass()) {
	    	superclassEntity = entity.getSuperclassEntity();
	    }
	    // Process the relationships..
	    Iterator i = entity.relationShipsIncludingSuperclassIterator();
	    while ( i.hasNext() ) {
	      RelationShip rs = (RelationShip)i.next();
	      // Only delete-cascade, non-virtual relationships are followed, and only if they are
	      // bidirectional or blob references.
	      if (!rs.isDeleteCascade() || rs.isVirtual() ||
					!("Bidirectional".equals(rs.getType()) || rs.isBlobReference())) {
	        continue;
	      }
	      
	      Entity ownerEntity = entity;
	      // Inherited relationships are judged against the superclass entity.
	      if (rs.isInherited()) {
	      	ownerEntity = superclassEntity;
	      }

	      // For a non-hang-off owner, hang-off relationships go only into the hang-off method and
	      // the others only into the main delete. For a hang-off owner, all of them go into the
	      // main delete.
	      if (!ownerEntity.isHangOff() && ((deleteHangoff && !rs.isHangOff()) || (!deleteHangoff && rs.isHangOff()))) {
	      	continue;
	      }

	      // The blob key is taken from the first column of the relationship's column map. An empty
	      // or whitespace-only key deletes nothing.
	      if (rs.isBlobReference()) {
	      	String attrName = rs.getColMap()[0].getName();
	      	String keyName = "key" + attrName;
	      	String blobType = "YFCBlobHelper.BlobType." +
	      	  (rs.isConfigBlobRef() ? "CONFIGURATION" : "TRANSACTION");
	
					ts.println("String " + keyName + " = obj.get" + attrName + "();");
					ts.println("if(!isVoid(" + keyName + ")) {");
					ts.tab();
					ts.println("YFCBlobHelper.deleteBlob(ctx, " + blobType + ", " + keyName + ");"); 		
					ts.untab();
					ts.println("}");
					continue;
				}
	      
	      // Each child in the list is deleted recursively. With useBaseCopies this goes through
	      // the child's DBHome so base copies are used all the way down.
	      if ( isParent(ownerEntity, rs) && rs.getCardinality().equals("OneToMany"))
	      {
	        boolean isfirst = true;
	        Entity fe = entityRepository.getEntity(rs.getEntityName());
	        String listName =rs.getChildName() + "List";

	        ts.println("for ( Iterator i = (obj.get" + listName + "()).iterator(); i.hasNext(); ) {");
	        ts.tab();
	        ts.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");

	        RelationShip.ColumnMap[] colMap = rs.getColMap();

            if ( colMap!= null ) {
                for (int j=0;j< colMap.length; j++){
                  RelationShip.ColumnMap cm = colMap[j];
                  String childName = null;
                  String childType = null;
                  String pname = cm.getParentName();
                  String tval = null;
                  if ( ownerEntity.getAttribute(pname) != null ) {
                    tval = "obj.get" + cm.getParentName() + "()";
                  } else {
                    //if not then it has to be an expression.
                    if ( !isVoid(pname)) {
                      tval = "\"" + pname + "\"";
                    } else {
                      tval = "\" \"";
                    }
                  }
                }
            }

	        
          // The child inherits the parent's delete-cascade validation setting.
          ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
          ts.println("try{");
          ts.tab();
          ts.println("if(useBaseCopies) {");
          ts.tab();
          ts.println(fe.getClassName() + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
          ts.untab();
          ts.println("} else {");
          ts.tab();
	        ts.println("cobj." + delRecMethodName + "();");
          ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");
		  // A delete-failed error from a child is swallowed so the remaining children and the
		  // parent are still processed. Any other error is rethrown.
		  ts.println("catch(YFCException ex){");
		  ts.tab();
          ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
		  ts.tab();
          ts.println("throw ex;");
		  ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");

	        ts.untab();
	        ts.println("}");
	        
	      } else if ( isParent(ownerEntity, rs) && rs.getCardinality().equals("OneToOne") ) {
	        Entity aChild = entityRepository.getEntity(rs.getEntityName());
	        
	        String aChildNameLc = GenUtils.lcaseFirst(rs.getChildName());
	        ts.println("if (obj.get" + rs.getChildName() + "() != null ) {");
	        ts.tab();
	        ts.println(aChild.getClassName() + " cobj= obj.get" +  rs.getChildName() + "();");
	        
          ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
          ts.println("try{");
          ts.tab();
          out.println("if(useBaseCopies) {");
          out.tab();
          out.println(aChild.getClassName() + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
          out.untab();
          out.println("} else {");
          out.tab();
	        ts.println("cobj." + delRecMethodName + "();");
          out.untab();
          out.println("}");
          ts.untab();
          ts.println("}");
		  ts.println("catch(YFCException ex){");
		  ts.tab();
          ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
		  ts.tab();
          ts.println("throw ex;");
		  ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");

	        ts.untab();
	        ts.println("}");
	      }
	    }
	  } catch (Exception e) {
    	YFCException yex = new YFCException(e);
    	yex.setAttribute("ErrorInPreDelete", entity.getTableName());
    	throw yex;
    }
	}

	/**
	 * Entry-point names follow the pattern "dbclasses.<prefix><name>DBHome.<EVENT>". For prefix
	 * "P" and name "Item" this gives "dbclasses.PItemDBHome.BEFORE_DB_INSERT".
	 */
	private void generateConstants() {
		out.println("public String  getXMLName() { return \"" + entity.getXMLName() + "\";}");
		out.println("public String  getListXMLName() { return \"" + entity.getListXMLName() + "\";}");
		
		// Add EP Name related constants
		String name = entity.getPrefix() + entity.getName() + "DBHome";
		out.println("public static final String EP_BEFORE_DB_INSERT = \"dbclasses."+ name + ".BEFORE_DB_INSERT\";");
	  out.println("public static final String EP_BEFORE_DB_UPDATE = \"dbclasses."+ name + ".BEFORE_DB_UPDATE\";");
	  out.println("public static final String EP_BEFORE_DB_DELETE = \"dbclasses."+ name + ".BEFORE_DB_DELETE\";");
      out.println("public static final String EP_AFTER_DB_INSERT = \"dbclasses."+ name + ".AFTER_DB_INSERT\";");
	  out.println("public static final String EP_AFTER_DB_UPDATE = \"dbclasses."+ name + ".AFTER_DB_UPDATE\";");
	  out.println("public static final String EP_AFTER_DB_DELETE = \"dbclasses."+ name + ".AFTER_DB_DELETE\";");
	  // The no-key-gen entry points leave out the "DBHome" suffix, for example
	  // "dbclasses.PItem.BEFORE_INSERT_NO_KEY_GEN".
	  out.println("public static final String EP_BEFORE_INSERT_NO_KEY_GEN = \"dbclasses."+ entity.getPrefix()+entity.getName() + ".BEFORE_INSERT_NO_KEY_GEN\";");
	  out.println("public static final String EP_AFTER_INSERT_NO_KEY_GEN = \"dbclasses."+ entity.getPrefix()+entity.getName() + ".AFTER_INSERT_NO_KEY_GEN\";");

	  out.println("@Override");    	
    	out.println("public String getBeforeDBInsertEPName(){ return EP_BEFORE_DB_INSERT; }");
    	out.println("@Override");    	
    	out.println("public String getBeforeDBUpdateEPName(){ return EP_BEFORE_DB_UPDATE; }");
    	out.println("@Override");    	
    	out.println("public String getBeforeDBDeleteEPName(){ return EP_BEFORE_DB_DELETE; }");
      out.println("@Override");
      out.println("public String getBeforeInsertNoKeygenEPName(){ return EP_BEFORE_INSERT_NO_KEY_GEN; }");    	
      out.println("@Override");    	
      out.println("public String getAfterDBInsertEPName(){ return EP_AFTER_DB_INSERT; }");
      out.println("@Override");    	
      out.println("public String getAfterDBUpdateEPName(){ return EP_AFTER_DB_UPDATE; }");
      out.println("@Override");    	
      out.println("public String getAfterDBDeleteEPName(){ return EP_AFTER_DB_DELETE; }");
      out.println("@Override");      
      out.println("public String getAfterInsertNoKeygenEPName(){ return EP_AFTER_INSERT_NO_KEY_GEN; }");
    
	}
	
	/**
	 * Writes the entity's attribute metadata, keyed by XML name, as a serialized map to
	 * <ClassName>AttributeMap.ser in the output directory.
	 */
	private void generateAttributeMap() throws Exception {
		Map attributeMap = new HashMap();
    	for ( Attribute col : entity.allAttributes() ) {
			YFCEntityDBHome.Attribute ea = new YFCEntityDBHome.Attribute();
    		ea.setName( col.getXMLName() );
    		ea.setSize( col.getSize() );
    		ea.setDecimalDigits(col.getDecimalDigits());
    		ea.setColumnName(col.getColumnName());
    		ea.setJavaType(col.getJavaType());
    		ea.setType(col.getType());
    		ea.setVirtual(col.isVirtual());
			ea.setIndex(col.getFlagId());
			ea.setPrimaryKey(col.isPrimaryKey());
			ea.setDataType( col.getDataType() );
			ea.setConfiguredForTS(col.isConfiguredForTS());
			ea.setTSIndexName(col.getTSIndexName());
			ea.setNullable(col.isNullable());
			ea.setVirtualDefaultValue(col.getVirtualDefaultValue());
			// The lock id is recognised by attribute name regardless of case.
			ea.setIsLockid(col.getName().equalsIgnoreCase("LockId"));		
			// Extended attributes take the "Extn_" prefix in both the key and the stored name, so
			// an extension attribute does not collide with a base attribute of the same XML name.
			if ( col.isExtended() ) {
				ea.setName("Extn_" +col.getXMLName() );
				attributeMap.put("Extn_" + col.getXMLName(),ea );
			} else {
				attributeMap.put(col.getXMLName(), ea);
			}
    	}
    	File serFile = new File( new File(getOutputDirectory()),entity.getClassName() + "AttributeMap.ser");
    	ObjectOutputStream oout = new ObjectOutputStream( 
    	 new FileOutputStream(serFile));
    	oout.writeObject(attributeMap);
    	oout.close();
  	}

	/**
	 * Null and whitespace-only strings count as void. Any other non-null object never does.
	 */
	private boolean isVoid(Object o) {
	  if ( o == null ) {
	    return true;
	  }

	  if ( o instanceof String ) {
	    return (((String)o).trim().length() == 0);
	  }

	  return false;
	}

  /**
   * Emits the hang-off update methods. For a hang-off entity the body is empty.
   */
  private void generateUpdateRecursiveForCustomEntity(boolean forBatch) {
    ToolStream ts = getToolStream();

    String updHangoffRecMethodName = forBatch ? "addHangoffToBatchRecursive" : "updateHangoffRecursive";
    String hangoffInProgressBoolean = forBatch ? "addHangoffToBatchInProgress" : "updateHangoffInProgress";

    // Only the batch variant is marked @Override.
    if(forBatch) {
      out.println("@Override");
    }
    ts.println("protected void " + updHangoffRecMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj) throws YFCDBException {");
    ts.tab();
    ts.println("" + updHangoffRecMethodName + "(ctx, obj, false);");
    ts.untab();
    ts.println("}");

    if(forBatch) {
      out.println("@Override");
    }
    ts.println("protected void " + updHangoffRecMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj, boolean useBaseCopies) throws YFCDBException {");
    if ( !entity.isHangOff() ) {
      ts.tab();
      // The in-progress flag stops re-entry for the same object while its hang-offs are being
      // updated.
      ts.println("if ( obj == null || obj." + hangoffInProgressBoolean + " ) {");
      ts.tab();
      ts.println("return;");
      ts.untab();
      ts.println("}");
      ts.println("try {");
      ts.tab();
      ts.println("obj." + hangoffInProgressBoolean + " = true;");
      generatePostUpdateRecursive( true, forBatch);
      ts.untab();
      // The flag is cleared in finally so an exception does not leave the object blocked from
      // later updates.
      ts.println("} finally {");
      ts.tab();
      ts.println("obj." + hangoffInProgressBoolean + " = false;");
      ts.untab();
      ts.println("}");
      ts.untab();
    }
    ts.println("}");
  }





	/**
	 * Writes the listWithWhere overloads. Each overload without a column set passes null, and all
	 * of them end up in listEntitiesWithWhereClause.
	 */
	void generateListWithWhereForPS() {
		String structName = entity.getClassName();
		out.println("/**");
		out.println(" * Select a List of Items given in pltQryBuilder object. ");
		out.println(" * @param pltQryBuilder containing the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return the list of items.");
		out.println(" */");
		out.println("public void listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String orderBy , List aList, int aMaxRows) ");
		out.println("throws YFCDBException {");
		out.println("	listWithWhere(ctx,pltQryBuilder,orderBy,aList,aMaxRows,null);");
		out.println("}");
		out.println("public void listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String sOrderBy , List aList, int aMaxRows,Set columns) ");
		out.println("throws YFCDBException {");
		out.tab();
		out.println("PLTQueryBuilder qb;");
		out.println("String orderBy = sOrderBy;");
		// In the generated code, a blank order falls back to DEFAULT_ORDER_BY. The caller's
		// builder is used as is only when both are void.
		out.println("if ( isVoid(orderBy) ){");
		out.tab();
		out.println("orderBy = DEFAULT_ORDER_BY;");
		out.untab();
		out.println("}");
		out.println("if (YFCCommon.isVoid(orderBy)){");
		out.tab();
		out.println("qb = pltQryBuilder;");
		out.untab();
		out.println("} else {");
		out.tab();
		// Ordering is added to a new builder made from the caller's, not appended to pltQryBuilder
		// itself.
		out.println("qb = new PLTQueryBuilder(pltQryBuilder);");
		out.println("qb.appendSpace().appendOrderBy(orderBy);");
		out.untab();
		out.println("}");
		out.println("listWithWhere(ctx , qb , aList , aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println("public List<"+structName+"> listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows) ");
		out.println("throws YFCDBException {");
		out.println("	return listWithWhere(ctx,pltQryBuilder,aMaxRows,null);");
		out.println("}");
		out.println("public List<"+structName+"> listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set columns) ");
		out.tab();
		out.println("throws YFCDBException {");
		out.println("List retVal = new ArrayList();");
		out.println("listWithWhere( ctx, pltQryBuilder, retVal,  aMaxRows,columns);");
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println("public void listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows) ");
		out.println("throws YFCDBException {");
		out.println("	listWithWhere(ctx,pltQryBuilder,aList,aMaxRows,null);");
		out.println("}");
		
		out.println("public void listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows,Set columns){ ");
		out.tab();
		out.println("super.listEntitiesWithWhereClause(ctx,pltQryBuilder, aList, aMaxRows,columns);");
		out.untab();
		out.println("}");
		
		out.println();
		out.println("public List<"+structName
				+ "> listWithWhereExcludeColumns(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows, Set<String> columnsToExclude) {");
		out.tab();
		out.println("Set<String> columns = getColumnSetAfterExclusion(columnsToExclude);");
		out.println("return listWithWhere(ctx, pltQryBuilder, aMaxRows, columns);");
		out.untab();
		out.println("}");
		out.println();
		
		out.println();
		out.println("public List<"+structName
				+ "> listWithWhereWithoutHKFields(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows) {");
		out.tab();
		// Reads the rows without the columns held in dbHouseKeepingColumns.
		out.println("return listWithWhereExcludeColumns(ctx, pltQryBuilder, aMaxRows, dbHouseKeepingColumns);");
		out.untab();
		out.println("}");
		out.println();
		
		// indexed list methods
		generateIndexedListMethods();
		generateDistinctWithWhereMethod();
		generateListWithWhereUncommitedForPS();
	}
	private void generateListWithWhereUncommitedForPS(){
		out.println("public List listWithWhereUnCommited(YFCDBContext ctx,PLTQueryBuilder pltBuilder,int aMaxRows) {");
		out.tab();
		// The isolation state is captured before switching to uncommitted reads. The finally block
		// restores it even when the query throws.
		out.println("Object isolationState = ctx.getIsolationLevelState();");
		
		out.println("try {");
		out.tab();

		out.println("setIsolationLevelUncommited(ctx);");
		out.println("return listWithWhere(ctx,pltBuilder, aMaxRows);");
		out.untab();
		out.println("} finally {");
		out.tab();

		out.println("ctx.resetIsolationLevelState(isolationState);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");

	}
	
	/**
	 * Writes a method that builds a PLTQueryBuilder from an element's attributes. Every generated
	 * add call receives notFirst and returns its new value, so an AND is placed only between
	 * conditions and never before the first one.
	 */
	private void generateGetWCForPS(String funcName, String conditionOp,
			boolean isWhereClause) {
		out.println("public " + " PLTQueryBuilder  " + funcName
				+ "(YFCElement element,String tableCode) {");
		out.tab();
		out.println("PLTQueryBuilder pltQueryBuilder = new PLTQueryBuilder(this, false);");
		out.println("boolean notFirst = false;");
		for (Iterator j = entity.attributeIterator(); j.hasNext();) {
			Attribute attr = (Attribute) j.next();
			// Exclusion is checked before any type rule. An excluded attribute never produces a
			// clause.
			if(attr.isExcludeFromQuery()){
				out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
			}else if (attr.getXMLGroup() == null && !attr.isVirtual() && !attr.isExtended()) {
				if ((attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )&&entity.getAttributeCount() >=iMinColumnsToTriggerOptimizedClassGeneration  ) {
					// An attribute that does not allow queries is passed to
					// validateCompressionAttribute instead of getting a clause.
					if(!attr.isQueryAllowed()){
						out.println("validateCompressionAttribute(element,\"" + attr.getXMLName() + "\" ); ");
					}
					else{
					    
						Attribute shadowattr = attr.getCaseInsensitiveAttribute();
						// The shadow column is written as a quoted string literal, or as the Java
						// literal null when there is no case-insensitive attribute. For example,
						// column COL_U gives "COL_U".
						String shadow = "null";
						if (shadowattr != null)
							shadow = "\"" + shadowattr.getColumnName() + "\"";
						out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType()
								+ "\",tableCode,pltQueryBuilder, \"" + attr.getName()
								+ "\",\"" + attr.getXMLName() + "\",element,\"" + conditionOp
								+ "\",\"" + attr.getColumnName() + "\","
								+ attr.isConfiguredForTS() + ",\"" + attr.getTSIndexName()
								+ "\"," + attr.isNullable() + ",notFirst,"
								+ attr.isCaseInsensitiveSearchEnabled() + ","
								+ shadow + "," + attr.isInUpperCaseOnly()+","+isCharField(attr)	+");");
					}
				} else if ("YTime".equalsIgnoreCase(attr.getJavaType())) {
					// YTime has its own helper. YTimestamp and YDate share addWhereClauseForDates.
					out
					.println("notFirst = addWhereClauseForYTime(true,\""
							+ attr.getJavaType() + "\",tableCode,pltQueryBuilder, \""
							+ attr.getXMLName() + "\",element,\""
							+ conditionOp + "\",\"" + attr.getColumnName() + "\","
							+ attr.isConfiguredForTS() + ","
							+ attr.isNullable() + ",notFirst);");
				}
				else if ("YTimestamp".equalsIgnoreCase(attr.getJavaType())) {
					out
					.println("notFirst = addWhereClauseForDates(true, \""
							+ attr.getJavaType() + "\",tableCode,pltQueryBuilder, \""
							+ attr.getXMLName() + "\",element,\""
							+ conditionOp + "\",\"" + attr.getColumnName() + "\","
							+ attr.isConfiguredForTS() + ","
							+ attr.isNullable() + ",notFirst);");
				}
				else if ("YDate".equalsIgnoreCase(attr.getJavaType())) {
					out
					.println("notFirst = addWhereClauseForDates(true, \""
							+ attr.getJavaType() + "\",tableCode,pltQueryBuilder, \""
							+ attr.getXMLName() + "\",element,\""
							+ conditionOp + "\",\"" + attr.getColumnName() + "\","
							+ attr.isConfiguredForTS() + ","
							+ attr.isNullable() + ",notFirst);");
				}
				else {
					// Reached by any other type, and by String, long and double when the entity
					// falls below the threshold.
					genGetWCPS(attr, "element", conditionOp);
				}
			}
		}
		// Group clauses are emitted after the flat attributes and add to the same builder.
		for(Iterator i = entity.getXMLGroups().iterator(); i.hasNext();) {
			String groupName = (String)i.next();
			if (isWhereClause)
				out.println("getWhereClauseFor" + groupName + "GroupPS(pltQueryBuilder, element, tableCode);");
			else
				out.println("getIntersectWhereClauseFor" + groupName + "GroupPS(pltQueryBuilder, element, tableCode);");
			out.println();
		}
		// Only the where-clause variant reads an Intersect child. It joins that child's clause
		// with AND only when an earlier condition exists.
		if (isWhereClause) {
			out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
			out.println("if (intersect !=null){");
			out.tab();
			out.println("PLTQueryBuilder qryIntersectWith = getIntersectingClausePS(intersect,tableCode);");
			out.println("if (!isVoid(qryIntersectWith) && qryIntersectWith.hasQueryAdded()){");
			out.tab();
			out.println("if (notFirst){");
			out.tab();
			out.println("pltQueryBuilder.appendAND().appendQueryBuilder(qryIntersectWith);");
			out.untab();
			out.println("}");
			out.println("else{");
			out.tab();
			out.println("pltQueryBuilder.appendQueryBuilder(qryIntersectWith);");
			out.println("notFirst=true;");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		if ( isWhereClause )
			generateComplexQueryWCForPS();

		// Hang-off entities, and entities without hang-offs, return their conditions wrapped in
		// parentheses. When nothing was added, they return an empty builder.
		if ( entity.isHangOff() || !entity.hasHangoff() ) {
			out.println("PLTQueryBuilder queryBuilder = new PLTQueryBuilder(this, false);");
			out.println("if ( pltQueryBuilder.hasQueryAdded() ) {");
			out.tab();
			out.println("queryBuilder.appendOpenParenthesis().appendQueryBuilder(pltQueryBuilder).appendCloseParenthesis();");
			out.untab();
			out.println("}");
			out.println("return queryBuilder;");
		} else {
			// For entities with history, the generated code chooses the _H table when the runtime
			// table code ends in _H. The table name also serves as its alias, e.g. "T T" or "T_H
			// T_H".
			if (entity.isHasHistory()){
				out.println("YFCQueryBuilder.EntityNode retVal = null;");
				out.println("if(getTableCode().endsWith(\"_H\")){");
				out.tab();
				out.println("retVal = new YFCQueryBuilder.EntityNode(\"" + entity.getTableName()+"_H " + entity.getTableName()+"_H" + "\", pltQueryBuilder, null);");
				out.untab();
				out.println("}else{");
				out.tab();
				out.println("retVal = new YFCQueryBuilder.EntityNode(\"" + entity.getTableName()+" " + entity.getTableName() + "\", pltQueryBuilder, null);");
				out.untab();
				out.println("}");
			}else{
				out.println("YFCQueryBuilder.EntityNode retVal = new YFCQueryBuilder.EntityNode(\"" + entity.getTableName() + " " + entity.getTableName() + "\", pltQueryBuilder, null);");
			}
			// Hang-off clauses are written only for the where-clause variant. They are added to
			// retVal before its table name is set.
			if (isWhereClause)
				generateGetWCForHanoffUsingPS();
			out.println("retVal.setTableName(getTableName());");
			out.println("YFCQueryBuilder qb = new YFCQueryBuilder();");
			out.println("PLTQueryBuilder retQryBuilder = qb.getWhereClausePS(retVal);");
			out.println("retQryBuilder.removeWhere();");
			out.println("PLTQueryBuilder queryBuilder = new PLTQueryBuilder(this, false);");
			out.println("if ( retQryBuilder.hasQueryAdded() ) {");
			out.tab();
			out.println("queryBuilder.appendOpenParenthesis().appendQueryBuilder(retQryBuilder).appendCloseParenthesis();");
			out.untab();
			out.println("}");
			out.println("return queryBuilder;");
		}
		out.untab();
		out.println("}");
		
		// Each group gets its own method. It reads the child element named after the group and
		// does nothing when that child is absent.
		for(Iterator i = entity.getXMLGroups().iterator(); i.hasNext();) {
			String groupName = (String)i.next();
			if(isWhereClause)
				out.println("protected void getWhereClauseFor" + groupName + "GroupPS(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode) {");
			else
				out.println("protected void getIntersectWhereClauseFor" + groupName + "GroupPS(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode) {");
				
			out.tab();

			out.println("YFCElement " + groupName + "Node = element.getChildElement(\"" + groupName + "\");");
			out.println("if ( " + groupName + "Node != null ) {");
			out.tab();
			// Starting from hasQueryAdded means group conditions are joined with AND after any
			// clause already in the builder.
			out.println("boolean notFirst = pltQueryBuilder.hasQueryAdded();");
			for (Iterator j = entity.attributeIterator(); j.hasNext();) {
				Attribute attr = (Attribute) j.next();
				// Every excluded attribute is reported against the outer element in each group
				// method, whatever group it belongs to.
				if(attr.isExcludeFromQuery()){
					out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
				}else if(groupName.equals(attr.getXMLGroup()) && !attr.isVirtual()) {
					if ((attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )&&entity.getAttributeCount() >=iMinColumnsToTriggerOptimizedClassGeneration  ) {
						Attribute shadowattr = attr.getCaseInsensitiveAttribute();
						String shadow = "null";
						if (shadowattr != null)
							shadow = "\"" + shadowattr.getColumnName() + "\"";
						out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType()
								+ "\",tableCode,pltQueryBuilder, \"" + attr.getName()
								+ "\",\"" + attr.getXMLName() + "\","+groupName+"Node,\"" + conditionOp
								+ "\",\"" + attr.getColumnName() + "\","
								+ attr.isConfiguredForTS() + ",\"" + attr.getTSIndexName()
								+ "\"," + attr.isNullable() + ",notFirst,"
								+ attr.isCaseInsensitiveSearchEnabled() + ","
								+ shadow + "," + attr.isInUpperCaseOnly() +","+isCharField(attr)+");");
						}else {
					genGetWCPS(attr, groupName + "Node", conditionOp);
							}
				}
			}
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		
	}





	private void genGetWCPS(Attribute attr, String nodeName, String conditionOp) {
		String aname = attr.getName();
		String xmlName = attr.getXMLName();
		attr.isNullable();

		// The column name is emitted as a local so the generated code can pick the search mode per
		// column at run time: ENABLED, MIXED or anything else, which uses the plain column.
		if (attr.isCaseInsensitiveSearchEnabled()) {
			out.println("String " + aname + "Column = \""
					+ attr.getColumnName() + "\";");
			out.println("String " + aname
					+ "CaseInsensitiveSearchMode = getCaseInsensitiveSearchMode("
					+ aname + "Column);");
		}

		/* Get attributes based on type */
		if ("YDate".equals(attr.getJavaType())) {
			out.println("YDate " + aname + "Value1 = " + nodeName
					+ ".getYDateAttribute(\"" + xmlName + "\");");
		} else if ("YTimestamp".equals(attr.getJavaType())) {
			out.println("YTimestamp " + aname + "Value1 = " + nodeName
					+ ".getYTimestampAttribute(\"" + xmlName + "\");");
		} else if ("YTime".equals(attr.getJavaType())) {
			out.println("YTime " + aname + "Value1 = " + nodeName
					+ ".getTimeAttribute(\"" + xmlName + "\");");
		} else {
			if ("long".equalsIgnoreCase(attr.getJavaType())) {
				// The emitted numeric read has its result discarded. The value passed on is still
				// the String read below.
				out.println(nodeName + ".getLongAttribute(\"" + xmlName
						+ "\"); // for Validation...");
			}
			if ("double".equalsIgnoreCase(attr.getJavaType())) {
				out.println(nodeName + ".getDoubleAttribute(\"" + xmlName
						+ "\"); // for Validation...");
			}
			out.println("String " + aname + "Value1 = " + nodeName
					+ ".getAttribute(\"" + xmlName + "\");");
		}
		// For an attribute that may not be queried, the emitted code throws if any value is
		// supplied. Nothing else is generated, so a QryType given alone is ignored.
		if (!attr.isQueryAllowed()) {
			out.println("if(!YFCCommon.isVoid(" + aname + "Value1)) {");
			out.tab();
			out
					.println("YFCException ex = new YFCException(PLTErrorCodes.YCP_CANNOT_QUERY_COMPRESSED_ATTR);");
			out.println("ex.setAttribute(\"AttributeName\", \"" + xmlName
					+ "\");");
			out.println("throw ex;");
			out.untab();
			out.println("}");
			out.println();
			return;
		}
		// Null stays null, so a missing value still counts as void in the checks below.
		if (attr.isCaseInsensitiveSearchEnabled()) {
			out.println("String " + aname + "Value1LC = (" + aname
					+ "Value1 == null) ? null : " + aname + "Value1.toLowerCase();");
		}
		out.println("String " + aname + "OP = " + nodeName
				+ ".getAttribute(\"" + xmlName + "QryType\");");
		// Emitted code defaults the operator to EQ when a value is given without an explicit
		// QryType, so a bare value becomes an equality match.
		out.println("if ( (isVoid(" + aname + "OP) && !isVoid(" + aname
				+ "Value1)) ) {");
		out.tab();
		out.println("" + aname + "OP = \"EQ\";");
		out.untab();
		out.println("}");
		// The emitted condition runs when both operator and value are present, or when the
		// operator needs no single value. DATERANGE is accepted only for date and time types, and
		// ISNULL/NOTNULL only for nullable attributes.
		out
				.println("if( ( !isVoid(" + aname + "OP) && !isVoid(" + aname
						+ "Value1)) ");
		out.tab();
		out.println("|| \"BETWEEN\".equals(" + aname + "OP) ");
		out.println("|| \"VOID\".equals(" + aname + "OP)");
		out.println("|| \"NOTVOID\".equals(" + aname + "OP)");

		if ("YDate".equals(attr.getJavaType())
				|| "YTimestamp".equals(attr.getJavaType())
				|| "YTime".equals(attr.getJavaType())) {
			out.println("|| \"DATERANGE\".equals(" + aname + "OP)");
		}
		if (attr.isNullable()) {
			out.println("|| \"ISNULL\".equals(" + aname + "OP)");
			out.println("|| \"NOTNULL\".equals(" + aname + "OP)");
		}

		out.untab();
		out.println(" ) {");
		out.tab();
		out.println("boolean addedCondition = false;");
		out.print();
		out.print("if(\"BETWEEN\".equals(" + aname + "OP) ");
		if ("YDate".equals(attr.getJavaType())
				|| "YTimestamp".equals(attr.getJavaType())
				|| "YTime".equals(attr.getJavaType())) {
			out.print("|| \"DATERANGE\".equals(" + aname + "OP) ");
		}
		out.print(") {");
		out.println();
		out.tab();
		// YTime ranges read typed values. Other non-date types are read through
		// getNondateDataFromNodeElement with the Java type name.
		if (!"YDate".equals(attr.getJavaType())
				&& !"YTimestamp".equals(attr.getJavaType())) {
			
			if("YTime".equals(attr.getJavaType())) {
				out.println("YTime " + aname + "Valuef = " + nodeName
						+ ".getTimeAttribute(\"From" + xmlName + "\");");
				out.println("YTime " + aname + "Valuet = " + nodeName
						+ ".getTimeAttribute(\"To" + xmlName + "\");");
			}else {
				out.println("Object " + aname + "Valuef = getNondateDataFromNodeElement(" + nodeName+", \"From"+xmlName+"\",\""+attr.getJavaType()+"\");");
				out.println("Object " + aname + "Valuet = getNondateDataFromNodeElement(" + nodeName+", \"To"+xmlName+"\",\""+attr.getJavaType()+"\");");
			}

		} else {
			String lType = attr.getJavaType();
			String method = "getDateTimeAttribute";
			if (lType.equalsIgnoreCase("YDate"))
				method = "getYDateAttribute";
			else if (lType.equalsIgnoreCase("YTimestamp"))
				method = "getYTimestampAttribute";
			out.println(lType + " " + aname + "Valuef = " + nodeName + "."
					+ method + "(\"From" + xmlName + "\");");
			// DATERANGE widens the range to whole days: From loses its time part and To is moved
			// to end of day. The operator is then rewritten to BETWEEN, so addCondition only ever
			// sees BETWEEN for ranges.
			out.println("if( \"DATERANGE\".equals(" + aname + "OP) && " + aname + "Valuef != null ) {");
				out.tab();
						out.println(	aname + "Valuef.removeTimeComponent();");
			out.untab();
			out.println("}");
			
			out.println(lType + " " + aname + "Valuet = " + nodeName + "."
					+ method + "(\"To" + xmlName + "\");");
			out.println("if( \"DATERANGE\".equals(" + aname + "OP) ) {");
			out.tab();
			
			out.println(" if (  " + aname + "Valuet != null ) {");
			out.tab();
			
				out.println(aname + "Valuet.setEndOfDay();");
			out.untab();
			out.println("}");
		
			out.println(aname + "OP = \"BETWEEN\";");
			
			out.untab();
			out.println("}");
		}
		if(attr.isCaseInsensitiveSearchEnabled()){
			out.println("Object " + aname + "ValuefLC = (" + aname
					+ "Valuef == null) ? null : ((String)" + aname
					+ "Valuef).toLowerCase();");
			out.println("Object " + aname + "ValuetLC = (" + aname
					+ "Valuet == null) ? null : ((String)" + aname
					+ "Valuet).toLowerCase();");
		}
		if(!attr.isCaseInsensitiveSearchEnabled()){	
			// Range conditions always pass false for text search; only the single-value branch
			// passes isConfiguredForTS.
			out
				.println("addedCondition = addCondition(pltQueryBuilder,"
						+ aname + "Valuef," + aname + "Valuet," + aname
						+ "OP,tableCode+\"." + attr.getColumnName() + "\",\""
						+ attr.getJavaType() +"\","+ attr.isNullable() + ",false,notFirst,\"" + conditionOp + "\");");
		}else {
			out
				.println("if("+aname+"CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
			out.tab();
			out
				.println("addedCondition = addCondition(pltQueryBuilder,"
						+ aname + "ValuefLC," + aname + "ValuetLC," + aname
						+ "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
						+ attr.getCaseInsensitiveAttribute().getJavaType() +"\","+ attr.getCaseInsensitiveAttribute().isNullable() + ",false,notFirst,\"" + conditionOp + "\");");
			out.untab();
			out
				.println("} else if("+aname+"CaseInsensitiveSearchMode.equals(\"MIXED\")){");
			out.tab();
			// MIXED mode matches either the original column or the lowercase column. When a
			// condition already precedes it, the join operator is passed with " (" so the group
			// opens after it. Otherwise the parenthesis is appended explicitly. Example: "AND
			// (T.NAME='Abc' OR T.NAME_LC='abc')".
			out
				.println("if(notFirst) {");
			out.tab();
			out
			.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Valuef," + aname + "Valuet," + aname
					+ "OP,tableCode+\"." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\","+ attr.isNullable() + ",false,notFirst,\"" + conditionOp + " (\");");
			out.untab();
			out
				.println("} else{");
			out.tab();
			
			out.println("pltQueryBuilder.appendOpenParenthesis();");
			
			out
			.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Valuef," + aname + "Valuet," + aname
					+ "OP,tableCode+\"." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\","+ attr.isNullable() + ",false,notFirst,\"" + conditionOp + "\");");
			out.untab();
			out
				.println("}");
			// The lowercase condition always joins with OR and passes notFirst as true, so it
			// attaches inside the open group rather than to the outer query.
			out
			.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "ValuefLC," + aname + "ValuetLC," + aname
					+ "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
					+ attr.getCaseInsensitiveAttribute().getJavaType() +"\","+ attr.getCaseInsensitiveAttribute().isNullable() + ",false,true,\"OR\");");
			out.println("pltQueryBuilder.appendCloseParenthesis();");
			out.untab();
			out
				.println("} else{");
			out.tab();
			out
			.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Valuef," + aname + "Valuet," + aname
					+ "OP,tableCode+\"." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\","+ attr.isNullable() + ",false,notFirst,\"" + conditionOp + "\");");
			out.untab();
			out
				.println("}");

		}
		out.untab();
		out.println("}else{");
		out.tab();
		if(!attr.isCaseInsensitiveSearchEnabled()){
			out
				.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1,null," + aname + "OP,tableCode+\""
					+ "." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\", "
					+ attr.isNullable() + ","
					+ attr.isConfiguredForTS() + ",notFirst,\"" + conditionOp + "\");");
		// Clearing isHintNeeded after the first text-index hint keeps later text-search conditions
		// from replacing it.
		out.println("if ( isHintNeeded ) {");
		out.tab();
		out
				.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
						+ attr.getTSIndexName() + "\");");
		out.println("setIndexHint(hint);");
		out.println("isHintNeeded=false;");
		out.untab();
		out.println("}");
		}else{
			out
				.println("if("+aname+"CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
			out.tab();
			out
				.println("addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1LC,null," + aname + "OP,tableCode+\""
					+ "." + attr.getCaseInsensitiveSearchColumn() + "\",\""
					+ attr.getCaseInsensitiveAttribute().getJavaType() +"\", "
					+ attr.getCaseInsensitiveAttribute().isNullable() + ","
					+ attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ",notFirst,\"" + conditionOp + "\");");
			out.untab();
			out.println("if ( isHintNeeded ) {");
			out.tab();
			out
					.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
							+ attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
					out.println("setIndexHint(hint);");
					out.println("isHintNeeded=false;");
					out.untab();
					out.println("}");
			out.println("} else if("+aname+"CaseInsensitiveSearchMode.equals(\"MIXED\")){");
			out.tab();
			out.println("if(notFirst) {");
			out.tab();
			out.println(
			"addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1,null," + aname + "OP,tableCode+\""
					+ "." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\", "
					+ attr.isNullable() + ","
					+ attr.isConfiguredForTS() + ",notFirst,\"" + conditionOp + " (\");");
			out.untab();
			out.println("if ( isHintNeeded ) {");
			out.tab();
			out
					.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
							+ attr.getTSIndexName() + "\");");
					out.println("setIndexHint(hint);");
					out.println("isHintNeeded=false;");
					out.untab();
					out.println("}");
			out.println("} else{");	
			out.tab();
			out.println("pltQueryBuilder.appendOpenParenthesis();");
			out
			.println(
			"addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1,null," + aname + "OP,tableCode+\""
					+ "." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\", "
					+ attr.isNullable() + ","
					+ attr.isConfiguredForTS() + ",notFirst,\"" + conditionOp + "\");");
			out.untab();
			out.println("}");
			out.println(
			"addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1LC,null," + aname + "OP,tableCode+\""
					+ "." + attr.getCaseInsensitiveSearchColumn() + "\",\""
					+ attr.getCaseInsensitiveAttribute().getJavaType() +"\", "
					+ attr.getCaseInsensitiveAttribute().isNullable() + ","
					+ attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ",true,\"OR\");");
			out.println("pltQueryBuilder.appendCloseParenthesis();");
			out.untab();
			out.println("if ( isHintNeeded ) {");
			out.tab();
			out
					.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
							+ attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
					out.println("setIndexHint(hint);");
					out.println("isHintNeeded=false;");
					out.untab();
					out.println("}");
			out.println("} else{");
			out.tab();
			out.println(
			"addedCondition = addCondition(pltQueryBuilder,"
					+ aname + "Value1,null," + aname + "OP,tableCode+\""
					+ "." + attr.getColumnName() + "\",\""
					+ attr.getJavaType() +"\", "
					+ attr.isNullable() + ","
					+ attr.isConfiguredForTS() + ",notFirst,\"" + conditionOp + "\");");
			out.untab();
			out.println("if ( isHintNeeded ) {");
			out.tab();
			out
					.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
							+ attr.getTSIndexName() + "\");");
					out.println("setIndexHint(hint);");
					out.println("isHintNeeded=false;");
					out.untab();
					out.println("}");
			out.println("}");
		}
		out.untab();
		out.println("}");
		// Once any condition is added, later conditions are prefixed with conditionOp.
		out.println("if (addedCondition && !notFirst){");
		out.tab();
		out.println("notFirst = true;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println(1);

	}

	/**
	 * @param rs -
	 *            relationship from the child to the parent
	 * @param achld -
	 *            if true, fetches the child columns or the parent XML names;
	 *            otherwise the parent columns or the child XML names.
	 */
	private String getRelationShipAttributes(RelationShip rs, Entity child,
			Entity parent, String type, boolean achld) {
		StringBuffer sbuf = new StringBuffer();
		if (!(rs instanceof ManyToManyRelationShip)) {
			RelationShip.ColumnMap[] cm = rs.getColMap();
			boolean notfirst = false;
			for (int i = 0; i < cm.length; i++) {
				Attribute ca = child.getAttribute(cm[i].getName());
				Attribute pa = parent.getAttribute(cm[i].getParentName());
				String s = null;
				if ("COLUMNS".equalsIgnoreCase(type)) {
					if (achld) {
						s = ca.getColumnName();
					} else if (pa != null) {
						s = pa.getColumnName();
					}
				} else if ("XMLNAMES".equalsIgnoreCase(type)) {
					if (achld) {
						if (pa != null) // should not consider attribute names
							// here.
							s = pa.getXMLName();
					} else {
						s = ca.getXMLName();
					}
				}
				if (notfirst) {
					if (s != null) {
						sbuf.append(",");
					}
				}
				if (s != null) {
					sbuf.append(s);
					notfirst = true;
				}
			}
		}
		return sbuf.toString();
	}

	/**
	 * Builds the join predicate from child to parent, one term per column map joined with AND.
	 * Without a parent attribute, the parent name is used as a literal, quoted when the child
	 * column is quoted. A blank parent name becomes a single space.
	 */
	private String getWhereClauseForRelationship(RelationShip rs, Entity child,
			Entity parent) {
		StringBuffer sbuf = new StringBuffer();
		if (!(rs instanceof ManyToManyRelationShip)) {
			RelationShip.ColumnMap[] cm = rs.getColMap();
			for (int i = 0; i < cm.length; i++) {
				try {
					Attribute ca = child.getAttribute(cm[i].getName());
					Attribute pa = parent
							.getAttribute(cm[i].getParentName());
					// Example: with a blank parent name, the flag set and a nullable child, the
					// term is "( T.COL=' ' OR T.COL IS NULL )".
					boolean addIsNullClause = isVoid(cm[i].getParentName())
							&& cm[i].isAppendNullClauseForBlankParent()
							&& ca.isNullable();
					if (i != 0) {
						sbuf.append("  AND  ");
					}
					if (addIsNullClause) {
						sbuf.append(" ( ");
					}
					String childIdentifer = child.getTableCode() + "."
							+ ca.getColumnName();
					sbuf.append(childIdentifer + "=");
					if (pa != null) {
						sbuf.append(parent.getTableCode() + "."
								+ pa.getColumnName());
					} else {
						if (ca.isQuoted())
							sbuf.append('\'');
						if (!isVoid(cm[i].getParentName()))
							sbuf.append(cm[i].getParentName());
						else
							sbuf.append(" ");
						if (ca.isQuoted())
							sbuf.append('\'');
						if (addIsNullClause) {
							sbuf.append(" OR ");
							sbuf.append(childIdentifer);
							sbuf.append(" IS NULL ");
						}
					}
					if (addIsNullClause) {
						sbuf.append(" ) ");
					}
				} catch (Exception e) {
					YFCException ex = new YFCException(e);
					ex.setAttribute("ChildName", cm[i].getName());
					ex.setAttribute("ParentName", cm[i].getParentName());
					throw ex;
				}
			}
		}
		return sbuf.toString();
	}

	/**
	 * Same predicate, but an entity with history is referenced through its "_H" table code. No
	 * null clause is added and errors are not wrapped.
	 */
	private String getWhereClauseForRelationshipForHistory(
			RelationShip rs, Entity child, Entity parent) {
		StringBuffer sbuf = new StringBuffer();
		if (!(rs instanceof ManyToManyRelationShip)) {
			RelationShip.ColumnMap[] cm = rs.getColMap();
			for (int i = 0; i < cm.length; i++) {
				Attribute ca = child.getAttribute(cm[i].getName());
				Attribute pa = parent.getAttribute(cm[i].getParentName());
				if (i != 0)
					sbuf.append("  AND  ");
				if (child.isHasHistory()) {
					sbuf.append(child.getTableCode() + "_H."
							+ ca.getColumnName() + "=");
				} else {
					sbuf.append(child.getTableCode() + "."
							+ ca.getColumnName() + "=");
				}
				if (pa != null) {
					if (parent.isHasHistory()) {
						sbuf.append(parent.getTableCode() + "_H."
								+ pa.getColumnName());
					} else {
						sbuf.append(parent.getTableCode() + "."
								+ pa.getColumnName());
					}
				} else {
					if (ca.isQuoted())
						sbuf.append('\'');
					if (!isVoid(cm[i].getParentName()))
						sbuf.append(cm[i].getParentName());
					else
						sbuf.append(" ");
					if (ca.isQuoted())
						sbuf.append('\'');
				}
			}
		}
		return sbuf.toString();
	}

	/**
	 * Returns true when any attribute name appears in two unique keys, the primary key counting as
	 * the first. Names seen so far accumulate, and the search stops at the first repeat.
	 */
	private boolean hasSharedKeyAttribute(Entity entity) {
		boolean sharedAttrFound = false;
		Set attrSet = new HashSet();
		// For any entity primary keys are unique from the DB point of view
		String[] pks = entity.getPrimaryKey();
		Attribute[] pkAttr = new Attribute[pks.length];
		for (int i = 0; i < pks.length; i++) {
			pkAttr[i] = entity.getAttribute(pks[i]);
			attrSet.add(entity.getAttribute(pks[i]).getName());
		}
		// Now look for shared attributes between unique indices
		for (Iterator i = entity.getIndices().iterator(); i.hasNext()
				&& !sharedAttrFound;) {
			Index index = (Index) i.next();
			if (index.isUnique()) {
				index.getColumnNames();
				Attribute[] attrs = index.getAttributes();
				// Ignore primary key
				if (Arrays.equals(attrs, pkAttr))
					continue;
				for (int j = 0; j < attrs.length; j++) {
					if (attrSet.contains(attrs[j].getName())) {
						sharedAttrFound = true;
						break;
					} else {
						attrSet.add(attrs[j].getName());
					}
				}
			}
		}
		return sharedAttrFound;
	}

	private void generateComplexQueryWCForPS() {
		out.println();
		out
				.println("addAdvancedWhereClause(pltQueryBuilder, element, tableCode);");
		out.println();
	}





    
    /**
     * This method generates code to resolve hang off elements, using PS where clauses for the child entities.
     */
    private void generateGetWCForHanoffUsingPS() {
        out.println();
        out.println("YFCElement eHangoff = element.getChildElement(\"Extn\");");
        out.println("if(eHangoff != null) {");
        out.tab();
        for(Iterator i = entity.relationShipIterator(); i.hasNext();) {
            RelationShip rs = (RelationShip)i.next();
            if(rs.isVirtual() || !rs.isHangOff())
                continue;

            Entity child = entityRepository.getEntity(rs.getEntityName());

            // Only parent-side, bidirectional, one-to-many hang-off relationships produce a child
            // query node. All others are skipped without output.
            if(isParent(entity, rs) && "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany")) {
                out.println("YFCElement " + rs.getChildListXMLName() + "= eHangoff.getChildElement(\"" + rs.getChildListXMLName() + "\");");
                out.println("if(" + rs.getChildListXMLName() + "!= null) {");
                out.tab();
                out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
                out.println("if ( " + rs.getChildXMLName() + " != null ) {");
                out.tab();
                if(child.isHasHistory()) {
                    out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = null;");
                    // The history-or-live choice happens in the generated code at run time, based
                    // on the caller's table code. Here it is not decided by the generator. Each
                    // table is aliased by its own name, as in "T_H T_H".
                    out.println("if(getTableCode().endsWith(\"_H\")){");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + "_H " + child.getTableName() + "_H\", " + child.getClassName() + "_HDBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "_H\");");
                    out.untab();
                    out.println("}else{");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + " " + child.getTableName() + "\", " + child.getClassName() + "DBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "\");");
                    out.untab();
                    out.println("}");
                } else {
                    out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + " " + child.getTableName() + "\", " + child.getClassName() + "DBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "\");");
                }
                // Both clauses are built even though the generated code later picks only one. The
                // history variant is emitted only if the parent entity itself keeps history.
                String relWC = getWhereClauseForRelationship(rs, child, entity);
                String relWCForHist = getWhereClauseForRelationshipForHistory(rs, child, entity);
                if(entity.isHasHistory()) {
                    out.println("if(getTableCode().endsWith(\"_H\")){");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWCForHist + "\");");
                    out.untab();
                    out.println("}else{");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
                    out.untab();
                    out.println("}");
                } else {
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
                }
                // The node is attached only when both the list element and its child element are
                // present in the input.
                out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
                out.untab();
                out.println("}");
                out.untab();
                out.println("}");
            }
        }

        // This closes the "if(eHangoff != null)" block opened above. Every tab() in this method
        // must be matched by an untab().
        out.untab();
        out.println("}");
        out.println();
    }
    
    /**
     * Emits a method that adds conditions for extended attributes to a PLTQueryBuilder. The
     * generated flag notFirst records whether any condition has been added yet, so that later
     * parts know to prepend AND.
     */
    private void generateGetExtendedWCForPS(String funcName, String conditionOp, boolean isWhereClause) {
        out.println("public  PLTQueryBuilder  " + funcName + "(YFCElement element,String tableCode) {");
        out.tab();
        out.println("PLTQueryBuilder pltQueryBuilder = new PLTQueryBuilder(this, false);");
        out.println("boolean notFirst = false;");
        for(Iterator j = entity.attributeIterator(); j.hasNext();) {
            Attribute attr = (Attribute)j.next();
            // Attributes in an XML group are handled in the group loop below, read from that
            // group's child element instead of the root element.
            if(attr.getXMLGroup() != null || attr.isVirtual())
                continue;
        	if (attr.isExtended()) {
                // String, long and double compress into one runtime helper call once the entity
                // has enough columns. Dates and all other types always go through genGetWCPS.
                if ((attr.getJavaType().equalsIgnoreCase("String") ||
                		attr.getJavaType().equalsIgnoreCase("long") ||
                        attr.getJavaType().equalsIgnoreCase("double")) &&
                        (entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration)) {
                    Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                    String shadow = "null";
                    // The shadow column is emitted either as the Java literal null or as a quoted
                    // column name.
                    if(shadowattr != null)
                        shadow = "\"" + shadowattr.getColumnName() + "\"";
                    // The emitted argument order must match the helper's parameter list. The
                    // helper's return value replaces notFirst.
                    out.println("notFirst = addWhereClauseForNonDateDT(\"" + 
                    		attr.getJavaType() + "\",tableCode,pltQueryBuilder, \"" + 
                    		attr.getName() + "\",\"" + 
                    		attr.getXMLName() + "\",element,\"" +
                    		conditionOp + "\",\"" + 
                    		attr.getColumnName() + "\"," + 
                    		attr.isConfiguredForTS() + ",\"" + 
                    		attr.getTSIndexName() + "\"," + 
                    		attr.isNullable() + ",notFirst," + 
                    		attr.isCaseInsensitiveSearchEnabled() + "," + 
                    		shadow + "," + 
                    		attr.isInUpperCaseOnly() + "," + 
                    		isCharField(attr) + ");");
        			} else {
                    genGetWCPS(attr, "element", conditionOp);
        			}
        		}
        	}

        for(Iterator i = entity.getXMLGroups().iterator(); i.hasNext();) {
            String groupName = (String)i.next();
            // Only the "Extn" group is handled. Any other XML group produces no output here.
            if(!"Extn".equalsIgnoreCase(groupName))
                continue;
            out.println("YFCElement " + groupName + "Node = element.getChildElement(\"" + groupName + "\");");
            out.println("if ( " + groupName + "Node != null ) {");
            out.tab();
            for(Iterator j = entity.attributeIterator(); j.hasNext();) {
                Attribute attr = (Attribute)j.next();
                if(groupName.equals(attr.getXMLGroup()) && !attr.isVirtual()) {
                    if (attr.isExtended()) {
                        if ((attr.getJavaType().equalsIgnoreCase("String") ||
                        		attr.getJavaType().equalsIgnoreCase("long") ||
                                attr.getJavaType().equalsIgnoreCase("double")) &&
                                (entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration)) {
                            Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                            String shadow = "null";
                            if(shadowattr != null)
                                shadow = "\"" + shadowattr.getColumnName() + "\"";
                            out.println("notFirst = addWhereClauseForNonDateDT(\"" + 
                            		attr.getJavaType() + "\",tableCode,pltQueryBuilder, \"" + 
                            		attr.getName() + "\",\"" + 
                            		attr.getXMLName() + "\"," + 
                            		groupName + "Node,\"" + 
                            		conditionOp + "\",\"" + 
                            		attr.getColumnName() + "\"," + 
                            		attr.isConfiguredForTS() + ",\"" + 
                            		attr.getTSIndexName() + "\"," + 
                            		attr.isNullable() + ",notFirst," + 
                            		attr.isCaseInsensitiveSearchEnabled() + "," + 
                            		shadow + "," + 
                            		attr.isInUpperCaseOnly() + "," + 
                            		isCharField(attr) + ");");
                        } else {
                            genGetWCPS(attr, groupName + "Node", conditionOp);
                	}
                }
            }
            }
            out.untab();
            out.println("}");
        }
        // The intersect clause is joined with AND only if an earlier condition was added.
        // Otherwise it becomes the first condition and sets notFirst.
        if(isWhereClause) {
            out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
            out.println("if (intersect !=null){");
            out.tab();
            out.println("PLTQueryBuilder sIntersectWith = getExtendedIntersectingClausePS(intersect,tableCode);");
            out.println("if (!isVoid(sIntersectWith) && sIntersectWith.hasQueryAdded()){");
            out.tab();
            out.println("if (notFirst){");
            out.tab();
            out.println("pltQueryBuilder.appendAND().appendQueryBuilder( sIntersectWith);");
            out.untab();
            out.println("}");
            out.println("else{");
            out.tab();
            out.println("pltQueryBuilder.appendQueryBuilder( sIntersectWith);");
            out.println("notFirst=true;");
            out.untab();
            out.println("}");
            out.untab();
            out.println("}");
            out.untab();
            out.println("}");
        }
        out.println("return pltQueryBuilder;");
        out.untab();
        out.println("}");
    }

    private void generateIsHistory() {
        out.println(1);
        // The emitted method always returns false.
        out.println("public boolean isHistory() {");
        out.tab();
        out.println("return false;");
        out.untab();
        out.println("}");
        out.println(2);
    }



	
	/*
	 * This method generates the addToBatch method. This will in turn call its
	 * internal_addToBatch which generates the preparedStatement and adds to
	 * the batch. After generation of preparedStatement, it will also call execute
	 * batch, if batch size is reached.
	 */
	private void generateBatchUpdates(){
		
		// Every "?" in the statement text from getPreparedStatement is matched by one flagCount++
		// bind in internal_addToBatch, in the same attribute order. Changing the skip rules or
		// order of one without the other shifts every later parameter.
		out.println("public void addToBatch(YFCDBContext ctx," + entity.getClassName()
				+ "Base aDBObject) throws YFCDBException{");
		out.tab();
		out.println();
		// Hang-offs are queued before the unchanged-record check, so children are batched even
		// when the parent itself is not.
		out.println("addHangoffToBatchRecursive(ctx, aDBObject);");
		// Skip records that are neither new nor changed.
		out
				.println("if ( aDBObject == null || (!aDBObject.isNewRecord() && !aDBObject.hasChanged()) ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");
		// Let the DS extension alter data that will be updated.
		out.println();
		out
				.println("invokeDataSecurityExtensions(ctx, YFCDSExtensionPointRegistry.DS_EP_BEFORE_UPDATE, aDBObject);");
		// The partition is popped in finally, so a failure while binding still restores the pool
		// resolver.
		out.println("String partitionId = ctx.getPoolResolver().pushPartition(\"addToBatch\");");
		out.println("try {");
		out.tab();
		out
				.println("ctx.getPoolResolver().addFact(\"TableName\", getTableCode());");
		out.println("internal_addToBatch(ctx, aDBObject);");
		out.untab();
		out.println(" } finally { ");
		out.tab();
		out.println("ctx.getPoolResolver().popPartition(partitionId);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println(2);
		out
				.println("private void internal_addToBatch(YFCDBContext ctx,"
						+ entity.getClassName()
						+ "Base aDBObject) throws YFCDBException{");
		out.tab();
		out.println("if (!DISABLE_EXTENSIONS){");
		out.tab();
		out
				.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getBeforeDBUpdateEPName(), aDBObject);");
		out.untab();
		out.println("}");
		// counter is the flush threshold and count the number of rows already queued on this
		// statement. count is reloaded from the BatchHelper, so it carries across calls.
		out.println("int counter = getBatchSize(ctx);");
		out.println("int count = 0;");
		
		Attribute lockId = entity.getAttribute("LockId");
		Attribute modifyUserId = entity.getAttribute("ModifyUserId");
		Attribute modifyProgId = entity.getAttribute("ModifyProgId");
		Attribute modifyTS = entity.getAttribute("ModifyTS");

		if (modifyProgId!=null){
			out.println("aDBObject.set" + modifyProgId.getName()
					+ "(ctx.getProgID());");
		}

		if (modifyUserId!=null){
			out.println("aDBObject.set" + modifyUserId.getName()
					+ "(ctx.getUserID());");
		}

		// Nothing is stamped when the column is absent. A YDate column gets a date and any other
		// type gets a timestamp, both built from the DB date.
		if ( (!genForUpgradeUtilityClass) && (modifyTS!=null) ) {
			String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
			if ( modifyTS.getJavaType().equalsIgnoreCase("YDate")  ) {
				defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
			}
			out.println("aDBObject.set" + modifyTS.getName()
					+ "(" + defaultVal+ ");");
			
		}

		// The SET clause depends on which flags are set, so each distinct set of changed columns
		// produces its own statement text. It gets its own cached BatchHelper and
		// PreparedStatement.
		out.println("String updstmt=getPreparedStatement(ctx,aDBObject);");
		out.println("PreparedStatement pstmt=null;");
		out.println("Map batchUpdatemap=ctx.getMapForBatchUpdate();");
		// There is one map per table, keyed by statement text. LinkedHashMap keeps statements in
		// the order they were first seen.
		out.println("Map entityMap=(Map)batchUpdatemap.get(aDBObject.getTableName());");

		out.println("if(entityMap == null){");
		out.tab();
		out.println("entityMap=new LinkedHashMap();");
		out.println("batchUpdatemap.put(aDBObject.getTableName(),entityMap);");
		out.untab();
		out.println("}");
		
		out.println("BatchHelper helper=(BatchHelper)entityMap.get(updstmt);");
		out.println("if(!YFCCommon.isVoid(helper)){");
		out.tab();
		out.println("count=helper.getCount();");
		out.println("pstmt=helper.getPreparedStatement();");
		out.untab();
		out.println("}");
		out.println("else{");
		out.tab();
		out.println("helper=new BatchHelper();");
		out.untab();		
		out.println("}");
		
		// The statement is prepared only on first use. The colony resolved at that moment is
		// stored so later binds for this statement use it, not whatever colony was resolved last.
		out.println("if(YFCCommon.isVoid(pstmt)){");
		out.tab();
		out.println("try{");
		out.tab();
		out.println("count=0;");

		out.println("pstmt=prepareCall(ctx, aDBObject.getResolvedPool(), updstmt);");
		//The colony that was last resolved.
		out.println("helper.setResolvedColony(ctx.getLastColonyPool());");
		out.untab();
		out.println("}catch(SQLException ex) {");
		out.tab();
		out
		.println("YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
		out
				.println("dbex.setSqlStatement(updstmt.toString());");
		out.println("throw dbex;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");

		out.println("try{");
		out.tab();
		out.println("List    clobList = null;");
		out.println("List blobList= null;");
		out.println("int flagCount=0;");

		// Bind loop: virtual columns are skipped, and a value is bound only where the generated
		// SET clause emitted a placeholder.
		Iterator attrIterator = entity.attributeIterator();
		while (attrIterator.hasNext()) {

			Attribute col = (Attribute) attrIterator.next();

			if (col.isVirtual()) {
				continue;
			}

			String varName = col.getVariableName();
			// Create audit columns and primary keys are never bound in the SET part; keys are
			// bound later for the WHERE clause.
			if ((col.getName().compareToIgnoreCase("CreateTS") == 0)
					|| (col.getName().compareToIgnoreCase("CreateProgId") == 0)
					|| (col.getName().compareToIgnoreCase("CreateUserId") == 0)
					|| col.isPrimaryKey()) {

			} else if ( (!YFCCommon.isVoid(lockId)) && (col.getName().compareToIgnoreCase("LockId")==0)) {
				// LockId is always bound with the next lock value, flag or not, matching the
				// unconditional LOCKID in the SET clause. The old value is bound again in the
				// WHERE clause.
				out.println("long lock = getNextLockId(aDBObject."+varName+");");
				out.println("flagCount++;");
				out.println("pstmt.setString(flagCount, Long.toString(lock));" );
				out.println("aDBObject.fireLockIdChange(lock);");					
			} else if (col.getJavaType().equals("String")
					&& !"CLOB".equals(col.getType())) {
				if (col.isNullable()) {
					// The column is nullable: bind null when the value is null,
					// else bind the value.
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ")) {");
					out.tab();
					out.println("flagCount++;");
					out.println("if ( aDBObject." + varName + "==null) {");
					out.tab();
					out.println("pstmt.setString(flagCount, null);");
					out.untab();
					out.println("}");
					out.println("else {");
					out.tab();
					out.println("setStringIntoPS(ctx,helper.getResolvedColony(),pstmt,flagCount,aDBObject."
									+ varName+"," + col.isInUpperCaseOnly() + ","+isCharField(col)+");");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
					out.tab();
					out.untab();
				} else {
					// A non-nullable String that is flagged but null gets no bind. The SET clause
					// also omits its placeholder under the same null check.
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out.println("flagCount++;");
					out
							.println("setStringIntoPS(ctx,helper.getResolvedColony(),pstmt,flagCount,aDBObject."
									+ varName + "," + col.isInUpperCaseOnly()+","+isCharField(col)+ ");");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				}
			} else if (col.getJavaType().equals("YTimestamp")) {
				if (col.isNullable()) {
					// The column is nullable: bind null when the value is void,
					// else bind the value.
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ")) {");
					out.tab();
					out.println("flagCount++;");
					out.println("if ( YFCCommon.isVoid(aDBObject." + varName
							+ ")) {");
					out.tab();
					out.println("pstmt.setString(flagCount,null);");
					out.untab();
					out.println("}");
					out.println("else {");
					out.tab();
					out.println("pstmt.setTimestamp(flagCount,(java.sql.Timestamp)aDBObject."+varName+");");
					out.untab();
					out.println("}");
					out.untab();
					out.tab();
					out.untab();
				} else {
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") &&  aDBObject."+varName+" != null ) {");
					out.tab();
					out.println("flagCount++;");
					out.println("pstmt.setTimestamp(flagCount,(java.sql.Timestamp)aDBObject."+varName+");");
					out.untab();
				}
				out.println("}");
			} else if (col.getJavaType().equals("YDate")) {
				if (col.isNullable()) {
					// The column is nullable: bind null when the value is void,
					// else bind the value.
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ")) {");
					out.tab();
					out.println("flagCount++;");
					out.println("if ( YFCCommon.isVoid(aDBObject." + varName
							+ ")) {");
					out.tab();
					out.println("pstmt.setString(flagCount,null);");
					out.untab();
					out.println("}");
					out.println("else {");
					out.tab();
					out.println("pstmt.setTimestamp(flagCount,(java.sql.Timestamp)aDBObject."+varName+");");
					out.untab();
					out.println("}");
					out.untab();
					out.tab();
					out.untab();
				} else {
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") &&  aDBObject."+varName+" != null ) {");
					out.tab();
					out.println("flagCount++;");
					out.println("pstmt.setTimestamp(flagCount,(java.sql.Timestamp)aDBObject."+varName+");");
					out.untab();
				}
				out.println("}");
			} else if (col.getJavaType().equals("YTime")) {
				if (col.isNullable()) {
					// The column is nullable: bind null when the value is void,
					// else bind the value.
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ")) {");
					out.tab();
					out.println("flagCount++;");
					out.println("if ( YFCCommon.isVoid(aDBObject." + varName
							+ ")) {");
					out.tab();
					out.println("pstmt.setString(flagCount,null);");
					out.untab();
					out.println("}");
					out.println("else {");
					out.tab();
					out.println("pstmt.setTime(flagCount,(java.sql.Time)aDBObject."+varName+");");
					out.untab();
					out.println("}");
					out.untab();
					out.tab();
					out.untab();
				} else {
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") &&  aDBObject."+varName+" != null ) {");
					out.tab();
					out.println("flagCount++;");
					out.println("pstmt.setTime(flagCount,(java.sql.Time)aDBObject."+varName+");");
					out.untab();
				}
				out.println("}");
			} else if (col.getJavaType().equals("boolean")) {
				out.println("if ( aDBObject.flags.get(" + col.getFlagId()
						+ ") ) {");
				out.tab();
				out.println("flagCount++;");
				out.println("pstmt.setBoolean(flagCount,aDBObject." + varName
						+ ");");
				out.untab();
				out.println("}");
			} else if ("CLOB".equals(col.getType())) {
				// Set value
				out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
				out.tab();
				if (col.isNullable()) {
					out.println("if ( aDBObject." + varName + " == null ) {");
					out.tab();
					out.println("flagCount++;");
					out.println("pstmt.setNull(flagCount, Types.CLOB);");
					out.untab();
					out.println("} else {");
				} else {
					out.println("if ( aDBObject." + varName + " != null ) {");
				}
				out.tab();
				out.println("flagCount++;");
				out.println("String str= (String)aDBObject." + varName+";");
				// An empty CLOB value is written as a single space, never with zero length.
				out.println("if ( str.length() == 0 ) {");
				out.tab();
				out.println("str = \" \";");
				out.untab();
				out.println("}");
				out.println("pstmt.setCharacterStream(flagCount,new java.io.StringReader(str),str.length());");
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");
			}else if ("BLOB".equals(col.getType())) {
				// Set value
				out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
				out.tab();
				if (col.isNullable()) {
					out.println("if ( aDBObject." + varName + " == null ) {");
					out.tab();
					out.println("flagCount++;");
					out.println("pstmt.setNull(flagCount, Types.BLOB);");
					out.untab();
					out.println("} else {");
				} else {
					out.println("if ( aDBObject." + varName + " != null ) {");
				}
				out.tab();
				out.println("flagCount++;");
				out.println("byte[] buf = (byte[])aDBObject." + varName+";");
				out.println("pstmt.setBinaryStream(flagCount,new java.io.ByteArrayInputStream(buf),buf.length);");
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");
			} else if (col.isNullable()
					&& ("Double".equals(col.getJavaType()) || "Long"
							.equals(col.getJavaType()))) {
				// The column is nullable: bind null when the value is null,
				// else bind the value.
				out.println("if ( aDBObject.flags.get(" + col.getFlagId() + ") ) {");
				out.tab();
				out.println("if ( aDBObject." + varName + "==null) {");
				out.tab();
				out.println("flagCount++;");
				out.println("pstmt.setNull(flagCount, Types.DECIMAL);");
				out.untab();
				out.println("} else {");
				out.tab();
				// Double values are rounded to the column's decimal digits before binding. A null
				// Double or Long binds as DECIMAL null.
				if ("Double".equals(col.getJavaType())) {
					out.println("flagCount++;");
					out
							.println("pstmt.setDouble(flagCount,YFCDoubleUtils.roundOff(aDBObject."
									+ varName + ".doubleValue()," + col.getDecimalDigits() + "));");
				} else {
					out.println("flagCount++;");
					out.println("pstmt.setDouble(flagCount,aDBObject."
							+ varName + ");");
				}
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");
			} else {
				out.println("if ( aDBObject.flags.get(" + col.getFlagId()
						+ ") ) {");
				out.tab();
				// Matches "double" in any case. Only the wrapper "Double" needs doubleValue(); a
				// primitive double is passed as is.
				if("DOUBLE".equalsIgnoreCase(col.getJavaType())) {
					if("Double".equals(col.getJavaType())) {
						out.println("flagCount++;");
						out	.println("pstmt.setDouble(flagCount,YFCDoubleUtils.roundOff(aDBObject."+ varName + ".doubleValue()," + col.getDecimalDigits() + "));");
					} else {
						out.println("flagCount++;");
						out	.println("pstmt.setDouble(flagCount,YFCDoubleUtils.roundOff(aDBObject."+ varName + "," + col.getDecimalDigits() + "));");
					}
				} else {
					out.println("flagCount++;");
					out.println("pstmt.setDouble(flagCount,aDBObject."	+ varName + ");");
				}
				out.untab();
				out.println("}");
			}

		}

		// Keys are bound in getPrimaryKey() order, which is also the order of the WHERE clause.
		String[] pks = entity.getPrimaryKey();
		Attribute[] pkAttrs = new Attribute[pks.length];

		for (int j = 0; j < pks.length; j++) {
			pkAttrs[j] = entity.getAttribute(pks[j]);
		}

		// A single key is bound from getPrimaryKey() with upper-casing off. A compound key binds
		// each element cast to its column's wrapper type.
		if (pks.length == 1) {
			out.println("flagCount++;");
			out.println("setStringIntoPS(ctx,helper.getResolvedColony(),pstmt,flagCount,aDBObject.getPrimaryKey(),false,"+isCharField(pkAttrs[0])+");");
		} else {
			out
					.println("Object[] pKeys = aDBObject.getCompoundPrimaryKey();");
			for (int i = 0; i < pkAttrs.length; i++) {
				String wrapperClass = getWrapperClass(pkAttrs[i].getJavaType());
				out.println("flagCount++;");
				out.println("pstmt.set" + wrapperClass + "(flagCount,("
						+ wrapperClass + ")pKeys[" + i + "]);");
			}
		}

		// This binds the lock value the object was read with, for the trailing "AND LOCKID= ?".
		if ( (!YFCCommon.isVoid(lockId))) {
			out.println("flagCount++;");
			out.println("pstmt.setString(flagCount,String.valueOf(aDBObject."+lockId.getVariableName()+"));");
		}
		out.println("pstmt.addBatch();");
		out.println("count++;");
		if((entity.isAuditRequired())){
			out.println("handleUpdateAudit(ctx, aDBObject, true);");
		}
		// The threshold is checked after each add; count resets to 0 after a flush.
		// processInsertBatch runs before this executeBatch, so queued inserts are processed first.
		out.println("if(counter==count){");
		out.tab();
		out.println("processInsertBatch(ctx);");
		out.println("pstmt.executeBatch();");
		out.println("count=0;");
		out.println("pstmt.clearBatch();");
		out.untab();
		out.println("}");
		
		// Count and statement are stored back so the next call continues the same batch.
		out.println("helper.setCount(count);");
		out.println("helper.setPreparedStatement(pstmt);");
		out.println("entityMap.put(updstmt, helper);");
		// Change flags are cleared once the row is queued.
		out.println("aDBObject.setFlags(false);");

		// The object takes the new lock value only after the row was queued without an
		// SQLException.
		if ( (!YFCCommon.isVoid(lockId)) ) {
			out.println("aDBObject." + lockId.getVariableName() + " = lock;");
		}
		out.untab();
		out.println("}catch (SQLException ex) { ");
		out.tab();
		out
		.println("YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
		out.println("dbex.setSqlStatement(pstmt.toString());");
		out.println("throw dbex;");
		out.untab();
		out.println("}");
		out.println("if (!DISABLE_EXTENSIONS){");
		out.tab();
		out
				.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getAfterDBUpdateEPName(), aDBObject);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println(2);		
		
		
		
		/* Method which builds and returns the update statement text*/
		out
				.println("private String getPreparedStatement(YFCDBContext ctx,"
						+ entity.getClassName() + "Base aDBObject){");
		out.tab();
		out.println("PreparedStatement pstmt=null;");
		out.println("StringBuffer stmt=new StringBuffer();");

		// Example, with column A flagged, a LockId column and key KEY: the buffer becomes ",A = ?
		// ,LOCKID = ? ". Its first char is dropped and the final text is "update <comment> <table>
		// set A = ? ,LOCKID = ?  WHERE KEY= ? AND LOCKID= ?". The binds are A, the new lock, KEY
		// and the old lock.
		boolean tableHasLockidColumn = false;
		Iterator statementAttrIterator = entity.attributeIterator();
		while (statementAttrIterator.hasNext()) {
			Attribute col = (Attribute) statementAttrIterator
					.next();
			String varName = col.getVariableName();

			if (col.isVirtual()) {
				continue;
			}

			if (col.isPrimaryKey()
					|| (col.getName().compareToIgnoreCase("CreateTS") == 0)
					|| (col.getName().compareToIgnoreCase("CreateProgId") == 0)
					|| (col.getName().compareToIgnoreCase("CreateUserId") == 0)) {
				continue; // Do not set values for primary keys
			} else if (col.getColumnName().equalsIgnoreCase("lockid")){
				tableHasLockidColumn = true;
				out.println("stmt.append(\","+col.getColumnName()+" = ? \");");//no need to check flag since we want to increment all tables having lockid.
			} else {
				out.println("if ( aDBObject.flags.get(" + col.getFlagId()
						+ ")  ) {");
				out.tab();
				// The null guard appears only where the binder skips a null value. Nullable,
				// Double, Long, BLOB, CLOB and primitive columns get a placeholder whenever
				// flagged.
				if ((!col.isNullable())
						&& (!"Double".equals(col.getJavaType()))
						&& (!"Long".equals(col.getJavaType()))
						&& (!"BLOB".equals(col.getType()))
						&& (!"CLOB".equals(col.getType()))
						&& (!col.isPrimitiveType())) {
					out.println("if ( aDBObject." + varName + " != null )");
				}
				out.println("stmt.append(\"," + col.getColumnName()
						+ " = ? \");");
				out.untab();
				out.println("}");
			}
		}
		
		// Every fragment starts with a comma; this removes the leading one. It relies on at least
		// one fragment having been appended.
		out.println("stmt.deleteCharAt(0);");
		out.println();
		out.println();
		out.println("stmt.insert(0,\"update \"+getSQLComment()+\" \"+getTableName()+\"  set \" );");
		out.println("stmt.append(\" WHERE \");");
		for (int pkIndex = 0; pkIndex < pks.length; pkIndex++) {
			if (pkIndex != 0) {
				out.println("stmt.append(\" AND \");");
			}
			Attribute col = entity.getAttribute(pks[pkIndex]);
			
			out.println("stmt.append(\""+col.getColumnName()+"= ?\");");
		}
		// This is only added when a lockid column exists, so the update matches just the row
		// version that was read.
		if (tableHasLockidColumn) {
			out.println("stmt.append(\" AND LOCKID= ?\");");
		}
		out.println("return stmt.toString();");
		out.untab();
		out.println("}");
		out.println(2);
		
		
	}
	
	//Method for querygroup related methods
	private void generateMethodsForQueryGroup(){
		Map queryGroupMap = entity.getQueryGroupMap();
		// Query-group methods are only generated when the entity defines at least one group.
		if(!YFCObject.isVoid(queryGroupMap) && queryGroupMap.size()> 0){
			generateGetColumnSet(queryGroupMap);
			generateSelectWithWhereForQueryGroup();
			generateListWithWhereForQueryGroup();
			generateListWithWhereForPSForQueryGroup();
			generatePKSelectForQueryGroup();
		}
	}
	
	/**
	 * The generated method builds a new set on each call. A blank group name fails with
	 * YCP_BLANK_QUERY_GROUP.
	 */
	private void generateGetColumnSet(Map queryGroupMap){
		out.println("public Set getColumnSetForQueryGroup(String queryGroupName) {");
		out.tab();
		out.println("Set<String> columnSet = new HashSet<String>();");
		out.println("if(YFCCommon.isVoid(queryGroupName)) {");
		out.tab();
		out.println("YFCException ex = new YFCException(PLTErrorCodes.YCP_BLANK_QUERY_GROUP);");
		out.println("throw ex;");
		out.untab();
		out.println("}");
		
		Set queryGroupNameSet = queryGroupMap.keySet();
		if(!YFCCommon.isVoid(queryGroupNameSet)){
			Iterator groupNameIterator = queryGroupNameSet.iterator();
			while(groupNameIterator.hasNext()){
				String queryGroupName = (String) groupNameIterator.next(); 
				// Group names are compared exactly, with case. Each column is added as the entity
				// class constant named by the upper-cased attribute name.
				out.println("if(queryGroupName.equals(\"" + queryGroupName + "\")) {");
				out.tab();		
				List queryGroupColumnList = (List)queryGroupMap.get(queryGroupName);
				for(Iterator j = queryGroupColumnList.iterator();j.hasNext();){
					Attribute attr = (Attribute)j.next();
					out.println("columnSet.add("+entity.getClassName()+"." + attr.getName().toUpperCase() + ");");
				}
				out.println("return columnSet;");
				out.untab();
				out.println("}");
			}
		}
		// The generated code reaches this only for a name that matches no group; the name is put
		// on the exception.
		out.println("YFCException e = new YFCException(PLTErrorCodes.YCP_INVALID_QUERY_GROUP);");
		out.println("e.setAttribute(\"QueryGroup\", queryGroupName);");
		out.println("throw e;");
		out.untab();
		out.println("}");
		out.println(2);
	}


	
	/**
	 * Emits four overloads, with a where string or a PLTQueryBuilder, each with or without forUpd
	 * and wait. Each resolves the query group to a column set and passes it to selectWithWhere.
	 */
	public void generateSelectWithWhereForQueryGroup () {
	
		String className = entity.getClassName();
		
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,String queryGroupName)" );
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx, aWhereClause, columns);");
		out.println("}");
		out.println(2);	
		
		// The forUpd and wait overloads are emitted without a throws clause.
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause, boolean forUpd, boolean wait,String queryGroupName){");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx,aWhereClause, forUpd, wait,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
	
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder queryBuilder,String queryGroupName)" );
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx, queryBuilder, columns);");
		out.println("}");
		out.println(2);	
		
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait,String queryGroupName){");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx,queryBuilder, forUpd, wait,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
	}

	/**
	 * Emits three listWithWhere wrappers that restrict the selected columns to the named query
	 * group. Only the first one gets a generated doc comment.
	 */
	void generateListWithWhereForQueryGroup() {
		out.println("/**");
		out.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return the list of items.");
		out.println(" */");
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,String sOrderBy , List aList, int aMaxRows,String queryGroupName) ");
		out.println("throws YFCDBException {");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx , aWhereClause , sOrderBy, aList , aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
		
		out.println("public List listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,int aMaxRows,String queryGroupName) ");
		out.tab();
		out.println("throws YFCDBException {");
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return listWithWhere( ctx, aWhereClause, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);

		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows,String queryGroupName){ ");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx,aWhereClause, aList, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
	}

	/**
	 * Same as generateListWithWhereForQueryGroup, but the where clause comes from a
	 * PLTQueryBuilder.
	 */
	void generateListWithWhereForPSForQueryGroup() {
		out.println("/**");
		out.println(" * Select a List of Items given in pltQryBuilder object. ");
		out.println(" * @param pltQryBuilder containing the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return the list of items.");
		out.println(" */");
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String sOrderBy , List aList, int aMaxRows,String queryGroupName) ");
		out.println("throws YFCDBException {");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx , pltQryBuilder , sOrderBy, aList , aMaxRows,columns);");
		out.untab();	
		out.println("}");
		out.println(2);	

		
		out.println("public List listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,String queryGroupName) ");
		out.tab();
		out.println("throws YFCDBException {");
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return listWithWhere( ctx, pltQryBuilder, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
		
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows,String queryGroupName){ ");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx,pltQryBuilder, aList, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
	}
	
	void generatePKSelectForQueryGroup() {	
			
		try {
			
			out.println(2);
			String[] pks = entity.getPrimaryKey();
			// The leading println(2) has already run. An entity without a primary key still gets
			// that output but none of the PK methods.
			if( pks == null || pks.length == 0) {
				return;
			}
		
			String structName = entity.getClassName();
		
			StringBuffer declParams = new StringBuffer();
			StringBuffer callParams = new StringBuffer();
		
			// declParams and callParams carry the key columns in primary key order. Two keys of
			// types String and int named x and y give "String x,int y" and "x,y".
			for ( int i = 0 ; i < pks.length ; i++) {
				Attribute a = entity.getAttribute(pks[i]);
				declParams.append( (i!=0 ? ",":"") +  a.getJavaType() + " " + a.getVariableName() );
				callParams.append( (i!=0 ? ",":"")+ a.getVariableName() );
			}
		
			out.println("public "+ structName + "  selectWithPKForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPK(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

			out.println("public "+ structName + "  selectWithPKForUpdForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPKForUpd(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

			out.println("public "+ structName + "  selectWithPKForUpdWaitForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPKForUpdWait(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

		
			// The overload taking forUpd and wait is emitted as private, so callers outside the
			// generated class use the three public variants.
			out.println("private "+ structName + "  selectWithPKForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",boolean forUpd,boolean wait,String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPK(ctx,"+callParams.toString()+",forUpd,wait,columns);" );
			out.untab();
			out.println("}");
			out.println(2);

		} catch ( Exception e ) {
			YFCException yex = new YFCException (e);	
			yex.setAttribute("ErrorInSelectWithPK", entity.getTableName() );
			throw yex;
		}
	}

	/**
	 * Emits a method that renders the insert as text with the values inline, for logging. The
	 * columns and values follow attribute order, skipping virtual attributes.
	 */
	private void generateGetSQLLogForInsertNoKeyGen() {
		
		StringBuffer colNames = new StringBuffer();
		
		Iterator i = entity.attributeIterator();
		while(i.hasNext()) {
			
			Attribute col = (Attribute)i.next();

			if(col.isVirtual()) {
				continue;
			}

			colNames.append(col.getColumnName() + ",");

		}
		// There must be at least one non-virtual attribute. With none, colNames is empty and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		colNames.deleteCharAt(colNames.length()-1);
		
		out.println("protected String getSQLLogForInsertNoKeyGen(YFCEntity entity) { ");
		String baseClass = entity.getClassName();

		out.tab();
		out.println(baseClass + "Base aDBObject = (" + baseClass + "Base)entity;");
		out.println("StringBuffer istmt = new StringBuffer(\"PREPARED STATEMENT - INSERT \").append(getSQLComment()).append(\" INTO \" ).append( getTableName()).append(\"("+ colNames.toString() + ") values\");");
		out.println("istmt.append(\" ( \");");		
		boolean first = true;
		// This second pass must use the same iterator order and the same virtual filter as the
		// first one. Otherwise the logged values no longer line up with the column list.
		Iterator i1 = entity.attributeIterator();
		while(i1.hasNext()) {
			
			Attribute col = (Attribute)i1.next();

			if(col.isVirtual()) {
				continue;
			}
			String colval = getColumnValue(col);

			// Only the first value gets no leading comma. String, YTime, YDate and YTimestamp
			// values are wrapped in single quotes. For a String column then an int column this
			// emits istmt.append("'").append(v1).append("'"); and istmt.append("," ).append(v2);.
			// Here v1 and v2 are the expressions from getColumnValue.
			if(!first) {

				if(col.getJavaType().equals("String") || col.getJavaType().equals("YTime") || col.getJavaType().equals("YDate") || col.getJavaType().equals("YTimestamp")){
					colval = "\",\" ).append(\"'\").append("+ colval + ").append(\"'\"";
				}
				else{
					colval = "\",\" ).append(" + colval;
				}

			}
			else {
				// A first, unquoted column keeps colval unchanged, emitting istmt.append(v1);.
				if(!(col.getJavaType().equals("String") || col.getJavaType().equals("YTime") || col.getJavaType().equals("YDate") || col.getJavaType().equals("YTimestamp"))){
				}
				else{
					colval = "\"\'\").append("+ colval + ").append(\"'\"";
				}
				
			}
			first = false;

			out.println("istmt.append(" + colval + ");");
		}				

		out.println("istmt.append(\"  ) \");");
		out.println(" return istmt.toString();");

		out.untab();
		out.println(" }");
	}
	private void generateGetPreparedStatementForUpdate()
    {
        // lockId is looked up once. It decides which column takes the lock branch and supplies its
        // column name there.
        Attribute lockId = entity.getAttribute("LockId");
        out.println((new StringBuilder()).append("private void getPreparedStatementForUpdate(").append(entity.getClassName()).append("Base aDBObject, Long newLockid, StringBuffer updclause, StringBuffer updclauseLog) { ").toString());
        out.tab();
        // The emitted "?" placeholders appear in attribute order and only under the flag and null
        // checks below. JDBC binds positionally, so whatever sets the values must follow the same
        // order and the same conditions.
        for(Iterator i = entity.attributeIterator(); i.hasNext();)
        {
            Attribute col = (Attribute)i.next();
            if(col.isVirtual())
                continue;
            String varName = col.getVariableName();
            // The unbraced ifs nest by dangling-else. CreateTS, CreateProgId and CreateUserId emit
            // nothing at all. Primary key columns are skipped. Only the LockId column, when the
            // entity has one, takes the final else branch. Every other column gets a SET fragment
            // guarded by its change flag. Adding braces carelessly changes which columns are
            // updatable.
            if(col.getName().compareToIgnoreCase("CreateTS") != 0 && col.getName().compareToIgnoreCase("CreateProgId") != 0 && col.getName().compareToIgnoreCase("CreateUserId") != 0)
                if(col.isPrimaryKey())
                    continue;
                else
				if(YFCCommon.isVoid(lockId) || col.getName().compareToIgnoreCase("LockId") != 0)
                {
                    // CLOB columns with a String Java type are kept out of this branch. They reach
                    // the CLOB branch further down, which logs a placeholder instead of the text.
                    if(col.getJavaType().equals("String") && !"CLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        if(col.isNullable())
                        {
                            // Every fragment starts with a comma, so the assembled updclause
                            // begins with one before the first column.
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" == null) {").toString());
                            out.tab();
                            out.println("updclauseLog.append(\" null \");");
                            out.untab();
                            out.println("} else { ");
                            out.tab();
                            out.println("updclauseLog.append('\\'');");
                            out.println((new StringBuilder()).append("updclauseLog.append(fixDBString(aDBObject.").append(varName).append(",").append(col.isInUpperCaseOnly()).append("));").toString());
                            out.println("updclauseLog.append('\\'');");
                            out.untab();
                            out.println("}");
                        } else
                        {
                            // For a non-nullable String the column is left out of the update when
                            // the value is null, even if its flag is set.
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" != null ) {").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println("updclauseLog.append('\\'');");
                            // An empty non-nullable String is logged as a single space between
                            // quotes rather than as ''.
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(".length() != 0 ) { ").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclauseLog.append(fixDBString(aDBObject.").append(varName).append(",").append(col.isInUpperCaseOnly()).append("));").toString());
                            out.untab();
                            out.println("} else { ");
                            out.tab();
                            out.println("updclauseLog.append(' ');");
                            out.untab();
                            out.println("}");
                            out.println("updclauseLog.append('\\'');");
                            out.untab();
                            out.println("}");
                        }
                        out.untab();
                        out.println("}");
                    } else
                    if(col.getJavaType().equals("YDate") || (col.getJavaType().equals("YTimestamp") || (col.getJavaType().equals("YTime"))))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        if(col.isNullable())
                        {
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            // The emitted date check uses YFCCommon.isVoid rather than == null, so
                            // both conditions lead to " null " in the log.
                            out.println((new StringBuilder()).append("if ( YFCCommon.isVoid(aDBObject.").append(varName).append(") ) {").toString());
                            out.tab();
                            out.println("updclauseLog.append(\" null \");");
                            out.untab();
                            out.println("} else {");
                            out.tab();
                            out.println((new StringBuilder()).append("updclauseLog.append(formatTimestamp(aDBObject.").append(varName).append("));").toString());
                            out.untab();
                            out.println("}");
                        } else
                        {
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" != null ) {").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println((new StringBuilder()).append("updclauseLog.append(formatTimestamp(aDBObject.").append(varName).append("));").toString());
                            out.untab();
                            out.println("}");
                        }
                        out.untab();
                        out.println("}");
                    } else
                    if(col.getType().equals("boolean"))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        out.println((new StringBuilder()).append("updclauseLog.append('\\'');updclauseLog.append(aDBObject.").append(varName).append("?'1':'0');updclauseLog.append('\\'');").toString());
                        out.untab();
                        out.println(" } ");
                    } else
                    if("CLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        // CLOB and BLOB contents are never written to the log; a fixed marker
                        // stands in for the value.
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = 'A-Clob-Value'\");").toString());
                        out.untab();
                        out.println("}");
                    } else
                    if("BLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = 'A-Blob-Value'\");").toString());
                        out.untab();
                        out.println("}");
                    } else
                    if(col.isNullable() && ("Double".equals(col.getJavaType()) || "Long".equals(col.getJavaType())))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" == null ) {").toString());
                        out.tab();
                        out.println("updclauseLog.append(\" null \");");
                        out.untab();
                        out.println("} else {");
                        out.tab();
                        if("Double".equals(col.getJavaType()))
                            out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(".doubleValue(),").append(col.getDecimalDigits()).append("));").toString());
                        else
                            out.println((new StringBuilder()).append("updclauseLog.append(aDBObject.").append(varName).append(");").toString());
                        out.untab();
                        out.println("}");
                        out.untab();
                        out.println("}");
                    } else
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        // The case-insensitive test matches both the Double wrapper and the
                        // primitive double. Only the wrapper needs doubleValue() before rounding.
                        if("DOUBLE".equalsIgnoreCase(col.getJavaType()))
                        {
                            if("Double".equals(col.getJavaType()))
                                out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(".doubleValue(),").append(col.getDecimalDigits()).append("));").toString());
                            else
                                out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(",").append(col.getDecimalDigits()).append("));").toString());
                        } else
                        {
                            out.println((new StringBuilder()).append("updclauseLog.append(aDBObject.").append(varName).append(");").toString());
                        }
                        out.untab();
                        out.println("}");
                    }
                } else
                {
                    out.println((new StringBuilder()).append("updclause.append(\",").append(lockId.getColumnName()).append(" = ? \");").toString());
                    // newLockid, when given, is used as is. Otherwise the next value comes from
                    // the object's current lock id. The value is only written to the log here; the
                    // clause gets a placeholder.
                    out.println("long lockTmp = newLockid == null ? getNextLockId(aDBObject.".concat(String.valueOf(String.valueOf(varName))).concat(") : newLockid.longValue();"));
                    out.println((new StringBuilder()).append("updclauseLog.append(\",").append(lockId.getColumnName()).append("=\").append( Long.toString(lockTmp));").toString());
                }
        }

        out.untab();
        out.println(" } ");
        out.println(2);
    }

    /**
     * Emits a delete keyed on the primary key columns. It also matches on the lock id when the
     * object carries one.
     */
    private void generateGetPreparedStatementForDelete()
    {
        out.println();
        out.println("@Override");
        out.println("protected PreparedStatement getPreparedStatementForDelete(YFCDBContext ctx, YFCEntity aDBObject) throws SQLException {");
        out.tab();
        out.println("StringBuffer deleteStmt = new StringBuffer(\"DELETE \").append(getSQLComment()).append(\"  FROM \").append(getTableName()).append(\" WHERE \");");
        // The LOCKID placeholder, when present, comes before the key placeholders. Binding must
        // put the lock id first.
        out.println("if(aDBObject.getLockid() != YFCEntity.NO_LOCKID){");
        out.tab();
        out.println("deleteStmt.append(\" LOCKID = ? AND \");");
        out.untab();
        out.println("}");
        // This expects a non-empty primary key, unlike generatePKSelectForQueryGroup, which
        // returns early when there is none.
        String pks[] = entity.getPrimaryKey();
        for(int i = 0; i < pks.length; i++)
        {
            Attribute col = entity.getAttribute(pks[i]);
            if(i != 0)
                out.println("deleteStmt.append(\" AND \");");
            out.println((new StringBuilder()).append("deleteStmt.append(\" ").append(col.getColumnName()).append("= ? \");").toString());
        }

        out.println("return prepareCall(ctx, aDBObject.getResolvedPool(), deleteStmt.toString());");
        out.untab();
        out.println("}");
    }

    private void generateInsertPreparedStatementString()
    {
        out.println();
        out.println("protected String getInsertPreparedStatementString() {");
        out.tab();
        StringBuffer colNames = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for(Iterator i = entity.attributeIterator(); i.hasNext();)
        {
            Attribute col = (Attribute)i.next();
            if(col.isVirtual())
                continue;
            colNames.append(col.getColumnName() + ",");
            values.append("?,");
        }

        // Columns and placeholders come from the same pass. Three non-virtual columns A, B, C give
        // "(A,B,C) values (?,?,?)". The order must match getSQLLogForInsertNoKeyGen and the value
        // binding. An entity with no non-virtual column throws here, as in the log method.
        colNames.deleteCharAt(colNames.length() - 1);
        values.deleteCharAt(values.length() - 1);
        out.println("String insertStmt = \"INSERT  \"+getSQLComment()+\"  INTO \"+getTableName()+\"(" + colNames.toString() + ") " +
                "values (" + values.toString() + ")\";");
        out.println("return insertStmt;");
        out.untab();
        out.println("}");
    }

    /**
     * The emitted insert is prepared on the object's resolved pool.
     */
    private void generateGetPreparedStatementForInsert()
    {
        out.println("protected PreparedStatement getPreparedStatementForInsert(YFCDBContext ctx, YFCEntity aDBObject) throws SQLException {");
        out.tab();
        // The insert text is built only in getInsertPreparedStatementString. Overriding that
        // method changes what gets prepared.
        out.println("String insertStmt = getInsertPreparedStatementString();");
        out.println("return prepareCall(ctx, aDBObject.getResolvedPool(), insertStmt);");
        out.untab();
        out.println("}");

    }


	
	
	/**
	 * Code for the setDBHouseKeepingFieldsForInsert(ctx, aDBObject) method.
	 * The body is only written when all house keeping attributes exist.
	 */
	private void generateSetDBHouseKeepingFieldsForInsert() {
		out.println("private void setDBHouseKeepingFieldsForInsert(YFCDBContext ctx, "
				+ entity.getClassName() + "Base aDBObject) {");
		{
			out.tab();
			Attribute modifyUserId = entity.getAttribute("ModifyUserId");
			Attribute modifyProgId = entity.getAttribute("ModifyProgId");
			Attribute createUserId = entity.getAttribute("CreateUserId");
			Attribute createProgId = entity.getAttribute("CreateProgId");
			Attribute modifyTS = entity.getAttribute("ModifyTS");
			Attribute createTS = entity.getAttribute("CreateTS");
			Attribute lockId = entity.getAttribute("LockId");
			// If any of the seven attributes is missing, the generated method has an empty body.
			// The timestamps are checked here but not set; processKeyForInsert sets them.
			if (!YFCCommon.isVoid(modifyUserId) && !YFCCommon.isVoid(modifyProgId) && !YFCCommon.isVoid(createProgId)
					&& !YFCCommon.isVoid(createUserId) && !YFCCommon.isVoid(modifyTS) && !YFCCommon.isVoid(createTS)
					&& !YFCCommon.isVoid(lockId)) {
				// A user or program id is only filled from the context when its flag is unset or
				// its value is void, so explicitly set values survive.
				out.println("if ( ! aDBObject.flags.get(" + modifyUserId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ modifyUserId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + modifyUserId.getName() + "(ctx.getUserID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + createUserId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ createUserId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + createUserId.getName() + "(ctx.getUserID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + modifyProgId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ modifyProgId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + modifyProgId.getName() + "(ctx.getProgID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + createProgId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ createProgId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + createProgId.getName() + "(ctx.getProgID());");
					out.untab();
				}
				out.println("}");
				// The lock id is always reset to 0 on insert, whatever the object held.
				out.println("aDBObject.set" + lockId.getName() + "(0);");
			}
			out.untab();
		}
		out.println("}");
	}
	
	
	/**
	 * Code for the preInsert(ctx, aDBObject) method.
	 * */	
	private void generatePreInsert() {
		out.println("private void preInsert(YFCDBContext ctx, "
				+ entity.getClassName() + "Base aDBObject) {");
		{
			out.tab();
			// Housekeeping fields are set before the defaults run.
			out.println("setDBHouseKeepingFieldsForInsert(ctx, aDBObject);");			
			out.println("setDefaults(ctx,aDBObject);");
			out.println("setStringDefaults(aDBObject);");
			out.println("setNumberDefaults(aDBObject);");
			out.untab();
		}
		out.println("}");
	}	
	
	
	/**
	 * Code for the processPreInsertColonyId(ctx, aDBObject) method, only for entities with a colony map.
	 * */	
	private void generateProcessPreInsertColonyId() {
		if(entity.getColonyMap() != null) {
			out.println("private String processPreInsertColonyId(YFCDBContext ctx, "
					+ entity.getClassName() + "Base aDBObject) {");
			{
				out.tab();
				// An existing assignment is kept. Otherwise the pool resolver's colony is used,
				// then the default colony, and null is returned when neither exists.
				out.println("String colonyId = aDBObject.getNewColonyAssignment();");
				out.println("if(YFCCommon.isVoid(colonyId)) {");
				{
					out.tab();
					out.println("colonyId = ctx.getPoolResolver().getColonyId();");
					out.println("if(colonyId == null) {");
					{
						out.tab();
						out.println("Colony c = ColonyConfig.getInstance().getDefaultColony(ctx);");
						out.println("if(c != null) {");
						out.println("colonyId = c.getColonyId();");
						out.println("}");
						out.untab();
					}
					out.println("}");
					out.println("aDBObject.setNewColonyAssignment(colonyId);");
					out.untab();
				}
				out.println("}");
				out.println("return colonyId;");
				out.untab();
			}
			out.println("}");
		}
	}
		
	
	
	/**
	 * Code for the preBatchInsert(ctx, entity) method.
	 * */	
	private void generatePreBatchInsert() {
		out.println("protected void preBatchInsert(YFCDBContext ctx, YFCEntity entity) {");
		{
			out.tab();
			out.println(entity.getClassName() + "Base aDBObject = (" + entity.getClassName() + "Base)entity;");
			// The key is processed before preInsert, so a compound-key failure throws before any
			// defaults are applied.
			out.println("processKeyForInsert(ctx, aDBObject);");
			out.println("preInsert(ctx, aDBObject);");
			if(entity.getColonyMap() != null) {
				out.println("processPreInsertColonyId(ctx, aDBObject);");
			}
			// Must come after the aDBObject declaration above, since the emitted tracking code
			// refers to it.
			trackUniqueKeyForInsert();
			out.untab();
		}
		out.println("}");
	}



	/**
	 * generateTracking("insertRecord");
	 * */	
	private void trackUniqueKeyForInsert() {
		if(entity.isTrackUniqueKeys()) {
			// Tracking is skipped at runtime for objects that allow duplicate ids.
			out.println("if(!aDBObject.allowDuplicateIds) {");
			{			
				out.tab();
				generateTracking("insertRecord");
				out.untab();
			}			
			out.println("}");
		}
	}

	
	
	

	/**
	 * Code for the<br>
	 * setValuesOnInsertPreparedStatement(PreparedStatement pstmt, YFCEntity entity) throws SQLException<br>
	 * method
	 */
	private void generateSetValuesOnInsertPreparedStatement() {
		out.println();
		out.println("protected void setValuesOnInsertPreparedStatement(PreparedStatement pstmt, YFCEntity entity) throws SQLException {");
		
		{
			out.tab();
			
			out.println(entity.getClassName() + "Base aDBObject = (" + entity.getClassName() + "Base)entity;");
			
			int paramIndex = 1;
			// Attributes are visited in attributeIterator order, and virtual ones are skipped
			// before paramIndex is incremented, so only persisted columns take a placeholder. For
			// attributes A, virtual V, B: A binds to 1 and B to 2.
			Iterator it = entity.attributeIterator();
			while (it.hasNext()) {
				Attribute col = (Attribute) it.next();

				if (col.isVirtual()) {
					continue;
				}

				String var = col.getVariableName();

				// The feature version check is emitted only when getValidateVersionArgs returns
				// arguments, and the generated code runs it only for a non-null value.
				String fValArgs = EntityClassGenerator.getValidateVersionArgs(col, true);
				if (fValArgs != null) {
					out.println("if ( aDBObject." + var + " != null ) {");
					{
						out.tab();
						out.println("validateFeatureVersion(aDBObject, "
								+ fValArgs + ");");
						out.untab();
					}
					out.println("}");
				}
				

				// CLOB columns are excluded here even when their Java type is String, so they fall
				// through to the CLOB branch and are streamed rather than bound with setString.
				if (col.getJavaType().equals("String") && !col.getType().equals("CLOB")) {
					if (col.isNullable()) {
						out.println("if ( aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.VARCHAR);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setString(" + paramIndex + ",fixDBStringForPS(aDBObject." + var
									+ "," + col.isInUpperCaseOnly() + "));");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setString(" + paramIndex + ",fixDBStringForPS(aDBObject." + var
								+ "," + col.isInUpperCaseOnly() + "));");
					}
				} else if (col.getJavaType().equals("YDate")) {
					out.println("if (YFCCommon.isVoid(aDBObject." + var + ")){");
					{
						out.tab();
						// For nullable columns a void date is written as SQL NULL; otherwise it is
						// written as the YDate null date so the column still receives a value.
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YDate.getNullDate().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					out.println("if (YFCCommon.isVoid(aDBObject." + var + ")){");
					{
						out.tab();
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {					
					// Unlike the YDate and YTimestamp branches, this only tests for null, not
					// isVoid.
					out.println("if (aDBObject." + var + " == null ) {");
					{
						out.tab();
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getYTimestamp().getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("boolean")) {
					out.println("pstmt.setBoolean(" + paramIndex + ",aDBObject." + var + ");");
				} else if("CLOB".equals(col.getType())) {
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.CLOB);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setCharacterStream(" + paramIndex + ",new java.io.StringReader(aDBObject." + var
									+ "),aDBObject." + var + ".length());");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setCharacterStream(" + paramIndex + ",new java.io.StringReader(aDBObject." + var
								+ "),aDBObject." + var + ".length());");
					}
				} else if("BLOB".equals(col.getType())) {	
					// BLOBs are always null-checked, whether or not the column is nullable.
					out.println("if (aDBObject." + var + " == null ) {");
					{
						out.tab();
						out.println("pstmt.setNull(" + paramIndex + ", Types.BLOB);");
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("byte[] buf = (byte[]) aDBObject." + var + ";");
						out.println("pstmt.setBinaryStream(" + paramIndex + ",new java.io.ByteArrayInputStream(buf),buf.length);");
						out.untab();
					}
					out.println("}");	

					} else if (col.getJavaType().equals("long")) {
					out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ");");
				} else if (col.getJavaType().equals("Long")) {
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.DECIMAL);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ".longValue());");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ".longValue());");
					}
				} else if (col.getJavaType().equals("double")) {
					// Doubles are rounded to the column's decimal digits before binding.
					out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + "," + col.getDecimalDigits() + "));");
				} else if (col.getJavaType().equals("Double")) {					
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.DECIMAL);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + ".doubleValue()," + col.getDecimalDigits() + "));");
							out.untab();
						}
						out.println("}");
					} else {
					out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + ".doubleValue()," + col.getDecimalDigits() + "));");
					}
					
				} else {
					// No code can be generated for any other Java type.
					throw new UnsupportedOperationException(
							"Found undefined type [" + col.getJavaType()
									+ "] for Entity [" + entity.getName()
									+ "] for Column name ["
									+ col.getColumnName()
									+ "] having datatype ["
									+ col.getDataType()
									+ "].\n");
				}
				paramIndex++;
			}
			
			out.untab();
		}
		out.println("}");
	}

	/**
	 * setValuesOnDeletePreparedStatement(YFCDBContext ctx, PreparedStatement pstmt,
	 * &lt;ClassName&gt;Base aDBObject) throws SQLException
	 * 
	 */
	private void generateSetValuesOnDeletePreparedStatement() {

		out.println();
		out.println("@Override");
		out.println("protected void setValuesOnDeletePreparedStatement(YFCDBContext ctx, PreparedStatement pstmt, "
				+ entity.getClassName() + "Base aDBObject) throws SQLException {");
		
		{
			out.tab();
			// For lockid check
			out.println("int parameterIndex = 1;");
			// The lock id, when present, always takes parameter 1 and the primary key columns
			// follow. With a lock id and two key columns the indexes are 1, 2, 3; without it they
			// are 1, 2. This order has to match the placeholders of the delete statement.
			out.println("boolean lockidCheck = aDBObject.getLockid() != YFCEntity.NO_LOCKID;");
			out.println("if (lockidCheck){");
			{
				out.tab();
				out.println("pstmt.setLong(parameterIndex++, aDBObject.getLockid());");
				out.untab();
			}
			out.println("}");

			String[] pks = entity.getPrimaryKey();
			for (int i = 0; i < pks.length; i++) {
				Attribute col = entity.getAttribute(pks[i]);
				// Only NUMBER keys are bound as longs; every other key type goes through
				// setStringIntoPS with the last colony pool.
				if ("NUMBER".equals(col.getType()))
					out.println("pstmt.setLong(parameterIndex++,aDBObject." + col.getVariableName() + ");");
				else
					out.println("setStringIntoPS(ctx,ctx.getLastColonyPool(),pstmt,parameterIndex++,aDBObject." + col.getVariableName() + ","
								+ col.isInUpperCaseOnly() + "," + isCharField(col) + ");");
			}
		
			out.untab();
		}
		out.println("}");
		out.println();
		
	}

	/**
	 * This outputs the method processKeyForInsert
	 * 
	 */
	private void generateProcessKeyForInsert() {
		Attribute modifyts = entity.getAttribute("ModifyTS");
		Attribute createts = entity.getAttribute("CreateTS");
		String keyType = entity.getKeyType();
		
		out.println("private void processKeyForInsert(YFCDBContext ctx, " + entity.getClassName() + "Base aDBObject) {");
		
		{
			out.tab();

			String[] pks = entity.getPrimaryKey();
			// Set when any primary key column is not a String. In that case no key is generated
			// for a single-column key, though the timestamps are still set.
			boolean isdartmart=false;
			for (Attribute pkAttr : entity.getPrimaryKeyAttributes()) {		
				   if(!(pkAttr.getJavaType().equals("String"))){
		       	   	    isdartmart=true;
		       	   }
			}
	
			for (int i = 0; i < pks.length; i++) {
				Attribute keyAttr = entity.getAttribute(pks[i]);
				// A single-column key is generated when it is void. CreateTS and ModifyTS are set
				// from the DB date only in that case, so a caller-supplied key leaves them
				// untouched.
				if (pks.length == 1) {
					out.println("if ( isVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					{
						out.tab();
						if(!isdartmart){
							if ("Random".equalsIgnoreCase(keyType))
							      	out.println("aDBObject.set" + keyAttr.getName()+ "(getKey(ctx,getTableName()));");
								else                
							     out.println("aDBObject.set" + keyAttr.getName()+ "(getKey(ctx,getTableName()));");
						}
					
						if (createts != null) {
							String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
							if (createts.getJavaType().equalsIgnoreCase("YDate")) {
								defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
							}
							out.println("aDBObject.set" + createts.getName()
									+ "(" + defaultVal + ");");
						}
						if (modifyts != null) {
							String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
							if (modifyts.getJavaType().equalsIgnoreCase("YDate")) {
								defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
							}
							out.println("aDBObject.set" + modifyts.getName()
									+ "(" + defaultVal + ");");
						}
						out.untab();
					}
					out.println("}");
				} else {

					// For compound keys nothing is generated; any void component makes the
					// generated code throw PLT_COMPOUND_PRIMARY_KEY_VALUE_BLANK, naming the column
					// and its value.
					if (keyAttr.getJavaType().equalsIgnoreCase("Long")) {
						out.println("if ( isLongVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					} else if (keyAttr.getJavaType().equalsIgnoreCase("Double")) {
						out.println("if ( isDoubleVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					} else {
						out.println("if ( isVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					}

					{
						out.tab();
						out.println("YFCException ex = new YFCException(PLTErrorCodes.PLT_COMPOUND_PRIMARY_KEY_VALUE_BLANK);");
						
						out.println("ex.setAttribute(\"ColumnName\",\""
								+ keyAttr.getName() + "\");");
						out.println("ex.setAttribute(\"Value\",aDBObject.get"
								+ keyAttr.getName() + "() + \"\");");
						out.println("throw ex;");
						out.untab();
					}
					out.println("}");
				}
			}			
			out.untab();
		}
		out.println("}");
	}

	

	
	
	/**
	 * Outputs the registration of the existing house keeping columns.
	 */
	private void generateDBHouseKeepingColumns() {
		// LockId is not registered here; attributes the entity lacks are skipped.
		out.tab();		
		processHouseKeepingField(entity.getAttribute("ModifyUserId"));
		processHouseKeepingField(entity.getAttribute("ModifyProgId"));
		processHouseKeepingField(entity.getAttribute("CreateUserId"));
		processHouseKeepingField(entity.getAttribute("CreateProgId"));
		processHouseKeepingField(entity.getAttribute("ModifyTS"));
		processHouseKeepingField(entity.getAttribute("CreateTS"));
		out.untab();
	}
	
	
	
	/**
	 * Adds the XML name of the given attribute, if present, to dbHouseKeepingColumns.
	 */
	private void processHouseKeepingField(Attribute attr) {
		if(attr != null) {
			String attrXMLName = attr.getXMLName();
			out.println("dbHouseKeepingColumns.add(\"" + attrXMLName + "\");");
		}
	}



  /**
   * Emits indexedListWithWhere, the populateEntityListFromRS overloads and the exclude-columns and
   * housekeeping-free variants. Nothing is written unless the entity asks for it.
   */
  private void generateIndexedListMethods(){		  
      if ( !entity.generateIndexedListMethods() ) 
          return;     
      if ( entity.isCacheable() )
          return;
      
      String structName = entity.getClassName();     
      
      out.println();
      out.println("public SCIndexedEntityList<"+structName+"> indexedListWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set columns, Set<String> columnsToIndex) {");
      out.tab();
      out.println("SCIndexedEntityList<"+structName+"> retVal = new SCIndexedEntityListImpl<"+structName+">();");
      out.println("retVal.setColumnsToIndex(columnsToIndex);");
      out.println("listWithWhere(ctx, pltQryBuilder, retVal, aMaxRows, columns);");
      out.println("return retVal;");
      out.untab();
      out.println("}");    
      out.println();
     
      out.println();      
      out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, SCIndexedEntityList oList, " +
      		"int aMaxRows) throws SQLException {");
      out.tab();
      out.println("int rnum = 0;");
      // With the new result-set method, the metadata is read once before the row loop and handed
      // to every row call, so rows do not each re-read it.
      if( entity.useNewResultSetMethod())
      {
  		out.println("ResultSetMetaData rsmd= null;");
  		out.println("rsmd=rs.getMetaData();");
      }
      // The row cap is tested before rs.next(), so the cursor never moves past the last kept row.
      // An aMaxRows of zero or less gives an empty list.
      out.println("while(rnum < aMaxRows && rs.next() ) {");
      out.tab();
      out.println(structName+"Base retVal = "+structName+".newInstance(ctx);");
      if(!entity.useNewResultSetMethod()){
      out.println("populateEntityListFromRS(ctx, rs, retVal, oList);");
      }
      else
      {
    	out.println("populateEntityListFromRS(ctx, rs, retVal, oList, rsmd);");      
      }
      out.println("rnum++;");
      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
      out.println();
      
      if (!entity.useNewResultSetMethod())
      {
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList) throws SQLException {");
        out.tab();
        out.println("List columnNames = getColumns(rs.getMetaData());");
        out.println("populateEntityListFromRS(ctx, rs, o, oList, columnNames);");
        out.untab();
        out.println("}");
        out.println();
      
        // The metadata-based overload converts the metadata to column names once and delegates to
        // this name-list overload.
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList, List colNames) throws SQLException {");            
      }
      else
      {
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList, ResultSetMetaData rsmd) throws SQLException {");            
      }      
      out.tab();
      out.println(structName+"Base retVal = ("+structName+"Base)o ;");
    
      out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
      out.println("oList.add(retVal, false);");
      out.println("retVal.setNewRecord(false);");      
      out.println("retVal.addPropertyChangeListener(oList);");
      out.println("if ( ctx.getAuditor() != null ) {");
      out.tab();
      out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
      out.untab();
      out.println("}");
      if (!entity.useNewResultSetMethod())
      {
        // JDBC column indexes start at 1, so i runs from 1 to the list size and the list is read
        // at i-1. For example, the first column is colNames.get(0) read with rs index 1.
        out.println("for (int i=1; i <= colNames.size(); i++){");
        out.tab();
        out.println("String colName = (String)colNames.get(i-1);");
        processResultSet(true);
        out.untab();
        out.println("}");
      }else{
    	  // The row overload can also be called directly with null metadata, so it fetches the
    	  // metadata itself in that case.
    	  out.println("if(rsmd==null){");
    	  out.tab();
          out.println("rsmd=rs.getMetaData();");
    	  out.untab();
          out.println("}");
          out.println("List<Column<"+structName +"Base>> columns =getColumns(rsmd);");
          // This loop is zero-based over the columns, so i+1 is passed as the JDBC index.
          out.println("for (int i=0; i < columns.size(); i++){");
          out.tab();
          out.println("Column<"+structName +"Base> column = columns.get(i);");
          out.println("column.setValue(rs, ("+structName +"Base)o, i+1);");
          out.println("column.addToList(("+structName +"Base)o,oList);");
          out.untab();
          out.println("}");
      }
      out.untab();
      out.println("}");
      out.println();
      out.println();
      out.println("public SCIndexedEntityList indexedListWithWhereExcludeColumns(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set<String> columnsToExclude, Set<String> columnsToIndex) {");
      out.tab();
      out.println("Set<String> columns = getColumnSetAfterExclusion(columnsToExclude);");      
      out.println("return indexedListWithWhere(ctx, pltQryBuilder, aMaxRows, columns, columnsToIndex);");
      out.untab();
      out.println("}");
      out.println();      
      out.println();
      out.println("public SCIndexedEntityList indexedListWithWhereWithoutHKFields(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set<String> columnsToIndex) {");
      out.tab();
      // Drops the housekeeping columns by reusing the exclude-columns variant.
      out.println("return indexedListWithWhereExcludeColumns(ctx, pltQryBuilder, aMaxRows, dbHouseKeepingColumns, columnsToIndex);");
      out.untab();
      out.println("}");
      out.println();
  }
  
  // Emits a switch on the column name that reads each non-virtual attribute from the result set.
  private void processResultSet( boolean createIndex ){
      out.println("switch(colName){");
      out.tab();
      
      Iterator i = entity.attributeIterator();
      while ( i.hasNext() ) {
          Attribute col = (Attribute) i.next();
          if ( col.isVirtual() )
              continue;
          
          String type = col.getJavaType();
          String varName = col.getVariableName();
          String mname = GenUtils.ucaseFirst(type);
         
          // YDate attributes of an entity with no module are read as YTimestamp.
          if ( YFCCommon.equals("YDate", mname) && YFCCommon.isVoid(entity.getModule()) )
              mname = "YTimestamp";
                   
          String name = col.getColumnName();
          // Case labels are upper-cased, so the switch matches only column names that the result
          // set reports in upper case.
          if ( !YFCCommon.isVoid(name) )
              name = name.toUpperCase();
              
          out.println("case \""+name+"\":{");
          out.tab();
          
          if ( mname.equals("String") && !"CLOB".equals(col.getType()) ) {
              if ( col.isNullable() ){
                  // Nullable strings are trimmed only after the null check, never before it.
                  out.println("retVal."+varName+" = rs.get"+mname+"(i);");
                  generateNullCheck(varName, false);
                  out.println("else {");
                  out.tab();
                  out.println("retVal."+varName+" = retVal."+varName+".trim();");
                  out.untab();
                  out.println("}");					
              } else {
                  out.println("retVal."+varName+" = rs.get"+mname+"(i).trim();");
              }					
   	      } else if ( "YTimestamp".equals(mname) ) {
              out.println("retVal."+varName+" = YTimestamp.newTimestamp(rs.getTimestamp(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, true);
          } else if ( "YDate".equals(mname) ) {
              out.println("java.sql.Timestamp t = rs.getTimestamp(i);");
              if ( col.isNullable() ) {
                  out.println("if ( t == null || rs.wasNull()){");
                  out.tab();
                  out.println("retVal."+varName+" = null;");
                  out.untab();
                  out.println("}else{");
                  out.tab();
                  out.println("retVal."+varName+" = YDate.newDate(t.getTime());");
                  out.untab();
                  out.println("}");
                              
              } else {
                  out.println("retVal."+varName+" = YDate.newDate(t.getTime());");
              }					
          } else if ( "YTime".equals(mname) ) {
              out.println("retVal."+varName+" = YTime.newTime(rs.getTime(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, false);                    
          } else if ( "CLOB".equals(col.getType())){
              out.println("retVal."+varName+" = getString(rs.getCharacterStream(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, true);					
          } else if ( "BLOB".equals(col.getType())){					
              out.println("retVal."+varName+" = getByteArray(rs.getBinaryStream(i));");					
          }else if ( "Long".equals(col.getJavaType())) {
          	// getLong and getDouble return 0 for SQL NULL, so nullable columns still go through
          	// the generated null check.
          	out.println("retVal."+varName+" = Long.valueOf(rs.getLong(i));");
          	if ( col.isNullable() )
              generateNullCheck(varName, false);                    
      }else if ( "Double".equals(col.getJavaType())) {
      	out.println("retVal."+varName+" = Double.valueOf(rs.getDouble(i));");
      	if ( col.isNullable() )
              generateNullCheck(varName, false);                    
		  } else {
              out.println("retVal."+varName+" = rs.get"+mname+"(i);");
              if ( col.isNullable() )
                  generateNullCheck(varName, false);                    
          }
          // The loaded flag is set for every column read, even when its value came back null.
          out.println("retVal.loadedFlags.set("+col.getFlagId()+");");
          // A virtual default replaces null only for nullable columns that declare one. It is
          // applied after the null check.
          if(col.isNullable() && !YFCCommon.isVoid(col.getVirtualDefaultValue())){
        	  out.println("if(retVal."+varName+"==null)");
        	  out.tab();
        	  out.println("retVal."+varName+"= "+ col.getJavaVirtualDefaultValue() +";");
        	  out.untab();
          }

              
          // Only String attributes with a non-empty value are added to the list index, keyed by
          // XML name.
          if ( createIndex && mname.equals("String")  ) {
            out.println("if ( !YFCCommon.isStringVoid(retVal."+varName+") ) {");
              out.tab();
              String xmlName = col.getXMLName();
              out.println("oList.add(\""+xmlName+"\", retVal."+varName+", retVal);");
              out.untab();
              out.println("}");
          }
          
          // The break stops one column's case from falling through into the next.
          out.println("break;");
          out.untab();
          out.println("}");
      }
      out.untab();
      out.println("}");
  }


  /**
   * Emits two distinctWithWhere overloads. The short one names the list tag "Distinct" plus the
   * list XML name and the child tag the entity XML name.
   */
  private void generateDistinctWithWhereMethod() {
      if ( !entity.generateDistinctWithWhereMethod() ) 
          return;     
      if ( entity.isCacheable() )
          return;
      String structName = entity.getClassName();
      out.println(1);      
      out.println("public YFCElement distinctWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQry, "
              + "int aMaxRows, Set<String> distinctColumns) {");
      out.tab();
      out.println("return distinctWithWhere(ctx, pltQry, aMaxRows, distinctColumns, \"Distinct\" + getListXMLName(), getXMLName());");
      out.untab();
      out.println("}");
      
      out.println(1);
      out.println(1);
      out.println("public YFCElement distinctWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQry, "
              + "int aMaxRows, Set<String> distinctColumns, String listTagName, String childTagName) {");
      out.tab();
      
      out.println(1);      
      out.println("YFCDocument doc = YFCDocument.createDocument();");               
      out.println("doc.appendChild(doc.createElement(listTagName));");
      out.println("YFCElement retVal = doc.getDocumentElement();");
      out.println(1);
      // The template is built from distinctColumns, so each child element carries only those
      // attributes.
      out.println("YFCElement template = newEntityInstance(null).getTemplate(distinctColumns);");
      out.println(1);
      out.println("List<"+structName+"> oList = new ArrayList<"+structName+">();");
      out.println("super.listEntitiesWithWhereClause(ctx, pltQry, oList, aMaxRows, distinctColumns, true);");
      out.println(1);
      out.println("for ( "+structName+" obj : oList) {");
      out.tab();
      out.println("YFCElement child = retVal.createChild(childTagName);");
      out.println("obj.getBaseCopy().getMyXML(child, template);");
      out.untab();
      out.println("}");
      out.println(1);
      out.println("return retVal;");
      out.untab();
      out.println("}");
  }
  

} // end EntityDBHomeGenerator
