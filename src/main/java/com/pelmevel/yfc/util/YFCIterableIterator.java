package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCIterable;

import java.util.Iterator;
import java.util.List;

/**
 * A single pass over a list that also serves for-each loops; each iterator() call starts a new
 * pass.
 */
public class YFCIterableIterator<T> implements YFCIterable<T> {

	private final List<T> list;
	private int index = 0;

	public YFCIterableIterator(List<T> list) {
		this.list = list;
	}

	public boolean hasNext() {
		return index < list.size();
	}

	public T next() {
		if (!hasNext()) throw new java.util.NoSuchElementException();
		return list.get(index++);
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public Iterator<T> iterator() {
		return new YFCIterableIterator<T>(list);
	}

	public int getTotalCount() {
		return list.size();
	}
}
