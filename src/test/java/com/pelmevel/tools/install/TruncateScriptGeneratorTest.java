/*
 * Checks that the tables TruncateScriptGenerator selects for KEY_ALL_TRANSACTION_TABLES include
 * YFS_REPROCESS_ERROR and no view.
 */
package com.pelmevel.tools.install;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TruncateScriptGeneratorTest {

	@Test
	void transactionTablesAreListedAndViewsAreNot() throws Exception {
		// as main loads them
		TruncateScriptGenerator.efs = TruncateScriptGenerator.getEntityFileSet();
		// getEntityRepo takes the file set stored one line above, so efs has to be assigned before
		// er.
		TruncateScriptGenerator.er = TruncateScriptGenerator.getEntityRepo(TruncateScriptGenerator.efs);
		Set<String> tables = TruncateScriptGenerator.getTableSet(null, TruncateScriptGenerator.getIgnoreSet(null),
				TruncateScriptGenerator.getCustomSet(), TruncateScriptGenerator.KEY_ALL_TRANSACTION_TABLES);
		assertTrue(tables.contains("YFS_REPROCESS_ERROR"), tables.toString());
		// A table counts as a view here only by the "_VW" ending of its name.
		assertTrue(tables.stream().noneMatch(t -> t.endsWith("_VW")), tables.toString());
	}
}
