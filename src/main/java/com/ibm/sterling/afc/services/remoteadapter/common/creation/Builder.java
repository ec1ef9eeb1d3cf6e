package com.ibm.sterling.afc.services.remoteadapter.common.creation;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public interface Builder<O, E extends Exception>
{
	/**
	 * Builds an Instance of the Associated Object.
	 * 
	 * @return The Created Object
	 * @throws E the exception
	 */
	public O build() throws E;
	
	/**
	 * A Class Allowing a Builder to be Implemented as a Function for chaining.
	 */
	public static class FunctionalBuilder<O, E extends Exception>
	implements Function<Void, O, E>
	{
		/**
		 * The wildcards let a builder of any subtype of O, throwing any subtype of E, be adapted.
		 */
		private final Builder<? extends O, ? extends E> builder;
		
		/**
		 * Instantiates a new functional builder.
		 * 
		 * @param builder the underlying builder
		 */
		public FunctionalBuilder(Builder<? extends O, ? extends E> builder) {
			this.builder = builder;
		}
		
		/**
		 * Returns the Built instance from the Underlying Builder.
		 * 
		 * @param arg The unused argument of Null.
		 * @return The built instance
		 * @throws E the exception
		 */
		public O execute(Void arg) throws E
		{
			// The argument is ignored and may be null; each call runs build() again, so nothing is
			// kept between calls.
			return getBuilder().build();
		}
		
		/**
		 * Gets the builder.
		 * 
		 * @return the builder
		 */
		protected Builder<? extends O, ? extends E> getBuilder()
		{
			return builder;
		}
	}
}
