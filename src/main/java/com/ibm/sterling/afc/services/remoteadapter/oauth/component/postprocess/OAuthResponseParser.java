/*
 * Marks a Function that turns a REST Response into an OAuthResponse, failing with the exception
 * type E.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

public interface OAuthResponseParser<I extends Response, O extends OAuthResponse, E extends Exception> extends Function<I, O, E> {

}
