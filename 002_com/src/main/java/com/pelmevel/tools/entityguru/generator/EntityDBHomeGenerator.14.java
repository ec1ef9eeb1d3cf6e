package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Emits the generated home's batch-update code for one entity; the entity field must be set before
 * any generate method runs. With genForUpgradeUtilityClass set, ModifyTS is not stamped.
 */
public class EntityDBHomeGenerator extends EntityGenerator {

	protected boolean genForUpgradeUtilityClass = false;
	Entity entity = null;
	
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
			} else if (col.getType().equals("boolean")) {
				out.println("if ( aDBObject.flags.get(" + col.getFlagId()
						+ ") ) {");
				out.tab();
				out.println("flagCount++;");
				out.println("pstmt.setBoolean(flagCount,aDBObject." + varName
						+ "?\'1\':\'0\');");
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

			if (col.isPrimaryKey()) {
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
}
