package com.ibm.sterling.afc.services.remoteadapter.common.struct.property;

/**
 * Represents a Generic Property
 * 
 * 
 *
 * @param <T> The Type of Value this Property Represents
 * @param <E> The Exception that can be thrown by this Property
 * @see PropertyResolver
 */
public interface Property<T, E extends Exception> {

	/**
	 * Resolve this Property and get the Value
	 * @return The Value
	 * @throws E If Property Cannot be Resolved
	 */
	public T getValue() throws E;

}
