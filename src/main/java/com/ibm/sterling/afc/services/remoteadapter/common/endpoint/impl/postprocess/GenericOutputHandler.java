package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.postprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.creation.Factory;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;

/**
 * Base output handler class for chaining functions and strategies to handle output from the endpoint
 * @param <T> Type of the generator that is output
 * @param <I> Type of the function input that generator provides (so this class inc MUST consume this type)
 * @param <O> Type of the final function output result which gets delivered to the caller
 * @param <Exception> The exception type the final function throws
 * @param <FactoryException> The exception type the {@link #getInstance(Function)} method throws
 * @see FunctionChain
 */
public abstract class GenericOutputHandler<T extends GenericOutputHandler<T, I, O, Exception, FactoryException>, I, O, Exception extends RuntimeException, FactoryException extends RuntimeException> implements Function<I, O, Exception>, Factory<Function<? super I, ? extends O, ? extends Exception>, T, FactoryException> {

	/**
	 * Built once in the constructor and never reassigned; each prepend hands its new chain to
	 * getInstance and leaves this field as it was.
	 */
	private final FunctionChain<I, O, Exception> functionChain;

	/**
	 * Creates a Generator that outputs the results of the passed in function
	 * @param inputTransformer
	 */
	protected GenericOutputHandler(Function<? super I, ? extends O, ? extends Exception> inputTransformer) {
		// The transformer produces the final O, and prepend only adds steps in front of it. So
		// every added step must keep the value of type I.
		functionChain = new FunctionChain<I, O, Exception>(inputTransformer);
	}

	@Override
	public O execute(I input) throws Exception {
		return getFunctionChain().execute(input);
	}

	public T prepend(Function<? super I, ? extends I, ? extends Exception> outputFunction) {
		//NOTE: this code is exactly UNLIKE the comparable method in GenericInputHandler
		FunctionChain<I, O, Exception> newChain = getFunctionChain().prepend(outputFunction);
		return getInstance(newChain);
	}

	/**
	 * A Strategy declares no output type, so it cannot replace the value passed on. It can only
	 * stop the chain by throwing.
	 */
	public T prepend(Strategy<? super I, ? extends Exception> outputStrategy) {
		FunctionChain<I, O, Exception> newChain = getFunctionChain().prepend(outputStrategy);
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
