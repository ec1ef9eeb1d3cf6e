/*
 * Iterator over messages read from a table that can be closed and can flag the last item as
 * failed.
 */
package com.pelmevel.interop.services.db;

import java.util.Iterator;

public interface ImexIterator extends Iterator {
	void close();
	void notifyLastError(Exception ex);
}
