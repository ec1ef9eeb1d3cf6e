package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.util.YFCException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EntityDBHomeGenerator extends EntityGenerator {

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
}
