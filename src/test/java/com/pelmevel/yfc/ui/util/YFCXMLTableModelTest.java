/*
 * Tests the table model over an XML list. The fixture UserList holds three User children (b with
 * Age 10, a with 9, c with 100) and one Other child that must not become a row. Column 0 shows
 * UserId and column 1 shows Age. The model reads rows from the list element when setListElement or
 * setXMLFilter is called, edits write straight into the row elements, and error state is tracked
 * by row and column through sorting.
 */
package com.pelmevel.yfc.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

/**
 * The table model over an XML list: rows are the children with the tag, cells their attributes,
 * sorting (numeric where the values are numbers), filtering, edits written back, mandatory cells.
 */
public class YFCXMLTableModelTest {

	private static YFCXMLTableModel model(YFCElement list) {
		YFCXMLTableModel m = new YFCXMLTableModel();
		m.addColumn("Id", "UserId");
		// This second column is the one the tests find editable and mandatory. The two-argument
		// form above gives a read-only column.
		m.addColumn("Age", "Age", true, true, null);
		m.setListElement(list, "User");
		return m;
	}

	private static YFCElement list() {
		// Ages 10, 9 and 100 sort differently as text ("10" < "100" < "9") and as numbers (9 < 10
		// < 100), which lets the sort test tell the two apart.
		return YFCDocument.getDocumentFor("<UserList><User UserId=\"b\" Age=\"10\"/><Other UserId=\"x\"/>"
				+ "<User UserId=\"a\" Age=\"9\"/><User UserId=\"c\" Age=\"100\"/></UserList>").getDocumentElement();
	}

	@Test
	public void rowsAndCellsComeFromTheChildrenWithTheTag() {
		YFCXMLTableModel m = model(list());
		assertEquals(3, m.getRowCount());
		assertEquals(2, m.getColumnCount());
		assertEquals("Age", m.getColumnName(1));
		assertEquals("b", m.getValueAt(0, 0));
		assertEquals("100", m.getValueAt(2, 1));
		assertEquals("a", m.getRow(1).getAttribute("UserId"));
		assertFalse(m.isCellEditable(0, 0));
		assertTrue(m.isCellEditable(0, 1));
	}

	@Test
	public void sortsNumbersAsNumbersAndTextAsText() {
		YFCXMLTableModel m = model(list());
		m.sort(1, true);
		assertEquals("9", m.getValueAt(0, 1));
		assertEquals("10", m.getValueAt(1, 1));
		assertEquals("100", m.getValueAt(2, 1));
		// Descending text order on UserId gives c, b, a.
		m.sort(0, false);
		assertEquals("c", m.getValueAt(0, 0));
		assertEquals("a", m.getValueAt(2, 0));
	}

	@Test
	public void filterNarrowsTheRowsAndSurvivesAReload() {
		YFCElement list = list();
		YFCXMLTableModel m = model(list);
		m.setXMLFilter(new YFCXMLTableModel.XMLFilter() {
			public boolean accept(YFCElement row) {
				return !"b".equals(row.getAttribute("UserId"));
			}
		});
		assertEquals(2, m.getRowCount());
		// The child is added to the underlying element only. The model sees it after setXMLFilter
		// rebuilds the rows from the element: b stays filtered out, which leaves a, c and then d
		// in document order.
		list.createChild("User").setAttribute("UserId", "d");
		m.setXMLFilter(m.getXMLFilter());
		assertEquals(3, m.getRowCount());
		assertEquals("d", m.getValueAt(2, 0));
	}

	@Test
	public void editsGoIntoTheElementAndAnEmptyMandatoryCellIsAnError() {
		YFCXMLTableModel m = model(list());
		assertFalse(m.hasError());
		m.setValueAt("42", 0, 1);
		assertEquals("42", m.getRow(0).getAttribute("Age"));
		// Row 2 is c. Emptying its mandatory Age marks row 2, column 1 as the first error, and a
		// non-empty value clears it again.
		m.setValueAt("", 2, 1);
		assertTrue(m.hasError());
		assertEquals(2, m.getFirstRowInError());
		assertEquals(1, m.getFirstColumnInError());
		m.setValueAt("7", 2, 1);
		assertFalse(m.hasError());
	}

	@Test
	public void aValueThatDoesNotFitANumericColumnStaysAnErrorAfterASort() {
		YFCXMLTableModel m = new YFCXMLTableModel();
		m.addColumn("Id", "UserId");
		// This column gets the Quantity type, so a value that is not a number is an error.
		m.addColumn("Qty", "Age", true, false, "Quantity");
		m.setListElement(list(), "User");
		m.setValueAt("abc", 0, 1);
		assertTrue(m.hasError());
		// The sort on UserId moves b, the row edited at index 0, to index 1. getFirstRowInError
		// follows the row, so its cell still reads abc.
		m.sort(0, true);
		assertTrue(m.hasError());
		assertEquals("abc", m.getValueAt(m.getFirstRowInError(), 1));
	}
}
