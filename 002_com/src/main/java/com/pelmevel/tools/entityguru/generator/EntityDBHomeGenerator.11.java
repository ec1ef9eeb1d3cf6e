package com.pelmevel.tools.entityguru.generator;

import java.util.Iterator;

public class EntityDBHomeGenerator extends EntityGenerator {

	/**
	 * Entities whose attribute count reaches this value send String, long and double attributes
	 * through addWhereClauseForNonDateDT instead of genGetWCPS. While it holds Java's default of
	 * 0, every entity qualifies.
	 */
	private static int iMinColumnsToTriggerOptimizedClassGeneration;
	
	/** The entity being generated. */
	Entity entity = null;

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



}
