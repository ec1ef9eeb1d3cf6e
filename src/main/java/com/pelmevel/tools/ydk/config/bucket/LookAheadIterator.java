/*
 * Iterates over map entries and skips any entry whose key is in ignoreSet, by always reading one
 * matching entry ahead of the caller.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LookAheadIterator<K,V> implements Iterator<Map.Entry<K, V>> {

	private final Iterator<Map.Entry<K, V>> delegate;
	private final Set<K> ignoreSet;

	Map.Entry<K, V> nextVal;

	LookAheadIterator(Iterator<Map.Entry<K,V>> delegate, Set<K> ignoreSet) {
		this.delegate = delegate;
		this.ignoreSet = ignoreSet;
		// The first entry is fetched at once, so hasNext is correct before the first call to next.
		processNext();
	}

	void processNext() {
		// A null nextVal marks the end, once the delegate runs out without another key that is not
		// ignored.
		this.nextVal = null;
		while(delegate.hasNext()) {
			Map.Entry<K, V> entry = delegate.next();
			if(ignoreSet.contains(entry.getKey()))
				continue;
			this.nextVal = entry;
			break;
		}
	}

	@Override
	public boolean hasNext() {
		return nextVal != null;
	}

	@Override
	public Map.Entry<K, V> next() {
		Map.Entry<K, V> ret = this.nextVal;
		processNext();
		return ret;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
