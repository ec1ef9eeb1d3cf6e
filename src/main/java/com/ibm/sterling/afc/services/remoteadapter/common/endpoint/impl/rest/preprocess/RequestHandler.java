/*
 * Input handler that turns a caller's value of type T into a Request through a supplied function,
 * whose failures are of type E. The base class receives the function through the constructor, and
 * getInstance acts as a factory that builds a new handler around another function.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.preprocess.GenericInputHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public class RequestHandler<T, E extends RuntimeException>
extends GenericInputHandler<RequestHandler<T, E>,
                            T,
                            Request,
                            E,
                            RequestHandler.RequestHandlerCreationException> {

    public RequestHandler(Function<? super T, ? extends Request, ? extends E> inputTransformer) {
        super(inputTransformer);
    }

    @Override
    public RequestHandler<T, E> getInstance(Function<? super T, ? extends Request, ? extends E> input) {
        // A null function is rejected here, before the constructor runs, so a handler made through
        // this factory has a transformer.
        if(input == null) {
            throw new RequestHandlerCreationException("Request Handling Function Unset");
        }
        return new RequestHandler<>(input);
    }

    /**
     * Thrown only by getInstance when no transforming function is given; it is unchecked, so
     * callers need not declare it.
     */
    public static class RequestHandlerCreationException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public RequestHandlerCreationException(String message) {
            super(message);
        }
    }
}
