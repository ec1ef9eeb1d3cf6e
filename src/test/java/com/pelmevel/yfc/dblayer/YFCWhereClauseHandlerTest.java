/*
 * Checks which table names YFCWhereClauseHandler finds in a where clause, whether or not a
 * subquery has a WHERE of its own.
 */
package com.pelmevel.yfc.dblayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The tables a where clause reads, which the cache homes listen to. */
class YFCWhereClauseHandlerTest {

	@Test
	void aSubqueryWithoutAnInnerWhereGivesItsTable() {
		// The subquery has no WHERE of its own, and the lowercase table name is reported in
		// uppercase.
		assertEquals(Arrays.asList("YFS_ITEM"),
				new YFCWhereClauseHandler(" WHERE B IN (SELECT B1 FROM yfs_item) ").getTableListFromWhereClause());
		// The table before WHERE comes first, without its alias H, followed by the table read by
		// the subquery.
		assertEquals(Arrays.asList("YFS_ORDER_HEADER", "YFS_ORGANIZATION"),
				new YFCWhereClauseHandler("YFS_ORDER_HEADER H WHERE H.ORG IN (SELECT ORGANIZATION_CODE FROM YFS_ORGANIZATION) AND H.X = 'A'")
						.getTableListFromWhereClause());
	}
}
