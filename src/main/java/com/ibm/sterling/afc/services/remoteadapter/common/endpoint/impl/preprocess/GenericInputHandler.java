package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.preprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.creation.Factory;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;

/**
 * Base generator class for chaining functions and strategies into a generator which can then be used for message delivery
 * @param <T> Type of the generator that is output
 * @param <I> Type of the function input that generator provides
 * @param <O> Type of the function output that generator provides (so this class inc MUST consume this type)
 * @param <Exception> The exception type the function throws
 * @param <FactoryException> The exception type the {@link #getInstance(Function)} method throws
 * @see FunctionChain
 */
public abstract class GenericInputHandler<T extends GenericInputHandler<T, I, O, Exception, FactoryException>, I, O, Exception extends RuntimeException, FactoryException extends RuntimeException> implements Function<I, O, Exception>, Factory<Function<? super I, ? extends O, ? extends Exception>, T, FactoryException> {

	/**
	 * Built once in the constructor and never reassigned; each postpend hands its new chain to
	 * getInstance and leaves this field as it was.
	 */
	private final FunctionChain<I, O, Exception> functionChain;

	/**
	 * Creates a Generator that outputs the results of the passed in function
	 * @param inputTransformer
	 */
	protected GenericInputHandler(Function<? super I, ? extends O, ? extends Exception> inputTransformer) {
		// The transformer is the first link, and postpend only adds steps after it. So it receives
		// the caller's raw input I.
		functionChain = new FunctionChain<I, O, Exception>(inputTransformer);
	}

	@Override
	public O execute(I input) throws Exception {
		return getFunctionChain().execute(input);
	}

	/**
	 * Returns a new generator instance that postpends the function to the currents generator function chain before executing
	 * <p>NOTE: The postpended function will NOT be executed if this generator in itself fails
	 * @param outputFunction
	 * @return
	 * @see #postpend(Strategy)
	 */
	public T postpend(Function<? super O, ? extends O, ? extends Exception> outputFunction) {
		//NOTE: this code is exactly UNLIKE the comparable method in GenericOutputHandler
		FunctionChain<I, O, Exception> newChain = getFunctionChain().postpend(outputFunction);
		// The added function maps O to O, so callers still receive type O. getInstance decides the
		// returned handler and may throw FactoryException instead.
		return getInstance(newChain);
	}

	/**
	 * Returns a new generator instance that postpends the strategy to the currents generator function chain before executing
	 * <p>NOTE: The postpended strategy will NOT be executed if this generator in itself fails
	 * @param outputStrategy
	 * @return
	 * @see #postpend(Function) for ability to influence this generator output
	 * @see #postpend(Strategy)
	 */
	public T postpend(Strategy<? super O, ? extends Exception> outputStrategy) {
		// The strategy sees the output O but cannot replace it. Callers get what the earlier steps
		// produced, unless the strategy throws.
		FunctionChain<I, O, Exception> newChain = getFunctionChain().postpend(outputStrategy);
		return getInstance(newChain);
	}

	@Override
	public String toString() {
		return getFunctionChain().toString();
	}

	protected FunctionChain<I, O, Exception> getFunctionChain() {
		return functionChain;
	}

}
