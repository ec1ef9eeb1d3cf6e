package com.obbenor.woodstock.util.frame.colony;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts (such as the ColonyId a server is started for) that hold for the thread that adds them and
 * the threads it starts afterwards.
 */
public class ThreadFactAppender implements FactAppender {

	private static final ThreadFactAppender instance = new ThreadFactAppender();

	private final InheritableThreadLocal<Map<String, String>> facts = new InheritableThreadLocal<Map<String, String>>() {
		protected Map<String, String> initialValue() {
			return new HashMap<String, String>();
		}

		protected Map<String, String> childValue(Map<String, String> parent) {
			return new HashMap<String, String>(parent);
		}
	};

	private ThreadFactAppender() {
	}

	public static ThreadFactAppender getInstance() {
		return instance;
	}

	public void addFact(String name, String value) {
		facts.get().put(name, value);
	}

	public String getFact(String name) {
		return facts.get().get(name);
	}
}
