/*
 * Checks types loaded into the repository singleton at startup, then parses one more type and
 * reads its derived bounds.
 */
package com.pelmevel.yfc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.Test;

/** Data types come from the shipped YFSDataTypes.xml, and a later parse overrides a type by name. */
class YFCDataTypeRepositoryTest {

	@Test
	void shippedTypesAndOverride() {
		YFCDataTypeRepository repos = YFCDataTypeRepository.getInstance();
		assertEquals("VARCHAR2", repos.getDBDataType("Text-40").getType());
		assertEquals(40, repos.getDBDataType("Text-40").getSize());
		assertEquals("QUANTITY", repos.getXMLDataType("Quantity").getType());
		// Key has no XML data type, so the lookup gives null.
		assertNull(repos.getXMLDataType("Key"));

		repos.parse(YFCDocument.getDocumentFor("<DataTypes><DataType Name='Money' Type='NUMBER' Size='5' DecimalDigits='2'/></DataTypes>")
				.getDocumentElement());
		// Size 5 with 2 decimal digits leaves 3 integer digits, and the test expects a maximum of
		// 999.0.
		assertEquals(999.0, repos.getDBDataType("Money").getMaxValue());
		assertEquals(2, repos.getDataTypesElementList().size());
	}
}
