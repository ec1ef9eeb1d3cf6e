/*
 * Turns a Response into a result of type T through a function chain. New handlers for longer
 * chains are made by getInstance, which the base class's prepend methods call with the combined
 * chain.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.postprocess.GenericOutputHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public class ResponseHandler<T, Exception extends RuntimeException> extends GenericOutputHandler<ResponseHandler<T, Exception>, Response, T, Exception, ResponseHandler.ResponseHandlerCreationException> {

	public ResponseHandler(Function<? super Response, ? extends T, ? extends Exception> inputTransformer) {
		super(inputTransformer);
	}

	/**
	 * @throws ResponseHandlerCreationException if <code>input</code> is NULL
	 */
	@Override
	public ResponseHandler<T, Exception> getInstance(Function<? super Response, ? extends T, ? extends Exception> input) {
		// A null function is rejected here, so a bad prepend shows up at once as a
		// ResponseHandlerCreationException.
		if (input == null) {
			throw new ResponseHandlerCreationException("Response Handling Function Unset"); //$NON-NLS-1$
		}
		return new ResponseHandler<T, Exception>(input);
	}

	/**
	 * Unchecked, so it can serve as the FactoryException type parameter of the base handler.
	 */
	public static class ResponseHandlerCreationException extends RuntimeException {

		private static final long serialVersionUID = 1l;

		public ResponseHandlerCreationException(String message) {
			super(message);
		}
	}
}
