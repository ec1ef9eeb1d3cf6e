package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * The where clause of a ComplexQuery (or DataSecurity) element:
 * <pre>
 * &lt;ComplexQuery Operator="AND"&gt;
 *   &lt;Or&gt; &lt;Exp Name="Status" Value="1100" QryType="EQ"/&gt; &lt;And&gt; ... &lt;/And&gt; &lt;/Or&gt;
 * &lt;/ComplexQuery&gt;
 * </pre>
 * Each Exp is a condition on the attribute Name of the home, as an attribute Name with NameQryType
 * on a list input would be (QryType defaults to EQ). And/Or join their children with AND/OR; the
 * children of the ComplexQuery itself are joined with AND. The whole clause is led by Operator
 * (default AND), the connector to the query before it.
 */
class YFCQuery {
	private final YFCElement queryElement;
	private final String tableCode;
	private final YFCEntityDBHome home;

	YFCQuery(YFCElement queryElement, String tableCode, YFCEntityDBHome home) {
		this.queryElement = queryElement;
		this.tableCode = tableCode;
		this.home = home;
	}

	/** The clause with inline values, led by the Operator; empty when nothing applies. */
	String getWhereClause() {
		StringBuffer sbuf = new StringBuffer();
		addChildren(queryElement, "AND", sbuf, null);
		if (sbuf.length() == 0) {
			return "";
		}
		return " " + getOperator(queryElement) + " ( " + sbuf + " ) ";
	}

	/** The clause with bind values; led by the Operator only when addOuterJoin is set. */
	PLTQueryBuilder getWhereClausePS(boolean addOuterJoin) {
		PLTQueryBuilder content = new PLTQueryBuilder(home, false);
		addChildren(queryElement, "AND", null, content);
		PLTQueryBuilder result = new PLTQueryBuilder(home, false);
		if (content.hasQueryAdded()) {
			if (addOuterJoin) {
				result.append(" " + getOperator(queryElement) + " ");
			}
			result.appendOpenParenthesis();
			result.appendQueryBuilder(content);
			result.appendCloseParenthesis();
		}
		return result;
	}

	private static String getOperator(YFCElement elem) {
		String op = elem.getAttribute("Operator");
		if (YFCCommon.isVoid(op)) {
			return "AND";
		}
		op = op.trim().toUpperCase();
		if (!"AND".equals(op) && !"OR".equals(op)) {
			YFCException ex = new YFCException("YFC0007");
			ex.setAttribute("Operator", op);
			throw ex;
		}
		return op;
	}

	/** Appends the conditions of the children of parent, joined by op, to sbuf or to qb. */
	private boolean addChildren(YFCElement parent, String op, StringBuffer sbuf, PLTQueryBuilder qb) {
		boolean notFirst = false;
		for (YFCElement child : parent.getChildren()) {
			String tag = child.getTagName();
			if ("Exp".equals(tag)) {
				notFirst = addExp(child, op, sbuf, qb, notFirst);
			} else if ("And".equals(tag) || "Or".equals(tag)) {
				String childOp = "And".equals(tag) ? "AND" : "OR";
				if (sbuf != null) {
					StringBuffer inner = new StringBuffer();
					if (addChildren(child, childOp, inner, null)) {
						sbuf.append(notFirst ? " " + op + " ( " : " ( ").append(inner).append(" ) ");
						notFirst = true;
					}
				} else {
					PLTQueryBuilder inner = new PLTQueryBuilder(home, false);
					if (addChildren(child, childOp, null, inner)) {
						if (notFirst) {
							qb.append(" " + op + " ");
						}
						qb.appendOpenParenthesis();
						qb.appendQueryBuilder(inner);
						qb.appendCloseParenthesis();
						notFirst = true;
					}
				}
			} else {
				YFCException ex = new YFCException("YFC0007");
				ex.setAttribute("QueryElement", tag);
				throw ex;
			}
		}
		return notFirst;
	}

	private boolean addExp(YFCElement exp, String op, StringBuffer sbuf, PLTQueryBuilder qb, boolean notFirst) {
		String name = exp.getAttribute("Name");
		YFCEntityDBHome.Attribute attr = YFCCommon.isVoid(name) ? null : home.getAttribute(name);
		if (attr == null || attr.isVirtual()) {
			YFCException e = new YFCException("YFC0015");
			e.setAttribute("Column", name);
			e.setAttribute("Table", home.getTableName());
			throw e;
		}
		// The expression as the attribute inputs of a list call, so the home's rules for each type apply.
		YFCElement input = YFCDocument.createDocument("Exp").getDocumentElement();
		if (exp.hasAttribute("Value")) {
			input.setAttribute(name, exp.getAttribute("Value"));
		}
		if (exp.hasAttribute("QryType")) {
			input.setAttribute(name + "QryType", exp.getAttribute("QryType"));
		}
		String javaType = attr.getJavaType();
		boolean useQryBldr = qb != null;
		Object target = useQryBldr ? qb : sbuf;
		if ("YTime".equals(javaType)) {
			return home.addWhereClauseForYTime(useQryBldr, javaType, tableCode, target, name, input, op,
					attr.getColumnName(), attr.isConfiguredForTS(), attr.isNullable(), notFirst);
		}
		if ("YTimestamp".equals(javaType) || "YDate".equals(javaType)) {
			return home.addWhereClauseForDates(useQryBldr, javaType, tableCode, target, name, input, op,
					attr.getColumnName(), attr.isConfiguredForTS(), attr.isNullable(), notFirst);
		}
		if (useQryBldr) {
			boolean isCharField = "CHAR".equals(attr.getType()) || "NCHAR".equals(attr.getType());
			return home.addWhereClauseForNonDateDT(javaType, tableCode, qb, name, name, input, op, attr.getColumnName(),
					attr.isConfiguredForTS(), attr.getTSIndexName(), attr.isNullable(), notFirst, false, null, false,
					isCharField);
		}
		return home.addWhereClauseForNonDateDT(javaType, tableCode, sbuf, name, name, input, op, attr.getColumnName(),
				attr.isConfiguredForTS(), attr.getTSIndexName(), attr.isNullable(), notFirst, false, null, false);
	}
}
