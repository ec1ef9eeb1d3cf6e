package com.ibm.sterling.afc.services.remoteadapter.common.creation;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public interface Factory<I, O, E extends Exception>
{
	/**
	 * Returns an Instance of the Given Object based on the Provided Parameter.
	 * 
	 * @param param The Parameter of Denoting the Return Type
	 * @return Instance of O
	 * @throws E the exception
	 */
	public O getInstance(I param) throws E;
	
	/**
	 * A Class Allowing a Factory to be Implemented as a Function for chaining.
	 */
	public static class FunctionalFactory<I, O, E extends Exception>
	implements Function<I, O, E>
	{
		private final Factory<? super I, ? extends O, ? extends E> factory;
		
		/**
		 * Instantiates a new functional factory backed by the given Factory.
		 * 
		 * @param factory the underlying factory
		 */
		public FunctionalFactory(Factory<? super I, ? extends O, ? extends E> factory) {
			this.factory = factory;
		}
		
		/**
		 * Return the result of putting the given argument in the underlying factory.
		 * 
		 * @return The instance produced in the underlying factory
		 * @throws E the exception
		 */
		public O execute(I arg) throws E
		{
			// The argument is passed on unchanged, and each call asks the factory again; no result
			// is kept between calls.
			return getFactory().getInstance(arg);
		}
		
		/**
		 * Gets the factory.
		 * 
		 * @return the factory
		 */
		protected Factory<? super I, ? extends O, ? extends E> getFactory()
		{
			return factory;
		}
	}
}
