package com.pelmevel.tools.entityguru.scriptgenerator;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.Index;
import com.pelmevel.tools.entityguru.generator.Sequence;
import com.pelmevel.yfc.util.YFCCommon;

import java.math.BigDecimal;

/**
 * MySQL DDL (MariaDB takes it as well), on the statements of the DB2 generator: a changed column is
 * written whole after MODIFY COLUMN, an index is dropped ON its table and named by its MySqlName when
 * it has one, the types are MySQL's and sysdate is CURRENT_TIMESTAMP (as is the current_timestamp() MariaDB
 * reads back). MySQL has no sequences, so none are written, and no text indices are.
 */
public class DBSchemaGenerator_MySQL extends DBSchemaGenerator_DB2 {

	@Override
	protected String alterColumnClause() {
		return " MODIFY COLUMN ";
	}

	@Override
	protected String getAttributeString(Attribute oldColumn, Attribute newColumn) {
		return super.getAttributeString(null, newColumn);
	}

	@Override
	protected String dropIndexStatement(Index ind) {
		return super.dropIndexStatement(ind) + " ON " + ind.getEntity().getTableName();
	}

	@Override
	protected String indexName(Index ind) {
		return YFCCommon.isVoid(ind.getMySqlName()) ? ind.getName() : ind.getMySqlName();
	}

	@Override
	protected String getDBDefault(Attribute a) {
		String def = a.getDefaultValue();
		if (def != null && def.trim().matches("(?i)sysdate|current_timestamp(\\(\\))?"))
			return "CURRENT_TIMESTAMP";
		return super.getDBDefault(a);
	}

	@Override
	protected String getDBDataType(Attribute a) {
		String base = baseType(a);
		int size = getDBSize(a);
		if (base.equals("CHAR") || base.equals("NCHAR"))
			return size > 255 ? "VARCHAR(" + size + ")" : "CHAR(" + Math.max(size, 1) + ")";
		if (base.startsWith("VARCHAR") || base.startsWith("NVARCHAR"))
			return "VARCHAR(" + Math.max(size, 1) + ")";
		if (base.equals("NUMBER") || base.equals("DECIMAL") || base.equals("NUMERIC"))
			return "DECIMAL(" + Math.min(Math.max(size, 1), 65) + "," + a.getDecimalDigits() + ")";
		if (base.equals("DATETIME") || base.equals("TIMESTAMP"))
			return "DATETIME";
		if (base.equals("CLOB") || base.equals("NCLOB") || base.equals("LONG") || base.equals("LONGTEXT"))
			return "LONGTEXT";
		if (base.equals("BLOB") || base.equals("LONG RAW") || base.equals("LONGBLOB"))
			return "LONGBLOB";
		if (base.equals("DATE") || base.equals("TIME"))
			return base;
		return size > 0 ? base + "(" + size + ")" : base;
	}

	@Override
	boolean compareAttributes(Attribute myCol, Attribute othCol, boolean ignoreSizeReduced) {
		return compareAttributes(myCol, othCol, getDBDataType(myCol), getDBDataType(othCol), getDBSize(myCol),
				getDBSize(othCol), myCol.getDecimalDigits(), othCol.getDecimalDigits(), myCol.isNullable(), othCol.isNullable(),
				shownDefault(myCol), shownDefault(othCol), ignoreSizeReduced);
	}

	/**
	 * The default as MySQL reads it back: a text without its trailing blanks (a CHAR value loses them), a number
	 * in its plain form (0.0000 is 0).
	 */
	private String shownDefault(Attribute a) {
		String def = getDBDefault(a);
		if (def != null && def.startsWith("'"))
			return "'" + def.substring(1, def.length() - 1).replaceAll(" +$", "") + "'";
		try {
			return def == null ? null : new BigDecimal(def).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	@Override
	protected void generateCreateModifyTextIndices(Entity oldEntity, Entity newEntity) {
	}

	@Override
	protected void writeTableKeyDDL() {
	}

	@Override
	protected String getSequenceDDL(Sequence oSeq) {
		return "";
	}
}
