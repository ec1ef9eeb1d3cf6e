package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

/**
 * 
 * A {@link GenericEndpoint} is an implementation of the {@link Endpoint} 
 * concept that maps processes to different types of requests based on an action map function.
 * 
 *
 * @param <A> the action type
 * @param <I> the input type
 * @param <O> the output type
 * @param <E> the exception type
 */
public class GenericEndpoint<A extends Enum<A>, I, O, E extends RuntimeException>
implements Endpoint<I, O, E>
{
	/**
	 * Stored as given, not copied, so later changes made through the caller's reference change the
	 * routing.
	 */
	private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses;
	private final Function<? super I, ? extends A, ? extends E> actionMapping;
	
	/**
	 * Instantiates a new generic endpoint.
	 * 
	 * @param endpointProcesses the endpoint processes
	 * @param actionMapping the action mapping
	 */
	public GenericEndpoint(	EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses,
							Function<? super I, ? extends A, ? extends E> actionMapping)
	{
		this.endpointProcesses = endpointProcesses;
		this.actionMapping = actionMapping;
	}
	
	/**
	 * Resolves the appropriate Function based on the function mapping, and executes it with the provided parameters.
	 * @param input The parameter for the Endpoint Object
	 * @return The result of the executed endpoint function
	 */
	public O execute(I input)
	{
		// The action mapping sees the input first, then the chosen process runs on that same input
		// object.
		return resolveProcessForInput(input).execute(input);
	}
	
	/**
	 * Provide a Human readable description of an Endpoint.
	 * 
	 * @return A Human Readable String Describes the Endpoint Object
	 */
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		// EnumMap iterates in enum declaration order, so the lines come out in that order, one per
		// mapped action.
		for(A actionType : getEndpointProcesses().keySet())
		{
			builder.append(actionType).append(": ").append(getEndpointProcesses().get(actionType)).append("\n");
		}
		builder.append("Action Mapper: " + getActionMappingFunction());
		return builder.toString();
	}
	
	/**
	 * Resolve process for input.
	 * 
	 * @param input the input
	 * @return the function chain
	 */
	protected FunctionChain<? super I, ? extends O, ? extends E> resolveProcessForInput(I input)
	{
		final A endpointType = getActionMappingFunction().execute(input);
		// EnumMap.get returns null both for an action with no entry and for a null action, so both
		// end in the exception below.
		final FunctionChain<? super I, ? extends O, ? extends E> endpointProcess	= getEndpointProcesses().get(endpointType);
		if(endpointProcess == null)
		{
			throw new InvalidEndpointActionException(endpointType);
		}
		return endpointProcess;
	}
	
	/**
	 * Gets the endpoint processes.
	 * 
	 * @return the endpoint processes
	 */
	protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> getEndpointProcesses()
	{
		return endpointProcesses;
	}
	
	/**
	 * Gets the action mapping function.
	 * 
	 * @return the action mapping function
	 */
	protected Function<? super I, ? extends A, ? extends E> getActionMappingFunction()
	{
		return actionMapping;
	}
	
	/**
	 * Exception used to indicate that the Endpoint operation will not support an action that the action map provides.
	 * This allows the different action mappers and the processes mapped to the actions to be built independently of eachother.
	 */
	public static class InvalidEndpointActionException
	extends RuntimeException
	{
		/**
		 * Unchecked, so it can be thrown from execute whatever E is, without a throws clause.
		 */
		private static final long serialVersionUID = 1L;
		
		public InvalidEndpointActionException(Enum<?> type) { super("Endpoint Has No Support for Action Type: " + type); }
	}
}
