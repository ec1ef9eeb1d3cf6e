/*
 * Compares rows held as Object arrays, column by column, skipping the ignored column indices. It
 * also builds two side-by-side tables in which each index holds either a matched pair or a row
 * paired with a " " placeholder.
 */
package com.pelmevel.tools.xmldiff;

import java.util.ArrayList;
import java.util.List;

public class RowComparerCallback implements ComparerCallback {
	private List insertedRows = new ArrayList();
	private List deletedRows = new ArrayList();
	/**
	 * Column indices left out of compareRows. A row that differs only in these columns still
	 * counts as equal.
	 */
	public int[] ignoredColumns;
	private int sameRowCount;



	/**
	 * table1 and table2 each gain exactly one entry on every match, insert and delete, so equal
	 * indices stay aligned.
	 */
	private List table1 = new ArrayList();
	private List table2 = new ArrayList();
	
	public int getSameRowCount() {
		return sameRowCount;
	}
	/**
	 * @return the table1
	 */
	public List getTable1() {
		return table1;
	}
	/**
	 * @return the table2
	 */
	public List getTable2() {
		return table2;
	}
	public RowComparerCallback(int[] anIgnoredColList) {
		this.ignoredColumns = anIgnoredColList;
	}
	
	public List getInserted() { return insertedRows; }
	public List getDeleted() { return deletedRows; }
	/**
	 * The first differing non-ignored column decides the result. cells2 must have at least as many
	 * cells as cells1. A full match is appended to both tables and counted.
	 */
	public int compareRows(Object row1, Object row2) 
	{
		Object[] cells1 = (Object[])row1;
		Object[] cells2 = (Object[])row2;
		for (int i=0; i < cells1.length; i++) {
			boolean compare= true;
			for (int j = 0; j < ignoredColumns.length; j++) {
				if (i == ignoredColumns[j]) {
					compare = false;
					break;
				}
			}
			if (compare) {
				Object value1 = cells1[i];
				Object value2 = cells2[i];
				
			     int result = compareValues(value1, value2);
				if (result != 0) {
					return result;
				}
			}
		}
		this.table1.add(cells1);
		this.table2.add(cells2);
		this.sameRowCount += 1;
		return 0;
	}
	
	/**
	 * Null sorts before any value. Values of different classes return 1 after printing a warning.
	 * Comparable values use compareTo. Unequal values that are not Comparable return 2, which
	 * callers treat as greater.
	 */
	int compareValues(Object value1, Object value2)
	{
		if (value1 == null && value2 == null) {
			return 0;
		}
		if (value1 == null && value2 != null) {
			return -1;
		}
		if (value1 != null && value2 == null) {
			return 1;
		}
		if (value1.equals(value2)) {
			return 0;
		}
		if (value1.getClass() != value2.getClass()) {
			System.out.println("Datatypes do not match . ");
			return 1;
		}
		if (value1 instanceof Comparable) {
			Comparable c = (Comparable) value1;
			return c.compareTo(value2);
		}
		return 2;
	}
	public void insertedRow(Object value) {
		insertedRows.add(value); 
		this.table2.add(value);
		this.table1.add(" ");
	}
	public void deletedRow(Object value) {
		deletedRows.add(value); 
		this.table1.add(value);
		this.table2.add(" ");
	}

}
