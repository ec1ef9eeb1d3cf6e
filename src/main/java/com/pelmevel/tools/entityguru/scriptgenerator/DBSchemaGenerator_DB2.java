/*
 * Writes DB2 DDL for one entity at a time. With no old entity it writes a CREATE TABLE of the new
 * entity's columns and a primary key constraint; otherwise it writes ADD COLUMN for new columns,
 * an ALTER for changed ones and commented-out DROP COLUMN lines for vanished ones. Indices are
 * then matched by name: they are dropped and re-created when changed, and dropped when gone. Text
 * indices go through the base class's checkChanges with TextIndexChangeHandler. The protected
 * hooks (alterColumnClause, dropIndexStatement, indexName, getDBDefault, getDBDataType) let a
 * subclass change the wording while reusing this flow.
 */
package com.pelmevel.tools.entityguru.scriptgenerator;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.Index;
import com.pelmevel.tools.entityguru.generator.Sequence;
import com.pelmevel.tools.entityguru.generator.TSIndex;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DB2 DDL, kept to the statements Derby takes as well: CREATE TABLE with DEFAULT and NOT NULL,
 * the primary key and the indices as ALTER TABLE / CREATE INDEX, ALTER COLUMN ... SET DATA TYPE for
 * changed columns and sequences AS BIGINT.
 */
public class DBSchemaGenerator_DB2 extends DBSchemaGenerator {

	/** Default length of a CLOB or BLOB column with no DB2ClobSize. */
	private static final String DEFAULT_LOB_SIZE = "1M";

	@Override
	protected void generateCreateModifyTable(Entity oldEntity, Entity newEntity) {
		String table = newEntity.getTableName();
		if (oldEntity == null) {
			logTableCreationDDLNotice(table, "alters");
			StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append(" (").append(EOL);
			// The first column is prefixed with two spaces and each later one with a comma, so the
			// list never ends in a stray comma.
			boolean first = true;
			for (Attribute a : newEntity.allAttributes()) {
				// Virtual attributes and attributes without a column name have no table column,
				// here and in the alter branch below.
				if (a.isVirtual() || a.getColumnName() == null)
					continue;
				sb.append(first ? "  " : " ,").append(getAttributeString(null, a)).append(EOL);
				first = false;
			}
			sb.append(")");
			if (!YFCCommon.isVoid(tableSpace))
				sb.append(" IN ").append(tableSpace);
			wrtCreateTable.write(sb + _sqlDelimiter + EOL + EOL);
			// An entity with no primary key gets no constraint; for table T the constraint is
			// named T_PK.
			String[] pk = newEntity.getPrimaryKey();
			if (pk.length > 0) {
				wrtCreatePK.write("ALTER TABLE " + table + " ADD CONSTRAINT " + table + "_PK PRIMARY KEY ("
						+ String.join(", ", pk) + ")" + _sqlDelimiter + EOL + EOL);
			}
		} else {
			List oldColumns = getColumnList(oldEntity, "N");
			for (Attribute a : newEntity.allAttributes()) {
				if (a.isVirtual() || a.getColumnName() == null)
					continue;
				Attribute old = oldEntity.getAttributeByColumnName(a.getColumnName());
				// contains is checked against the upper-cased column name, so the column counts as
				// present only if the old list holds it in that form; otherwise it is added.
				if (old == null || !oldColumns.contains(a.getColumnName().toUpperCase())) {
					logTableChangeDDLNotice(table, a.getColumnName(), true, "alters");
					wrtAlterTable.write("ALTER TABLE " + table + " ADD COLUMN " + getAttributeString(null, a) + _sqlDelimiter
							+ EOL + EOL);
				} else if (!compareAttributes(old, a, true)) {
					logTableChangeDDLNotice(table, a.getColumnName(), false, "alters");
					// For column C changed to VARCHAR(40) this gives "ALTER TABLE T ALTER COLUMN C
					// SET DATA TYPE VARCHAR(40)".
					wrtAlterTable.write("ALTER TABLE " + table + alterColumnClause() + getAttributeString(old, a) + _sqlDelimiter
							+ EOL + EOL);
				}
			}
			// Old columns the new entity no longer maps are only written as commented-out
			// statements, so running the script drops nothing.
			for (Iterator i = oldColumns.iterator(); i.hasNext();) {
				String col = (String) i.next();
				if (newEntity.getAttributeByColumnName(col) == null)
					wrtDropColumn.write("-- ALTER TABLE " + table + " DROP COLUMN " + col + _sqlDelimiter + EOL);
			}
		}
		generateIndices(oldEntity, newEntity);
	}

	private void generateIndices(Entity oldEntity, Entity newEntity) {
		String table = newEntity.getTableName();
		for (Index ind : newEntity.allIndices()) {
			// Only indices whose getForOracle is true are created, compared or dropped, including
			// in the drop loop at the end.
			if (!ind.getForOracle())
				continue;
			// Indices are paired by name, ignoring case; an unchanged pair is skipped, and a
			// changed one is dropped before it is re-created.
			Index old = oldEntity == null ? null : findIndex(oldEntity, ind.getName());
			if (old != null && compareIndexes(old, ind))
				continue;
			if (old != null)
				dropIndex(old);
			// A suppressed index still has its old version dropped above, but no CREATE is
			// written.
			if (suppressIndexCreation(ind.getName()))
				continue;
			logIndexChangeDDLNotice(table, false, ind.isUnique(), ind.getName(), "IndexAdds");
			List<String> cols = new ArrayList<String>();
			for (Attribute a : ind.getAttributes())
				cols.add(a.getColumnName());
			String ddl = "CREATE " + (ind.isUnique() ? "UNIQUE " : "") + "INDEX " + indexName(ind) + " ON " + table + " ("
					+ String.join(", ", cols) + ")" + _sqlDelimiter + EOL + EOL;
			// Unique indices go to their own writer only when _seperateIndices is "Y".
			if (ind.isUnique() && "Y".equalsIgnoreCase(_seperateIndices))
				wrtCreateUniqueIndex.write(ddl);
			else
				wrtCreateIndex.write(ddl);
		}
		// No drops are needed for a new table, and none are written when drops are suppressed.
		if (oldEntity == null || _suppressIndexDrops)
			return;
		for (Index old : oldEntity.allIndices())
			if (old.getForOracle() && findIndex(newEntity, old.getName()) == null)
				dropIndex(old);
	}

	/** What follows the table name of ALTER TABLE for a changed column, before getAttributeString(old, new). */
	protected String alterColumnClause() {
		return " ALTER COLUMN ";
	}

	/** The statement that drops the index, without the delimiter. */
	protected String dropIndexStatement(Index ind) {
		return "DROP INDEX " + indexName(ind);
	}

	private void dropIndex(Index ind) {
		String ddl = dropIndexStatement(ind) + _sqlDelimiter + EOL + EOL;
		if (ind.isUnique() && "Y".equalsIgnoreCase(_seperateIndices))
			wrtDropUniqueIndex.write(ddl);
		else
			wrtDropIndex.write(ddl);
	}

	private static Index findIndex(Entity e, String name) {
		for (Index i : e.allIndices())
			if (i.getName().equalsIgnoreCase(name))
				return i;
		return null;
	}

	/**
	 * A non-void DB2Name replaces the index name in both CREATE and DROP.
	 */
	protected String indexName(Index ind) {
		return YFCCommon.isVoid(ind.getDB2Name()) ? ind.getName() : ind.getDB2Name();
	}

	@Override
	protected void generateCreateModifyTextIndices(Entity oldEntity, Entity newEntity) {
		checkChanges(getTextIndexList(oldEntity), getTextIndexList(newEntity), new TextIndexChangeHandler(newEntity));
	}

	/**
	 * Text indices: create writes CREATE INDEX ... FOR TEXT on the attributes configured for the
	 * index and an UPDATE INDEX that fills it; drop writes DROP INDEX ... FOR TEXT (also before each
	 * create, so a rerun starts clean).
	 */
	class TextIndexChangeHandler implements ChangeHandler {
		private final Entity entity;

		TextIndexChangeHandler(Entity entity) {
			this.entity = entity;
		}

		public void create(Object o) {
			String name = (String) o;
			List<String> cols = new ArrayList<String>();
			for (Attribute a : entity.allAttributes())
				if (a.isConfiguredForTS() && name.equalsIgnoreCase(a.getTSIndexName()))
					cols.add(a.getColumnName());
			// When no configured attribute names this index, nothing is written, not even the log
			// notice.
			if (cols.isEmpty())
				return;
			logIndexChangeDDLNotice(entity.getTableName(), true, false, name, "TextIndexAdds");
			wrtCreateTextIndex.write("CREATE INDEX " + name + " FOR TEXT ON " + entity.getTableName() + " ("
					+ String.join(", ", cols) + ")" + _sqlDelimiter + EOL + EOL);
			wrtUpdateTextIndex.write("UPDATE INDEX " + name + " FOR TEXT" + _sqlDelimiter + EOL + EOL);
		}

		/**
		 * A changed text index writes nothing here.
		 */
		public void modify(Object o) {
		}

		public void drop(Object o) {
			wrtDropTextIndex.write("DROP INDEX " + o + " FOR TEXT" + _sqlDelimiter + EOL + EOL);
		}
	}

	/**
	 * With no old column: the column definition (name, type, default, NOT NULL); otherwise what
	 * follows ALTER COLUMN: the name and SET DATA TYPE with the new type.
	 */
	@Override
	protected String getAttributeString(Attribute oldColumn, Attribute newColumn) {
		String type = getDBDataType(newColumn);
		// The ALTER form carries only the type, so defaults and nullability are not changed on an
		// existing column.
		if (oldColumn != null)
			return newColumn.getColumnName() + " SET DATA TYPE " + type;
		StringBuilder sb = new StringBuilder(newColumn.getColumnName()).append(' ').append(type);
		String def = getDBDefault(newColumn);
		if (def != null)
			sb.append(" DEFAULT ").append(def);
		if (!newColumn.isNullable())
			sb.append(" NOT NULL");
		return sb.toString();
	}

	/** The default as DB2 writes it: CURRENT TIMESTAMP / CURRENT DATE for sysdate, text quoted. */
	protected String getDBDefault(Attribute a) {
		String def = a.getDefaultValue();
		// A null or blank default gives no DEFAULT clause.
		if (def == null || def.trim().length() == 0)
			return null;
		String base = baseType(a);
		// sysdate becomes CURRENT DATE on a DATE column and CURRENT TIMESTAMP on any other type.
		if ("sysdate".equalsIgnoreCase(def.trim()))
			return "DATE".equals(base) ? "CURRENT DATE" : "CURRENT TIMESTAMP";
		// Character and date or time defaults are quoted; any other default is written trimmed, as
		// it stands.
		if (base.startsWith("CHAR") || base.startsWith("VARCHAR") || base.startsWith("NCHAR") || base.startsWith("NVARCHAR")
				|| "DATE".equals(base) || "DATETIME".equals(base) || "TIMESTAMP".equals(base))
			return addQuotesToDefault(def);
		return def.trim();
	}

	protected static String baseType(Attribute a) {
		return a.getType() == null ? "" : a.getType().toUpperCase();
	}

	/** Character columns are tripled when multibyte support is on and the column is resized. */
	protected int getDBSize(Attribute a) {
		String base = baseType(a);
		boolean chars = base.startsWith("CHAR") || base.startsWith("VARCHAR") || base.startsWith("NCHAR")
				|| base.startsWith("NVARCHAR");
		// With multibyte on, a resized VARCHAR of size 40 becomes 120.
		if (chars && "Y".equalsIgnoreCase(_isMultiByte) && a.isMultibyteResized())
			return a.getSize() * 3;
		return a.getSize();
	}

	@Override
	protected String getDBDataType(Attribute a) {
		String base = baseType(a);
		int size = getDBSize(a);
		// CHAR above 254 turns into VARCHAR: size 300 gives VARCHAR(300), and size 0 gives
		// CHAR(1).
		if (base.equals("CHAR") || base.equals("NCHAR"))
			return size > 254 ? "VARCHAR(" + size + ")" : "CHAR(" + Math.max(size, 1) + ")";
		if (base.startsWith("VARCHAR") || base.startsWith("NVARCHAR"))
			return "VARCHAR(" + Math.max(size, 1) + ")";
		// Precision is clamped to 1..31: NUMBER of size 40 with 2 decimal digits gives
		// DECIMAL(31,2).
		if (base.equals("NUMBER") || base.equals("DECIMAL") || base.equals("NUMERIC"))
			return "DECIMAL(" + Math.min(Math.max(size, 1), 31) + "," + a.getDecimalDigits() + ")";
		if (base.equals("DATE"))
			return "DATE";
		if (base.equals("DATETIME") || base.equals("TIMESTAMP"))
			return "TIMESTAMP";
		// With no DB2ClobSize the LOB gets DEFAULT_LOB_SIZE, giving CLOB(1M) or BLOB(1M).
		if (base.equals("CLOB") || base.equals("NCLOB") || base.equals("TEXT") || base.equals("LONG"))
			return "CLOB(" + (YFCCommon.isVoid(a.getDB2ClobSize()) ? DEFAULT_LOB_SIZE : a.getDB2ClobSize()) + ")";
		if (base.equals("BLOB") || base.equals("LONG RAW"))
			return "BLOB(" + (YFCCommon.isVoid(a.getDB2ClobSize()) ? DEFAULT_LOB_SIZE : a.getDB2ClobSize()) + ")";
		// Any other type keeps its name, with the size appended only when it is positive.
		return size > 0 ? base + "(" + size + ")" : base;
	}

	@Override
	boolean compareAttributes(Attribute myCol, Attribute othCol, boolean ignoreSizeReduced) {
		// Both columns are compared in their DB2 forms of type, size and default, so a mapped type
		// equal on both sides is not reported as a change.
		return compareAttributes(myCol, othCol, getDBDataType(myCol), getDBDataType(othCol), getDBSize(myCol),
				getDBSize(othCol), myCol.getDecimalDigits(), othCol.getDecimalDigits(), myCol.isNullable(), othCol.isNullable(),
				getDBDefault(myCol), getDBDefault(othCol), ignoreSizeReduced);
	}

	/** The sequence the table keys are drawn from, unless the old schema has it already. */
	@Override
	protected void writeTableKeyDDL() {
		// The table key sequence is skipped when the old repository already has it.
		if (oldRepository != null && oldRepository.isTableKey())
			return;
		wrtCreateSeq.write("CREATE SEQUENCE SEQ_YFS_TABLE_KEY AS BIGINT START WITH 1 INCREMENT BY 1 NO CYCLE" + _sqlDelimiter
				+ EOL + EOL);
	}

	@Override
	protected String getSequenceDDL(Sequence oSeq) {
		// Every sequence is a BIGINT that starts at 1 and steps by 1, without cycling.
		return "CREATE SEQUENCE " + oSeq.getName() + " AS BIGINT START WITH 1 INCREMENT BY 1 NO CYCLE" + _sqlDelimiter + EOL + EOL;
	}
}
