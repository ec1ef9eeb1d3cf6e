package com.pelmevel.tools.entityguru.generator;

import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityDBHomeGenerator extends EntityGenerator {

	/**
	 * entity is read by every generate method and must be set before any of them is called.
	 */
	Entity entity = null;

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

		
		out.println("if ( stmt.execute() ) {");
		out.tab();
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
				parsepos = m.end();
			}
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
}
