/*
 * Orders rows by case-sensitive String.compareTo and keeps the unmatched rows in the order
 * Comparer reports them.
 */
package com.pelmevel.tools.xmldiff;

import java.util.ArrayList;
import java.util.List;

public class StringComparerCallback implements ComparerCallback {
	
	private List insertedRows = new ArrayList();
	private List deletedRows = new ArrayList();
	
	public int compareRows(Object row1, Object row2) {
		String str1 = (String)row1;
		String str2 = (String)row2;
		return str1.compareTo(str2); 
	}
	
	public void deletedRow(Object str) { deletedRows.add(str); }
	public void insertedRow(Object str) { insertedRows.add(str); }

	public List getInserted() { return insertedRows; }
	public List getDeleted() {  return deletedRows; }
}
