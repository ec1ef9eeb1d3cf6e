/*
 * Builds REST endpoints on top of the generic endpoint builder. REST_ACTION is the action type,
 * and its class is passed up together with the core function and a mapper from input to action.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.builder.GenericEndpointBuilder;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.HttpClientWrapper;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.RequestInvocationHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.transformer.RawRequestTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.transformer.RawResponseTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.type.REST_ACTION;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public class RestEndpointBuilder<I, O, E extends RuntimeException> extends GenericEndpointBuilder<REST_ACTION, I, O, E> {

	public RestEndpointBuilder(Function<? super I, ? extends O, ? extends E> coreEndpointFunction, Function<? super I, ? extends REST_ACTION, ? extends E> mapper) {
		super(REST_ACTION.class, coreEndpointFunction, mapper);
	}

	protected RestEndpointBuilder(EndpointInfo<REST_ACTION, I, O, E> input) {
		super(input);
	}

	/**
	 * Wires a core function that sends a Request through the given client wrapper using new raw
	 * request and response transformers. Its mapper reads the action from the request's HTTP
	 * method.
	 */
	public static RestEndpointBuilder<Request, Response, RuntimeException> getCoreEndpointBuilder(HttpClientWrapper clientWrapper) {
		return new RestEndpointBuilder<Request, Response, RuntimeException>(new RequestInvocationHandler(clientWrapper, new RawRequestTransformer(), new RawResponseTransformer()),
		new Function<Request, REST_ACTION, RuntimeException>() {

			@Override
			public REST_ACTION execute(Request input) {
				// Enum valueOf needs an exact, case-sensitive constant name. A method string that
				// names no constant throws IllegalArgumentException, and a null method throws
				// NullPointerException.
				return REST_ACTION.valueOf(input.getMethod());
			}

			@Override
			public String toString() {
				// A fixed label, so the mapper prints by name rather than as an anonymous class.
				return "Method to Rest Action Converter"; //$NON-NLS-1$
			}
		});
	}

}
