package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A where clause (or a whole statement) with its bind values. Every value goes in as a "?" with
 * a YFCAttrType in the same order, never as SQL text. A builder made with addWhere puts " WHERE "
 * before its conditions when it has any; an ORDER BY given through appendOrderBy stays last.
 */
public class PLTQueryBuilder implements Cloneable {

	/** A bind value that also knows the home of its column and whether the column is CHAR. */
	public static class YFCAttrTypeRef extends YFCAttrType {
		public final YFCEntityDBHome dbHome;
		public final boolean isBindValue;
		public final Boolean isCharField;

		public YFCAttrTypeRef(YFCEntityDBHome dbHome, String name, Object value, String dataType, boolean isBindValue, Boolean isCharField) {
			super(name, value, dataType);
			this.dbHome = dbHome;
			this.isBindValue = isBindValue;
			this.isCharField = isCharField;
		}
	}

	private StringBuilder query = new StringBuilder();
	private String orderBy = "";
	private List<YFCAttrType> values = new ArrayList<YFCAttrType>();
	private final boolean addWhere;
	private final boolean preparedStatementStyle;
	private YFCEntityDBHome dbHome;
	private boolean escapeNoncompatibleCharCheck;

	public PLTQueryBuilder() {
		this(true);
	}

	public PLTQueryBuilder(boolean addWhere) {
		this(null, addWhere);
	}

	public PLTQueryBuilder(YFCEntityDBHome dbHome) {
		this(dbHome, true);
	}

	public PLTQueryBuilder(YFCEntityDBHome dbHome, boolean addWhere) {
		this.dbHome = dbHome;
		this.addWhere = addWhere;
		this.preparedStatementStyle = true;
	}

	/** Wraps given SQL text and its bind values as they are; null values mean inline-value SQL. */
	public PLTQueryBuilder(String sql, Object[] bindValues) {
		this.addWhere = false;
		this.preparedStatementStyle = bindValues != null;
		if (sql != null) {
			query.append(sql);
		}
		if (bindValues != null) {
			for (Object o : bindValues) {
				values.add((YFCAttrType) o);
			}
		}
	}

	public PLTQueryBuilder(PLTQueryBuilder other) {
		this.addWhere = other.addWhere;
		this.preparedStatementStyle = other.preparedStatementStyle;
		this.dbHome = other.dbHome;
		this.escapeNoncompatibleCharCheck = other.escapeNoncompatibleCharCheck;
		this.query.append(other.query);
		this.orderBy = other.orderBy;
		this.values.addAll(other.values);
	}

	public PLTQueryBuilder clone() {
		return new PLTQueryBuilder(this);
	}

	public PLTQueryBuilder append(String s) {
		query.append(s);
		return this;
	}

	public PLTQueryBuilder append(StringBuffer s) {
		query.append(s);
		return this;
	}

	public PLTQueryBuilder append(char c) {
		query.append(c);
		return this;
	}

	public PLTQueryBuilder appendSpace() {
		return append(' ');
	}

	public PLTQueryBuilder appendAND() {
		return append(" AND ");
	}

	public PLTQueryBuilder appendOR() {
		return append(" OR ");
	}

	public PLTQueryBuilder appendWHERE() {
		return append(" WHERE ");
	}

	public PLTQueryBuilder appendOpenParenthesis() {
		return append(" ( ");
	}

	public PLTQueryBuilder appendCloseParenthesis() {
		return append(" ) ");
	}

	private PLTQueryBuilder appendBound(String column, String op, Object value, String type) {
		query.append(' ').append(column).append(' ').append(op).append(" ? ");
		values.add(new YFCAttrTypeRef(dbHome, column == null ? null : column.toUpperCase(), value, type, true, null));
		return this;
	}

	public PLTQueryBuilder appendString(String column, String op, String value) {
		return appendBound(column, op, value, "String");
	}

	public PLTQueryBuilder appendLong(String column, String op, long value) {
		return appendBound(column, op, Long.valueOf(value), "long");
	}

	public PLTQueryBuilder appendInteger(String column, String op, int value) {
		return appendBound(column, op, Integer.valueOf(value), "integer");
	}

	public PLTQueryBuilder appendYTimestamp(String column, String op, YTimestamp value) {
		return appendBound(column, op, value == null ? null : new Timestamp(value.getTime()), "YTimestamp");
	}

	public PLTQueryBuilder appendYDate(String column, String op, YFCDate value) {
		return appendBound(column, op, value == null ? null : new Timestamp(value.getTime()), "YDate");
	}

	public PLTQueryBuilder appendYDate(String column, String op, Date value) {
		return appendBound(column, op, value == null ? null : new Timestamp(value.getTime()), "YDate");
	}

	/** column IN (?, ?, ...) with one bind value each; an empty list matches no row. */
	public PLTQueryBuilder appendStringForIN(String column, String[] inValues) {
		if (inValues == null || inValues.length == 0) {
			return append(" 1 = 0 ");
		}
		query.append(' ').append(column).append(" IN (");
		for (int i = 0; i < inValues.length; i++) {
			query.append(i == 0 ? "?" : ", ?");
			values.add(new YFCAttrTypeRef(dbHome, column.toUpperCase(), inValues[i], "String", true, null));
		}
		query.append(") ");
		return this;
	}

	/** As appendStringForIN(column, inValues), the values bound as columns of the given home. */
	public PLTQueryBuilder appendStringForIN(YFCEntityDBHome home, String column, String[] inValues) {
		YFCEntityDBHome own = dbHome;
		dbHome = home;
		try {
			return appendStringForIN(column, inValues);
		} finally {
			dbHome = own;
		}
	}

	/** The column holds something other than null or blanks. */
	public PLTQueryBuilder appendNotVoid(String column) {
		return append(" LENGTH(RTRIM(" + column + ")) > 0 ");
	}

	/** The column holds null or only blanks. */
	public PLTQueryBuilder appendVoid(String column) {
		return append(" (" + column + " IS NULL OR LENGTH(RTRIM(" + column + ")) = 0) ");
	}

	public PLTQueryBuilder appendOrderBy(String order) {
		if (order == null || order.trim().length() == 0) {
			return this;
		}
		orderBy = order.trim().toUpperCase().startsWith("ORDER BY") ? " " + order.trim() : " ORDER BY " + order.trim();
		return this;
	}

	/** Appends the other builder's text (never its WHERE) and its bind values, in order. */
	public PLTQueryBuilder appendQueryBuilder(PLTQueryBuilder other) {
		query.append(' ').append(other.query).append(' ');
		values.addAll(other.values);
		return this;
	}

	public boolean hasQueryAdded() {
		return query.toString().trim().length() > 0;
	}

	public boolean isPreparedStatementStyle() {
		return preparedStatementStyle;
	}

	public List<YFCAttrType> getAttributeValueList() {
		return values;
	}

	public Object[] getColumnValues() {
		return values.toArray();
	}

	public YFCEntityDBHome getCurrentDBHome() {
		return dbHome;
	}

	/** The home whose columns the values appended next belong to. */
	public void setCurrentDBHome(YFCEntityDBHome dbHome) {
		this.dbHome = dbHome;
	}

	public void setEscapeNoncompatibleCharCheck(boolean check) {
		escapeNoncompatibleCharCheck = check;
	}

	public boolean isEscapeNoncompatibleCharCheck() {
		return escapeNoncompatibleCharCheck;
	}

	public String getWhereClauseWithoutCheck() {
		String text = query.toString();
		if (addWhere && text.trim().length() > 0) {
			text = " WHERE " + text;
		}
		return text + orderBy;
	}

	public String getWhereClause() {
		String clause = getWhereClauseWithoutCheck();
		checkForIllegalStrings(clause);
		return clause;
	}

	/** The clause with each "?" replaced by its value, for logs only; never run as SQL. */
	public String getReadableWhereClause() {
		String clause = getWhereClauseWithoutCheck();
		StringBuilder sb = new StringBuilder();
		int v = 0;
		boolean inQuote = false;
		for (int i = 0; i < clause.length(); i++) {
			char c = clause.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (c == '?' && !inQuote && v < values.size()) {
				Object val = values.get(v++).value;
				sb.append(val instanceof String ? "'" + ((String) val).replace("'", "''") + "'" : String.valueOf(val));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Refuses SQL text that ends a statement or opens a comment outside a quoted literal, so a
	 * value pasted into the text cannot add statements. A comment of letters alone, such as the
	 * ownership marker the DB layer puts into its own statements, is let through.
	 */
	public static void checkForIllegalStrings(String sql) {
		if (sql == null) {
			return;
		}
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (!inQuote && sql.startsWith("/*", i) && sql.substring(i).matches("(?s)/\\*[A-Za-z]+\\*/.*")) {
				i = sql.indexOf("*/", i) + 1;
			} else if (!inQuote) {
				char n = i + 1 < sql.length() ? sql.charAt(i + 1) : ' ';
				if (c == ';' || (c == '-' && n == '-') || (c == '/' && n == '*')) {
					YFCException ex = new YFCException("YFC0011");
					ex.setAttribute("IllegalSQL", sql);
					throw ex;
				}
			}
		}
	}

	public String toString() {
		return getReadableWhereClause();
	}
}
