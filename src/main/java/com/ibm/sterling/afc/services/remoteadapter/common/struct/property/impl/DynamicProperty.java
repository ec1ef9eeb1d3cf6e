package com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;

/**
 * A Property with a Dynamic Value Resolver
 * 
 *
 *
 * @param <T> The Type of the Data
 */
public class DynamicProperty<T> implements Property<T, RuntimeException> {

	/**
	 * The Property Value
	 */
	private volatile T value;

	/**
	 * Creates a new Dynamic Property
	 * @param value The Initial Value
	 */
	public DynamicProperty(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}
	
	/**
	 * Updates the Value
	 * @param t The New Value
	 */
	public void setValue(T t) {
		this.value = t;
	}

	@Override
	public String toString() {
		return "Dynamic Property: " + getValue();
	}
	
}
