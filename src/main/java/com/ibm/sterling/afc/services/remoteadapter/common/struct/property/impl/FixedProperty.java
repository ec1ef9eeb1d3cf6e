package com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;

/**
 * A Property whose Value is fixed when it is created
 *
 * @param <T> The Type of Value this Property Represents
 * @param <E> The Exception declared by this Property (never thrown)
 */
public class FixedProperty<T, E extends Exception> implements Property<T, E> {

	private final T value;

	public FixedProperty(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "Fixed Property: " + value;
	}
}
