package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over the child elements of a list element: each row is one child element with the
 * given tag, each column one attribute of it. Rows may be narrowed by a filter and sorted by a
 * column. Edits are written into the elements and checked against the column's data type;
 * mandatory columns must not be left empty.
 */
public class YFCXMLTableModel extends AbstractTableModel {

	/** Chooses the rows shown. */
	public interface XMLFilter {
		boolean accept(YFCElement row);
	}

	/** Told when a cell editor of a table over this model starts editing. */
	public interface CellEditListener {
		void cellStartedEditing(JTable table, Object value, int row, int column);
	}

	private static class Column {
		String title;
		String attribute;
		boolean editable;
		boolean mandatory;
		String dataType;
	}

	private final List columns = new ArrayList();
	private final List allRows = new ArrayList();
	private final List rows = new ArrayList();
	private final Map errors = new HashMap();
	private final List editListeners = new ArrayList();
	private YFCElement listElement;
	private String childTag;
	private XMLFilter filter;
	private int sortColumn = -1;
	private boolean sortAscending = true;

	public YFCXMLTableModel() {
	}

	public YFCXMLTableModel(String[] titles, String[] attributes) {
		for (int i = 0; i < titles.length; i++) {
			addColumn(titles[i], attributes[i]);
		}
	}

	public void addColumn(String title, String attribute) {
		addColumn(title, attribute, false, false, null);
	}

	public void addColumn(String title, String attribute, boolean editable, boolean mandatory, String dataType) {
		Column c = new Column();
		c.title = title;
		c.attribute = attribute;
		c.editable = editable;
		c.mandatory = mandatory;
		c.dataType = dataType;
		columns.add(c);
		fireTableStructureChanged();
	}

	/** Shows the children of the list element with the tag (all child elements when the tag is void). */
	public void setListElement(YFCElement list, String tag) {
		listElement = list;
		childTag = tag;
		reload();
	}

	public YFCElement getListElement() {
		return listElement;
	}

	/** Reads the rows again from the list element, for example after children were added or removed. */
	public void reload() {
		allRows.clear();
		if (listElement != null) {
			Iterator i = listElement.getChildren();
			while (i.hasNext()) {
				YFCElement e = (YFCElement) i.next();
				if (YFCCommon.isVoid(childTag) || childTag.equals(e.getTagName())) {
					allRows.add(e);
				}
			}
		}
		applyFilterAndSort();
	}

	public XMLFilter getXMLFilter() {
		return filter;
	}

	/** Sets the filter (null shows all rows) and evaluates the rows again. */
	public void setXMLFilter(XMLFilter f) {
		filter = f;
		reload();
	}

	/** Sorts the rows by the values of the column, as numbers where both values are numbers. */
	public void sort(int column, boolean ascending) {
		sortColumn = column;
		sortAscending = ascending;
		applyFilterAndSort();
	}

	private void applyFilterAndSort() {
		rows.clear();
		errors.clear();
		for (int i = 0; i < allRows.size(); i++) {
			YFCElement e = (YFCElement) allRows.get(i);
			if (filter == null || filter.accept(e)) {
				rows.add(e);
			}
		}
		if (sortColumn >= 0 && sortColumn < columns.size()) {
			final String attr = ((Column) columns.get(sortColumn)).attribute;
			Comparator cmp = new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareValues(((YFCElement) o1).getAttribute(attr), ((YFCElement) o2).getAttribute(attr));
				}
			};
			Collections.sort(rows, sortAscending ? cmp : Collections.reverseOrder(cmp));
		}
		fireTableDataChanged();
	}

	static int compareValues(String a, String b) {
		if (a == null) {
			a = "";
		}
		if (b == null) {
			b = "";
		}
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException ex) {
			return a.compareTo(b);
		}
	}

	public YFCElement getRow(int row) {
		return (YFCElement) rows.get(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return ((Column) columns.get(column)).title;
	}

	public Object getValueAt(int row, int column) {
		return getRow(row).getAttribute(((Column) columns.get(column)).attribute);
	}

	public boolean isCellEditable(int row, int column) {
		return ((Column) columns.get(column)).editable;
	}

	/**
	 * Writes the value into the row's attribute. A value that does not fit the column's numeric
	 * data type is kept and marks the cell in error.
	 */
	public void setValueAt(Object value, int row, int column) {
		Column c = (Column) columns.get(column);
		String s = value == null ? "" : value.toString();
		getRow(row).setAttribute(c.attribute, s);
		String key = row + "," + column;
		errors.remove(key);
		if (!YFCCommon.isVoid(c.dataType) && !YFCCommon.isVoid(s)) {
			YFCDataTypeRepository.DataType dt = YFCDataTypeRepository.getInstance().getXMLDataType(c.dataType);
			if (dt != null && dt.isNumeric() && !YFCUIUtils.numberOK(s, dt)) {
				errors.put(key, YFCUIUtils.getInputErrorMessage(dt, c.title));
			}
		}
		fireTableCellUpdated(row, column);
	}

	private String getError(int row, int column) {
		String msg = (String) errors.get(row + "," + column);
		if (msg != null) {
			return msg;
		}
		Column c = (Column) columns.get(column);
		String v = getRow(row).getAttribute(c.attribute);
		if (!YFCCommon.isVoid(c.dataType) && !YFCCommon.isVoid(v)) {
			YFCDataTypeRepository.DataType dt = YFCDataTypeRepository.getInstance().getXMLDataType(c.dataType);
			if (dt != null && dt.isNumeric() && !YFCUIUtils.numberOK(v, dt)) {
				return YFCUIUtils.getInputErrorMessage(dt, c.title);
			}
		}
		if (c.mandatory && YFCCommon.isVoid(v)) {
			return YFCUIUtils.getMandatoryErrorMessage(c.title);
		}
		return null;
	}

	private int[] firstError() {
		for (int r = 0; r < rows.size(); r++) {
			for (int c = 0; c < columns.size(); c++) {
				if (getError(r, c) != null) {
					return new int[] { r, c };
				}
			}
		}
		return null;
	}

	public boolean hasError() {
		return firstError() != null;
	}

	/** Row of the first cell in error, or -1. */
	public int getFirstRowInError() {
		int[] e = firstError();
		return e == null ? -1 : e[0];
	}

	/** Column of the first cell in error, or -1. */
	public int getFirstColumnInError() {
		int[] e = firstError();
		return e == null ? -1 : e[1];
	}

	public String getCellErrorMessage(int row, int column) {
		return getError(row, column);
	}

	public void addCellEditListener(CellEditListener l) {
		editListeners.add(l);
	}

	public void fireCellStartedEditing(JTable table, Object value, int row, int column) {
		for (int i = 0; i < editListeners.size(); i++) {
			((CellEditListener) editListeners.get(i)).cellStartedEditing(table, value, row, column);
		}
	}
}
