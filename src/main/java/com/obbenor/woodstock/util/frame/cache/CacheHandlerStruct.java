/*
 * Carries one cache change as a single object: each field is final, set once by the constructor
 * and only read through getters, and the class is Serializable so the change can be passed on
 * whole.
 */
package com.obbenor.woodstock.util.frame.cache;

import java.io.Serializable;

/**
 * One change to an external cache, sent to the ICacheHandler registered for the cache name.
 */
public class CacheHandlerStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String cacheName;
	private final String groupName;
	/**
	 * Key and value are Serializable so the whole struct serializes; the constructor stores the
	 * given references without copying them.
	 */
	private final Serializable key;
	private final Serializable value;
	private final String operation;

	public CacheHandlerStruct(String cacheName, String groupName, Serializable key, Serializable value, String operation) {
		this.cacheName = cacheName;
		this.groupName = groupName;
		this.key = key;
		this.value = value;
		this.operation = operation;
	}

	public String getCacheName() {
		return cacheName;
	}

	public String getGroupName() {
		return groupName;
	}

	public Serializable getKey() {
		return key;
	}

	public Serializable getValue() {
		return value;
	}

	public String getOperation() {
		return operation;
	}
}
