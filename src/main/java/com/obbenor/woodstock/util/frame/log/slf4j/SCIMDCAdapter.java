/*
 * Passes SLF4J's MDC calls to the log4j MDC, which keeps its values per thread.
 */
package com.obbenor.woodstock.util.frame.log.slf4j;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.MDC;
import org.slf4j.spi.MDCAdapter;

/**
 * SLF4J MDC on top of the log4j MDC, so values put through SLF4J show in the log4j layouts.
 */
public class SCIMDCAdapter implements MDCAdapter {

	public SCIMDCAdapter() {
	}

	public void put(String key, String val) {
		MDC.put(key, val);
	}

	public String get(String key) {
		Object o = MDC.get(key);
		// log4j stores any object, so a non-string comes back through toString, and null stays
		// null.
		return o == null ? null : o.toString();
	}

	public void remove(String key) {
		MDC.remove(key);
	}

	public void clear() {
		MDC.clear();
	}

	@SuppressWarnings("rawtypes")
	public Map getCopyOfContextMap() {
		Hashtable ctx = MDC.getContext();
		// A copy, so changes to it leave the live context alone; null when log4j has no context
		// table.
		return ctx == null ? null : new HashMap(ctx);
	}

	@SuppressWarnings("rawtypes")
	public void setContextMap(Map contextMap) {
		// Clearing first drops keys that are missing from the new map; a null map just empties the
		// context.
		MDC.clear();
		if (contextMap != null) {
			for (Object o : contextMap.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				MDC.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
	}
}
