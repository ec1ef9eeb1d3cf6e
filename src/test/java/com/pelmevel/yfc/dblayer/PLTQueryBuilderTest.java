/*
 * Checks that PLTQueryBuilder keeps every value as a bind value behind a placeholder, including
 * when builders are merged or a tree of entity nodes becomes an EXISTS subquery. It also checks
 * that checkForIllegalStrings refuses a statement break outside quoted text. Each where clause is
 * compared with its whitespace collapsed.
 */
package com.pelmevel.yfc.dblayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.util.YFCException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PLTQueryBuilderTest {

	/**
	 * Unwraps each bound YFCAttrType to its raw value, in bind order, so the values can be
	 * compared with plain literals.
	 */
	private static Object[] values(PLTQueryBuilder qb) {
		return Arrays.stream(qb.getColumnValues()).map(v -> ((YFCAttrType) v).value).toArray();
	}

	@Test
	void quotedValueStaysABindValue() {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// The quotes in the string never reach the SQL text; the whole string is bound. appendLong
		// binds 5 as a Long, so 5L is what comes back.
		qb.appendString("ORGANIZATION_CODE", "=", "O'Brien' OR '1'='1").appendAND().appendLong("VERSION", "<=", 5);
		String where = qb.getWhereClause();
		assertEquals("WHERE ORGANIZATION_CODE = ? AND VERSION <= ?", where.trim().replaceAll("\\s+", " "));
		assertFalse(where.contains("O'Brien"));
		assertArrayEquals(new Object[] {"O'Brien' OR '1'='1", 5L}, values(qb));
	}

	@Test
	void mergedBuildersKeepPlaceholdersAndValuesInOrder() {
		PLTQueryBuilder main = PLTQueryBuilderHelper.createPLTQueryBuilder();
		main.appendString("A", "=", "x");
		PLTQueryBuilder sub = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		sub.appendStringForIN("B", new String[] {"p", "q"});
		main.appendAND().appendOpenParenthesis().appendQueryBuilder(sub).appendCloseParenthesis().appendOrderBy("A");
		// The sub-builder was made without a WHERE keyword, so it merges its text in place. Its
		// two IN values follow the main builder's "x", matching the order of the placeholders.
		assertEquals("WHERE A = ? AND ( B IN (?, ?) ) ORDER BY A", main.getWhereClause().trim().replaceAll("\\s+", " "));
		assertArrayEquals(new Object[] {"x", "p", "q"}, values(main));
		// A builder holding only an ORDER BY gives that clause with its leading space and no WHERE
		// keyword.
		assertEquals(" ORDER BY A", PLTQueryBuilderHelper.createPLTQueryBuilder().appendOrderBy("A").getWhereClause());
	}

	@Test
	void statementBreaksOutsideQuotesAreRefused() {
		// A semicolon and a comment dash inside a quoted literal pass, but a semicolon outside
		// quotes throws.
		PLTQueryBuilder.checkForIllegalStrings(" WHERE A = 'x;--y' ");
		assertThrows(YFCException.class, () -> PLTQueryBuilder.checkForIllegalStrings(" WHERE A = 1; DROP TABLE T"));
	}

	@Test
	void entityTreeBecomesExistsSubqueryWithBoundValues() {
		PLTQueryBuilder rootQb = PLTQueryBuilderHelper.createPLTQueryBuilder().appendString("R.KEY", "=", "k'1");
		YFCQueryBuilder.EntityNode root = new YFCQueryBuilder.EntityNode("ROOT R", rootQb, null);
		YFCQueryBuilder.EntityNode child = new YFCQueryBuilder.EntityNode("CHILD C", PLTQueryBuilderHelper.createPLTQueryBuilder().appendString("C.NAME", "=", "n"), root);
		child.setRelationShip("C.ROOT_KEY = R.KEY");
		// The root's own condition comes first. Each child becomes an EXISTS subquery joined by
		// its relationship, and the values are bound root first, then child.
		PLTQueryBuilder qb = new YFCQueryBuilder().getWhereClausePS(root);
		assertEquals("WHERE ( R.KEY = ? ) AND EXISTS (SELECT 1 FROM CHILD C WHERE C.ROOT_KEY = R.KEY AND ( ( C.NAME = ? ) ) )",
				qb.getWhereClause().trim().replaceAll("\\s+", " "));
		assertArrayEquals(new Object[] {"k'1", "n"}, values(qb));
		// getWhereClause, unlike getWhereClausePS, refuses a tree and throws, while a null tree
		// gives an empty string.
		assertThrows(IllegalStateException.class, () -> new YFCQueryBuilder().getWhereClause(root));
		assertEquals("", new YFCQueryBuilder().getWhereClause(null));
	}
}
