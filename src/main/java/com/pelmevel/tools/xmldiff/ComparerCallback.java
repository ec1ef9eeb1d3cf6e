/*
 * Lets Comparer order two rows and receive the rows that have no partner.
 */
package com.pelmevel.tools.xmldiff;

public interface ComparerCallback {
	/**
	 * Returns a negative, zero or positive value, as compareTo does.
	 */
	public int compareRows(Object row1, Object row2);
	public void deletedRow(Object row);
	public void insertedRow(Object row);
	
}
