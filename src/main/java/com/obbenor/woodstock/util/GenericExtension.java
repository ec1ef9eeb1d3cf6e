package com.obbenor.woodstock.util;

import java.util.ArrayList;
import java.util.List;

/*
 * Provides facility to register extensions to an executing code.
 */
public abstract class GenericExtension<T> {
	/**
	 * Extenders are kept in registration order; duplicates and nulls are accepted. Subclasses get
	 * this live list, not a copy.
	 */
	private final List<T> extenders = new ArrayList<T>();
	
	public void addExtender(final T extender) { 
		extenders.add(extender);
	}

	protected final List<T> getExtenders() {
		return extenders;
	}
}
