package com.ibm.sterling.afc.services.remoteadapter.common.endpoint;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

/**
 * An Endpoint is a Function that executes different functions with predicable results based on the provided request.
 * 
 */
public interface Endpoint<I, O, E extends Exception>
extends Function<I, O, E>
{
		
}
