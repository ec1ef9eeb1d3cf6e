package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.builder;

import com.ibm.sterling.afc.services.remoteadapter.common.creation.Builder;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.GenericEndpoint;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

/**
 * Allows for the building of an Generic Endpoint that does not depend on a mapping to any process types.
 * 
 *
 * @param <A> the action type
 * @param <I> the input type
 * @param <O> the output type
 * @param <E> the exception type
 */
public class GenericEndpointBuilder<A extends Enum<A>, I, O, E extends RuntimeException>
implements Builder<GenericEndpoint<A, I, O, E> , GenericEndpointBuilder.InvalidEndpointBuildException>
{
	/**
	 * A builder is never changed after construction; every prepend and postpend returns a new
	 * builder with a new map, leaving this one usable.
	 */
	private final Class<A> actionTypeClass;
	private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;
	private final Function<? super I, ? extends A, ? extends E> actionMapping;
	
	/**
	 * Instantiates a new generic endpoint builder.
	 * 
	 * @param actionType the class of the action mapper's output
	 * @param coreEndpointFunction the endpoint function that all actions should be routed to
	 * @param actionMapping the action mapper
	 */
	public GenericEndpointBuilder(	Class<A> actionType,
									Function<? super I, ? extends O, ? extends E> coreEndpointFunction,
									Function<? super I, ? extends A, ? extends E> actionMapping)
	{
		// Every enum constant gets its own chain wrapping the same core function, so every action
		// is routed there until a per-action prepend or postpend specialises it.
		this(actionType, populateCoreMap(actionType, coreEndpointFunction), actionMapping);
	}
	
	
	/**
	 * Instantiates a new generic endpoint builder.
	 * 
	 * @param endpointInfo the relevant endpoint information
	 */
	protected GenericEndpointBuilder(	EndpointInfo<A, I, O, E> endpointInfo)
	{
		this(endpointInfo.getActionTypeClass(), endpointInfo.getEndpointProcesses(), endpointInfo.getActionMapper());
	}
		
	/**
	 * The Reusable internal constructor for each of the different endpoint functions to leverage to allow for uniform codes. 
	 * 
	 * @param actionTypeClass the action mapping enumerable
	 * @param endpointProcesses the Endpoint Processes to be used by the endpoint
	 * @param actionMapping the Action Mapping Function
	 */
	protected GenericEndpointBuilder(	Class<A> actionTypeClass,
										EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses,
										Function<? super I, ? extends A, ? extends E> actionMapping)
	{
		// Stored without null checks; build() is where missing processes or mapping are reported.
		this.actionTypeClass = actionTypeClass;
		this.endpointProcesses = endpointProcesses;
		this.actionMapping = actionMapping;
	}
	
	/**
	 * Builds the GenericEndpoint Instance with the relevant properties depending on the local properties from the builder.
	 * @return The instance of the GenericEndointInstance.
	 * @throws InvalidEndpointBuildException if there are missing dependencies
	 */
	public GenericEndpoint<A, I, O, E> build()
	{
		// Only the processes and the mapping are checked here; the action type class is not needed
		// to build an endpoint.
		if(getEndpointProcesses() == null || getActionMapping() == null) {
			throw new InvalidEndpointBuildException("Required Build Argument(s) Unset." + getEndpointProcesses() + ", " + getActionMapping());
		}
		// The endpoint is given this builder's map itself; this class never puts into a map after
		// storing it.
		return new GenericEndpoint<A, I, O, E>(getEndpointProcesses(), getActionMapping());
	}
	
	/**
	 * Prepends the provided function to all of the functions that are being executed by the endpoint.
	 * 
	 * @param newHead The function to prepend to the functions that the endpoint executes.
	 * @return The Resulting Endpoint Builder
	 */
	public GenericEndpointBuilder<A, I, O, E> prepend(Function<? super I, ? extends I, ? extends E> newHead)
	{
		// The same head is prepended to the action mapping and to every process, so the action is
		// chosen from the head's output. Each request passes through the head twice: once to
		// choose the action, once in the chosen process.
		return new GenericEndpointBuilder<A, I, O, E>(generateHeadEndpointInfo(newHead, new FunctionChain<I, A, E>(getActionMapping()).prepend(newHead)));
    }
	
	/**
	 * Prepend.
	 *
	 * @param <NI> the new input type
	 * @param newHead the new processing head
	 * @param conversionMapper the function that converts the new input to the current action mapper's input
	 * @return the generic endpoint builder
	 */
	public <NI> GenericEndpointBuilder<A, NI, O, E> prepend(Function<? super NI, ? extends I, ? extends E> newHead, Function<? super NI, ? extends I, ? extends E> conversionMapper)
	{
		// Here the action mapping is reached through conversionMapper rather than newHead, so
		// choosing the action and processing may convert the new input differently; each runs once
		// per request.
		return new GenericEndpointBuilder<A, NI, O, E>(generateHeadEndpointInfo(newHead, new FunctionChain<I, A, E>(getActionMapping()).prepend(conversionMapper)));
    }
	
	/**
	 * Prepends the provided function to a specific function result being executed by the endpoint. 
	 * 
	 * @param actionType The Specific Action Query to inject the function to be prepended.
	 * @param newHead The function to prepend to the function that the endpoint executes.
	 * @return The Resulting Endpoint Builder
	 */
	public GenericEndpointBuilder<A, I, O, E> prepend(A actionType, Function<? super I, ? extends I, ? extends E> newHead)
	{
		// Only the chain for actionType changes, and the action mapping still sees the unprocessed
		// input.
		return new GenericEndpointBuilder<A, I, O, E>(generateHeadEndpointInfo(actionType, newHead));
    }
	
	/**
	 * Postpends the provided function to all the functions that are being executed by the endpoint.
	 * 
	 * @param <NO> the new output type
	 * @param newTail The function to postprend to the function that the endpoint executes.
	 * @return The Resulting Endpoint Builder
	 */
	public <NO> GenericEndpointBuilder<A, I, NO, E> postpend(Function<? super O, ? extends NO, ? extends E> newTail)
	{
		// The action mapping is kept, since changing the output type does not affect which action
		// is chosen.
		return new GenericEndpointBuilder<A, I, NO, E>(generateTailEndpointInfo(newTail));
	}
	
	/**
	 * Postpends the provided function to a specific function result being executed by the endpoint.
	 * 
	 * @param actionType The Specific Action Query to inject the function to be postpended.
	 * @param newTail The function to postpend to the function that the endpoint executes.
	 * @return The Resulting Endpoint Builder
	 */
	public GenericEndpointBuilder<A, I, O, E> postpend(A actionType, Function<? super O, ? extends O, ? extends E> newTail)
	{
		return new GenericEndpointBuilder<A, I, O, E>(generateTailEndpointInfo(actionType, newTail));
	}
	
	/**
	 * Generate head endpoint info.
	 * 
	 * @param <NI> the new input type
	 * @param newHead the new head
	 * @param actionMapper the action mapper
	 * @return the endpoint info
	 */
	protected <NI> EndpointInfo<A, NI, O, E> generateHeadEndpointInfo(Function<? super NI, ? extends I, ? extends E> newHead, Function<? super NI, ? extends A, ? extends E> actionMapper)
	{
		// Built empty and filled only from existing entries, so an action without a process stays
		// without one.
		EnumMap<A, FunctionChain<? super NI, ? extends O, E>> newProcesses = new EnumMap<A, FunctionChain<? super NI, ? extends O, E>>(getActionTypeClass());
		Function<? super NI, ? extends A, ? extends E> newActionMapper = actionMapper;
		for(A actionType : getEndpointProcesses().keySet())
		{
			newProcesses.put(actionType, getEndpointProcesses().get(actionType).prepend(newHead));
		}
		return new EndpointInfo<A, NI, O, E>(this.getActionTypeClass(), newProcesses, newActionMapper);
	}
	
	/**
	 * Generate head endpoint info.
	 * 
	 * @param actionType the action type
	 * @param newHead the new head
	 * @return the endpoint info
	 */
	protected EndpointInfo<A, I, O, E> generateHeadEndpointInfo(A actionType, Function<? super I, ? extends I, ? extends E> newHead)
	{
		// EnumMap's copy constructor copies the entries, so this builder's own map is left
		// untouched.
		EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses	= new EnumMap<A, FunctionChain<? super I, ? extends O, E>>(getEndpointProcesses());
		// actionType must already have an entry; otherwise get returns null and the prepend call
		// throws NullPointerException. The entry is then replaced in the copy only.
		newProcesses.put(actionType, getEndpointProcesses().get(actionType).prepend(newHead));
		return new EndpointInfo<A, I, O, E>(this.getActionTypeClass(), newProcesses, this.getActionMapping());
	}
	
	/**
	 * Generate tail endpoint info.
	 * 
	 * @param <NO> the new output type
	 * @param newTail the new tail
	 * @return the endpoint info
	 */
	protected <NO> EndpointInfo<A, I, NO, E> generateTailEndpointInfo(Function<? super O, ? extends NO, ? extends E> newTail)
	{
		// A fresh map is needed because the value type changes from O to NO, so the entries cannot
		// be copied across.
		final EnumMap<A, FunctionChain<? super I, ? extends NO, E>> newProcesses = new EnumMap<A, FunctionChain<? super I, ? extends NO, E>>(getActionTypeClass());
		for(final A actionType : getEndpointProcesses().keySet())
		{
			newProcesses.put(actionType, getEndpointProcesses().get(actionType).postpend(newTail));
		}
		return new EndpointInfo<A, I, NO, E>(this.getActionTypeClass(), newProcesses, this.getActionMapping());
	}
	
	/**
	 * Generate tail endpoint info.
	 * 
	 * @param actionType the action type
	 * @param newTail the new tail
	 * @return the endpoint info
	 */
	protected EndpointInfo<A, I, O, E> generateTailEndpointInfo(A actionType, Function<? super O, ? extends O, ? extends E> newTail)
	{
		final EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses = new EnumMap<A, FunctionChain<? super I, ? extends O, E>>(getEndpointProcesses());
		// As with the head variant, actionType must already have an entry or this throws
		// NullPointerException.
		newProcesses.put(actionType, getEndpointProcesses().get(actionType).postpend(newTail));
		return new EndpointInfo<A, I, O, E>(this.getActionTypeClass(), newProcesses, this.getActionMapping());
	}
	
	/**
	 * Gets the action type class.
	 * 
	 * @return the action type class
	 */
	protected Class<A> getActionTypeClass()
	{
		return this.actionTypeClass;
	}
	
	/**
	 * Gets the endpoint processes.
	 * 
	 * @return the endpoint processes
	 */
	protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses()
	{
		return this.endpointProcesses;
	}
	
	/**
	 * Gets the action mapping.
	 * 
	 * @return the action mapping
	 */
	protected Function<? super I, ? extends A, ? extends E> getActionMapping()
	{
		return this.actionMapping;
	}
	
	/**
	 * Populate core map.
	 * 
	 * @param <A> the action type
	 * @param <I> the input type
	 * @param <O> the output type
	 * @param <E> the exception type
	 * @param enumClass the enum class
	 * @param coreFunction the core function
	 * @return the enum map
	 */
	private static <A extends Enum<A>, I, O, E extends Exception> EnumMap<A, ? extends FunctionChain<I, O, E>> populateCoreMap(Class<A> enumClass, Function<? super I, ? extends O, ? extends E> coreFunction)
	{
		// getEnumConstants lists every constant, so the result maps every action; an enum with
		// three constants gives three chains around one shared core function.
		final EnumMap<A, FunctionChain<I, O, E>> map = new EnumMap<A, FunctionChain<I, O, E>>(enumClass);
		for(A actionType : enumClass.getEnumConstants())
		{
			map.put(actionType, new FunctionChain<I, O, E>(coreFunction));
		}
		return map;
	}
	
	/**
	 * Used to Store Relevant Information for Building a Generic Endpoint.
	 */
	protected static class EndpointInfo<A extends Enum<A>, I, O, E extends RuntimeException>
	{
		/**
		 * Lets the generate methods hand the class, processes and mapping to the protected
		 * constructor as one value, since a this(...) call cannot run statements first.
		 */
		private final Class<A> actionTypeClass;
		private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;
		private final Function<? super I, ? extends A, ? extends E> actionMapping;
		
		/**
		 * Instantiates a new endpoint info.
		 * 
		 * @param actionTypeClass the action type class
		 * @param endpointProcesses the endpoint processes
		 * @param actionMapping the action mapping
		 */
		public EndpointInfo( 	Class<A> actionTypeClass,
								EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses,
								Function<? super I, ? extends A, ? extends E> actionMapping)
		{
			this.actionTypeClass = actionTypeClass;
			this.endpointProcesses = endpointProcesses;
			this.actionMapping = actionMapping;
		}
		
		/**
		 * Gets the action type class.
		 * 
		 * @return the action type class
		 */
		public Class<A> getActionTypeClass() { return actionTypeClass; }
		
		/**
		 * Gets the endpoint processes.
		 * 
		 * @return the endpoint processes
		 */
		public EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses() {	return endpointProcesses; }
		
		/**
		 * Gets the action mapper.
		 * 
		 * @return the action mapper
		 */
		public Function<? super I, ? extends A, ? extends E> getActionMapper() { return actionMapping; }
	}
	
	/**
	 * Exception when Building an Endpoint Instance to indicate that required build arguments are unset.
	 */
	public static class InvalidEndpointBuildException
	extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Instantiates a new invalid endpoint build exception.
		 * 
		 * @param message the message
		 */
		public InvalidEndpointBuildException(String message) { super(message); }
	}
}
