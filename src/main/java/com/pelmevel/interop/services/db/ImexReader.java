/*
 * Gives message iterators read from a table and says whether repeated reads are allowed.
 */
package com.pelmevel.interop.services.db;

public interface ImexReader {
	ImexIterator readTable();
	boolean performMultipleReads();
}
