package com.ibm.sterling.afc.services.remoteadapter.common.function;

/**
 * An object which is a function of a value gives some defined value
 * 
 * This represents a generic transformer which takes one kind of data and transforms and gives another one
 * 
 * @param <I>The input the function is processing on, if this data is immutable, 
 *            chances of role of side effects would be less when using a function
 * @param <O> The outcome/output of the processing
 * @param <E> The exception type the function may throw
 *                        If the function can throw multiple exception 
 *                        either create a hierarchy of them and capture them with common parent, or
 *                        pass a Function instance object which gives Union Exception
 * 
 */
public interface Function<I, O ,E extends Exception> {
	/**
	 * 
	 * Computes the output value based on the input
	 */
 	public O execute(I input) throws E;
}
