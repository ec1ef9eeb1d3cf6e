package com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.PropertyResolver;

/**
 * A Property Resolver used to resolve {@link Property} instances that are backed by the Resolver itself. The Resolver
 * Returns Properties that read through to the Resolver itself for Values.
 * 
 * 
 * 
 * @see Property
 * @see PropertyResolver
 * 
 * @param <K>
 *            The Key Type
 * 
 * @param <V>
 *            The Value Type
 * 
 * @param <E>
 *            The Exception Type
 */
public abstract class BackedPropertyResolver<K, V, E extends Exception> implements PropertyResolver<K, V, E> {

	@Override
	public Property<? extends V, ? extends E> getProperty(K key) {
		return new BackedProperty<K, V, E>(this, key);
	}

	/**
	 * Gets the Value for a Key
	 * 
	 * @param key
	 *            The Key
	 * @return The Value
	 * 
	 * @throws E
	 *             If Exception Occurs
	 */
	protected abstract V getValue(K key) throws E;

	/**
	 * Represents a {@link Property} that is backed by a {@link BackedPropertyResolver}
	 * 
	 * 
	 * 
	 * @param <K>
	 *            The Key Type
	 * @param <V>
	 *            The Value Type
	 * @param <E>
	 *            The Exception Type
	 */
	protected static final class BackedProperty<K, V, E extends Exception> implements Property<V, E> {

		/**
		 * The Property Resolver
		 */
		private final BackedPropertyResolver<K, V, E> propertyResolver;
		/**
		 * The Property Key
		 */
		private final K key;

		/**
		 * Creates a new Backed Property
		 * 
		 * @param propertyResolver
		 *            The Property Resolver
		 * @param key
		 *            The Property Key
		 */
		public BackedProperty(BackedPropertyResolver<K, V, E> propertyResolver, K key) {
			this.propertyResolver = propertyResolver;
			this.key = key;
		}

		@Override
		public V getValue() throws E {
			return getResolver().getValue(getKey());
		}

		/**
		 * @return the Resolver to use to resolve the property
		 */
		protected BackedPropertyResolver<K, V, E> getResolver() {
			return propertyResolver;
		}

		/**
		 * @return the Key of the Property
		 */
		protected K getKey() {
			return key;
		}
		
		@Override
		public String toString() {
			return "Property: " + getKey().toString();
		}

	}

}
