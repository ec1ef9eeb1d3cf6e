package com.ibm.sterling.afc.services.remoteadapter.common.strategy;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

/**
 * 
 * 
 * A strategy performs an action on its input without producing a result
 * 
 *
 * @param <I> - The input to which a strategy can be applied
 * @param <E> - The exception the strategy can throw
 */
public interface Strategy<I, E extends Exception> {
	
	public void perform(I input) throws E;
	
	/**
	 * Adapts a Strategy into a Function that returns its own input. This lets side-effect steps
	 * sit in a FunctionChain without changing the data type.
	 */
	public static class FunctionalStrategy<I, E extends Exception> implements Function<I, I, E>{
		
		private final Strategy<? super I, ? extends E> strategy;
		
		public FunctionalStrategy(Strategy<? super I, ? extends E> strategy){
			this.strategy = strategy;
		}
		
		@Override 
		public I execute(I input) throws E {
			getStrategy().perform(input);
			// The same object is returned, so any changes made by perform are seen downstream. If
			// perform throws, nothing is returned.
			return input;
		}
		
		@Override
		public String toString() {
			return getStrategy().toString();
		}
		
		protected Strategy<? super I, ? extends E> getStrategy(){
			return this.strategy;
		}
	}
}
