package com.obbenor.woodstock.util;

import java.util.Iterator;

/**
 * An iterator that can hand out an independent copy standing at the same position.
 */
public interface CopyableIterator<T> extends Iterator<T> {
	public CopyableIterator<T> copy();
}
