/*
 * Keeps a grid of doubles as a list of row lists, with parallel lists of row tags and column tags
 * so cells can be addressed by index or by tag. A template row of 0.0 values, one per column, is
 * cloned for each added row, and addColumn widens every row and the template together, so rows
 * built this way match the width of the column tag list. Tag lookups scan linearly and turn a tag
 * into an index before the index-based getCell or setCell runs.
 */
package com.pelmevel.util;

import java.util.ArrayList;

/** Class used to hold a double matrix, addressed by row and column tags.
 */
public class YFCDoubleMatrix implements YFCConsts, YFCErrors {
	ArrayList EmptyRow = new ArrayList();
	ArrayList lstRows = new ArrayList();
	ArrayList lstColTags = new ArrayList();
	ArrayList lstRowTags = new ArrayList();

	public YFCDoubleMatrix(int iNumCols) {

		for (int i = 0; i < iNumCols; i++) {
			lstColTags.add("");
			EmptyRow.add(new Double(0));
		}
	}

	public YFCDoubleMatrix(int iNumRows, int iNumCols) {
		for (int i = 0; i < iNumCols; i++) {
			lstColTags.add("");
			EmptyRow.add(new Double(0));
		}

		// Only reserves capacity: getNumRows stays 0 until addRow runs, so new YFCDoubleMatrix(3,
		// 2) has two columns and no rows.
		lstRowTags.ensureCapacity(iNumRows);
		lstRows.ensureCapacity(iNumRows);
	}

	public double getCell(String sRowTag, int iCol) {
		// An unknown tag resolves to YFC_NPOS (-1), and ArrayList.get(-1) then throws
		// IndexOutOfBoundsException.
		return getCell(getRowNum(sRowTag), iCol);
	}

	public double getCell(int iRow, String sColTag) {
		return getCell(iRow, getColNum(sColTag));
	}

	public double getCell(String sRowTag, String sColTag) {
		return getCell(getRowNum(sRowTag), getColNum(sColTag));
	}

	public double getCell(int iRow, int iCol) {

		ArrayList l = (ArrayList) lstRows.get(iRow);

		Double d = (Double) l.get(iCol);

		return d.doubleValue();

	}

	public void setCell(String sRowTag, int iCol, double dValue) {
		setCell(getRowNum(sRowTag), iCol, dValue);
	}

	public void setCell(int iRow, String sColTag, double dValue) {
		setCell(iRow, getColNum(sColTag), dValue);
	}

	public void setCell(String sRowTag, String sColTag, double dValue) {
		setCell(getRowNum(sRowTag), getColNum(sColTag), dValue);
	}

	public void setCell(int iRow, int iCol, double dValue) {
		Double d = new Double(dValue);

		ArrayList l = (ArrayList) lstRows.get(iRow);

		// A column past the row end is reached by padding with null: a row of size 2 given iCol 4
		// gets null at 2 and 3, then the value at 4.
		if (iCol < l.size()) {
			// If already exists
			l.set(iCol, d);
		} else {
			// Else fill the gap
			for (int i = l.size(); i < iCol; i++) {
				l.add(null);
			}
			// and add the element
			l.add(d);
		}
	}

	public void setRowTag(int iRow, String sRowTag) {
		lstRowTags.set(iRow, sRowTag);
	}

	public void setColTag(int iCol, String sColTag) {
		lstColTags.set(iCol, sColTag);
	}

	public String getRowTag(int iRow) {
		return (String) lstRowTags.get(iRow);
	}

	/**
	 * Returns the tag without the String cast, for rows added through addRow(Object).
	 */
	public Object getRowTag(int iRow, Object dummy) {
		return lstRowTags.get(iRow);
	}

	public String getColTag(int iCol) {
		return (String) lstColTags.get(iCol);
	}

	public int getNumRows() {
		return lstRowTags.size();
	}

	public int getNumCols() {
		return lstColTags.size();
	}

	public void addRow(String sRowTag) {
		lstRowTags.add(sRowTag);
		// The clone is a separate list, so later setCell calls change only this row and not the
		// template or other rows.
		lstRows.add(EmptyRow.clone());
	}

	public void addRow(Object sRowTag) {
		lstRowTags.add(sRowTag);
		lstRows.add(EmptyRow.clone());
	}

	public void addColumn(String sColTag) {
		lstColTags.add(sColTag);

		for (int i = 0; i < lstRowTags.size(); i++) {
			((ArrayList) lstRows.get(i)).add(new Double(0));
		}

		EmptyRow.add(new Double(0));

	}

	public String toString() {
		StringBuffer sb = new StringBuffer(500);

		sb.append("--- BEGIN PRINT MATRIX ---\n");

		for (int i = 0; i < lstColTags.size(); i++) {
			sb.append("\t");
			sb.append((String) lstColTags.get(i));
		}

		for (int i = 0; i < lstRows.size(); i++) {
			sb.append("\n");
			sb.append((String) lstRowTags.get(i));
			for (int j = 0; j < ((ArrayList) lstRows.get(i)).size(); j++) {
				sb.append("\t\t");
				sb.append(String.valueOf(getCell(i, j)));
			}
		}

		sb.append("\n");

		sb.append("--- END PRINT MATRIX ---\n");
		return sb.toString();
	}

	/**
	 * Method to get row number from row Tag
	 */
	public int getRowNum(String sRowTag) {

		// With duplicate tags the first index wins.
		for (int i = 0; i < lstRowTags.size(); i++) {
			String rowTagInMatrix = (String) lstRowTags.get(i);
			if (YFCUtils.equals(rowTagInMatrix, sRowTag))
				return i;
		}

		return YFC_NPOS;
	}

	/**
	 * Method to get column number from Col Tag
	 */
	public int getColNum(String sColTag) {
		for (int i = 0; i < lstColTags.size(); i++) {
			String colTagInMatrix = (String) lstColTags.get(i);
			if (YFCUtils.equals(colTagInMatrix, sColTag))
				return i;
		}

		return YFC_NPOS;
	}

}
