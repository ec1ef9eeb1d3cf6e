package com.pelmevel.ycp.propmgmt.helper;

import java.util.HashSet;
import java.util.Set;

/**
 * The database property lookups running on the current thread, by key, so that a lookup started
 * again while it runs (through cache loading) returns at once instead of recursing.
 */
public class PLTDBPropertyTracker {
	private static final PLTDBPropertyTracker instance = new PLTDBPropertyTracker();

	private final ThreadLocal<Set<String>> inProgress = new ThreadLocal<Set<String>>() {
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};

	public static PLTDBPropertyTracker getInstance() {
		return instance;
	}

	public boolean isDBCallInProgress(String key) {
		return inProgress.get().contains(key);
	}

	public void startDBCall(String key) {
		inProgress.get().add(key);
	}

	public void completeDBCall(String key) {
		inProgress.get().remove(key);
	}
}
