package com.ibm.sterling.afc.services.remoteadapter.common.struct.property;

/**
 * Property Resolver.
 * 
 * Returns a Property. 
 * 
 * 
 *
 * @param <K> The Key Type
 * @param <V> The Property Value Type (also the Property's value type)
 * @param <E> Errors that may be thrown by this property resolver or the property
 * returned
 */
public interface PropertyResolver<K, V, E extends Exception> {

	/**
	 * Gets a Property for a Key. Note, it should not be assumed that this will return a non-null Property (the Property
	 * itself can be null)
	 * @param key The Key
	 * @return The Property for the Key.
	 */
	public Property<? extends V, ? extends E> getProperty(K key);

}
