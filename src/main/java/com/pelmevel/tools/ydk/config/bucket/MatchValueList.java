/*
 * Collects match values and derives parent and child key sets and name-to-value maps from them. It
 * also translates a map keyed by child names into one keyed by parent names, and the reverse.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchValueList implements Iterable<MatchValue> {

	private final List<MatchValue> delegate;

	public MatchValueList(int size) {
		delegate = new ArrayList<MatchValue>(size);
	}

	public void add(MatchValue val) {
		delegate.add(val);
	}

	public Iterator<MatchValue> iterator() {
		return delegate.iterator();
	}

	/**
	 * Each derived set or map is built on its first request and cached, so values added afterwards
	 * do not appear in it.
	 */
	private Set<String> pkSet = null;
	Set<String> getParentKeySet() {
		if(pkSet == null) {
			Set<String> ret = new HashSet<String>();
			for(MatchValue val : delegate) {
				ret.add(val.getParentName());
			}
			pkSet = ret;
		}
		return pkSet;
	}

	private Map<String, Object> parentMap = null;
	/**
	 * If two entries share a name, the later value replaces the earlier one.
	 */
	Map<String, Object> getParentMap() {
		if(parentMap == null) {
			Map<String, Object> ret = new HashMap<String, Object>();
			for(MatchValue val : delegate) {
				ret.put(val.getParentName(), val.getValue());
			}
			parentMap = ret;
		}
		return parentMap;
	}

	private Set<String> childSet = null;
	Set<String> getChildKeySet() {
		if(childSet == null) {
			Set<String> ret = new HashSet<String>();
			for(MatchValue val : delegate) {
				ret.add(val.getChildName());
			}
			childSet = ret;
		}
		return childSet;
	}

	private Map<String, Object> childMap = null;
	Map<String, Object> getChildMap() {
		if(childMap == null) {
			Map<String, Object> ret = new HashMap<String, Object>();
			for(MatchValue val : delegate) {
				ret.put(val.getChildName(), val.getValue());
			}
			childMap = ret;
		}
		return childMap;
	}

	/**
	 * A child name missing from the input gives a null value under its parent name.
	 */
	public Map<String, Object> convertToParent(Map<String,?> childMap) {
		Map<String,Object> ret = new HashMap<String, Object>();
		for(MatchValue v : this) {
			Object value = childMap.get(v.getChildName());
			ret.put(v.getParentName(), value);
		}
		return ret;
	}

	public Map<String, Object> convertToChild(Map<String,?> parentMap) {
		Map<String,Object> ret = new HashMap<String, Object>();
		for(MatchValue v : this) {
			Object value = parentMap.get(v.getParentName());
			// Values that YFCCommon.isVoid treats as void, including a missing key, become the
			// empty string.
			if (YFCCommon.isVoid(value)) value = "";
			ret.put(v.getChildName(), value);
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{ ");
		// Two entries print as "{ a = 1, b = 2 }", and an empty list prints as "{  }".
		for(int i=0; i<delegate.size()-1; i++) {
			b.append(delegate.get(i)).append(", ");
		}
		if(delegate.size() > 0) {
			b.append(delegate.get(delegate.size()-1));
		}
		b.append(" }");
		return b.toString();
	}
}
