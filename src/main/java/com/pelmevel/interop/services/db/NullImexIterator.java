package com.pelmevel.interop.services.db;

import java.util.NoSuchElementException;

/**
 * The iterator of a read that found no rows.
 */
class NullImexIterator implements ImexIterator {

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public void close() {
	}

	public void notifyLastError(Exception ex) {
	}
}
