package com.pelmevel.yfc.util;

import java.util.ArrayDeque;

/**
 * Keeps up to a fixed number of released objects for reuse. reserve() makes a new object when
 * none is free; release() drops the object when the pool is full.
 */
public abstract class YFCSimplePool<T> {

	private final int maxSize;
	private final ArrayDeque<T> free = new ArrayDeque<T>();

	protected YFCSimplePool(int maxSize) {
		this.maxSize = maxSize;
	}

	protected abstract T newObj();

	public T reserve() {
		synchronized (free) {
			T obj = free.pollFirst();
			if (obj != null) return obj;
		}
		return newObj();
	}

	public void release(T obj) {
		if (obj == null) return;
		synchronized (free) {
			if (free.size() < maxSize) free.addFirst(obj);
		}
	}
}
