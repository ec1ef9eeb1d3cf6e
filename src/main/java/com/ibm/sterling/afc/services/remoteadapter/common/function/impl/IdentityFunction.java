package com.ibm.sterling.afc.services.remoteadapter.common.function.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

/**
 * 
 * Pass through Function
 * 
 *
 * @param <I> the input which is returned unchanged by the function
 */
public class IdentityFunction<I> implements Function<I, I, RuntimeException>{

	/**
	 * Returns the same reference, not a copy. Only unchecked exceptions are declared, so callers
	 * need no checked handling.
	 */
	@Override
	public I execute(I input) {
		return input;
	}
	
	@Override
	public String toString() {
		return "Identity Function(NOP)";
	}

}
