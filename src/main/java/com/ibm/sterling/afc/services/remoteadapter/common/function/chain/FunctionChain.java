package com.ibm.sterling.afc.services.remoteadapter.common.function.chain;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;

/**
 * 
 * A function can have nPre-processing stages and can give raise to n-post processing stages
 * 
 * It is like:
 *       
 *             Pre   ->   Function   ->   Post
 *             
 *             Pre   -> Post 
 * This class allows nesting of pre and post stages.
 * Stages can be chained like 
 * 
 * PreStage1 -> stage2 -> stage3 -> The Function -> postStag1 -> postStage2
 * 
 * A new chain is created each time prepend or postpend is called; the existing chain is left unchanged.
 */
public class FunctionChain<I, O , E extends Exception> implements Function<I, O, E>{
	
	/**
	 * The whole chain is this one composed function. A chain is never changed; prepend and
	 * postpend wrap it in a new ChainedFunction.
	 */
	private final Function<? super I, ? extends O ,? extends E> function;
	
	public FunctionChain(Function<? super I, ? extends O ,? extends E> function){
		this.function = function;
	}

	public FunctionChain<I, O, E> prepend(Strategy<? super I, ? extends E> headStrategy){
		// The strategy is adapted into a pass-through function, so the chain's input type stays I.
		return prepend(new Strategy.FunctionalStrategy<I, E>(headStrategy));
	}
	
	/**
	 * The new head runs first and feeds the current chain. For example, prepend(h) on a chain f
	 * gives h->f.
	 */
	public <NI> FunctionChain<NI, O, E> prepend(Function<? super NI, ? extends I, ? extends E> headFunction){return new FunctionChain<>(new ChainedFunction<>(headFunction, this.getFunction()));}
	
	public FunctionChain<I, O, E> postpend(Strategy<? super O, ? extends E> tailStrategy) {return postpend(new Strategy.FunctionalStrategy<O, E>(tailStrategy));}
	
	/**
	 * The tail consumes this chain's output. For example, postpend(t) on h->f gives h->f->t.
	 */
	public <NO> FunctionChain<I, NO, E> postpend(Function<? super O, ? extends NO, ? extends E> tailFunction){return new FunctionChain<>(new ChainedFunction<>(this.getFunction(), tailFunction));}
	
	protected Function<? super I, ? extends O ,? extends E> getFunction(){
		return this.function;
	}
	
	@Override
	public O execute(I input) throws E {
		return getFunction().execute(input);
	}
	
	@Override
	public String toString() {
		return getFunction().toString(); //Actual result will depend upon underlying chained function
	}
	
	protected static class ChainedFunction<I, H, O , E extends Exception> implements Function<I, O, E>{
		
		private final Function<? super I, ? extends H, ? extends E> thisFunction;
		private final Function<? super H, ? extends O ,? extends E>  nextFunction;
		
		public ChainedFunction(Function<? super I, ? extends H, ? extends E>  thisFunction, Function<? super H, ? extends O, ? extends E>  nextFunction){
			this.thisFunction = thisFunction;
			this.nextFunction = nextFunction;
		}
		
		@Override
		public O execute(I input) throws E {
			// thisFunction runs first, and if it throws, nextFunction is never called. A null
			// result is passed on unchanged.
			return getNextFunction().execute(getThisFunction().execute(input));
		}
		
		protected Function<? super I, ? extends H, ? extends E> getThisFunction(){
			return this.thisFunction;
		}
		
		protected Function<? super H, ? extends O, ? extends E> getNextFunction(){
			return this.nextFunction;
		}
		
		@Override
		public String toString() {
			// Nested chains print as nested arrows, for example "a->b->c".
			return getThisFunction() + "->" +  getNextFunction();
		}
	}

	
}
