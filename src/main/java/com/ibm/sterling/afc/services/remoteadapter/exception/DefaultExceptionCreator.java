/*
 * Builds RemoteAdapterException instances for the ExceptionCreator contract. When the cause is an
 * InvalidRestStatusCodeException, it copies the remote status code and response onto the exception
 * as string attributes.
 */
package com.ibm.sterling.afc.services.remoteadapter.exception;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;

public class DefaultExceptionCreator implements ExceptionCreator<RemoteAdapterException> {

	@Override
	public RemoteAdapterException createNew(String message, Exception cause) {
		RemoteAdapterException exp = new RemoteAdapterException(message, cause);
		
		// The instanceof test is already false for a null cause, so a null cause skips the
		// attribute copy and yields a plain wrapper.
		if( cause  instanceof SuccessfulRestStatusValidator.InvalidRestStatusCodeException && cause != null) {
			SuccessfulRestStatusValidator.InvalidRestStatusCodeException restExp = (SuccessfulRestStatusValidator.InvalidRestStatusCodeException) cause;
			exp.setAttribute("RemoteResponseCode", String.valueOf(restExp.getRemoteStatusCode()));
			exp.setAttribute("RemoteResponseMessage", String.valueOf(restExp.getRemoteResponse()));
		}
		
		return exp;
	}

	@Override
	public RemoteAdapterException createNew(Exception cause) {
		RemoteAdapterException exp = new RemoteAdapterException(cause);

		// This is the same copy as the message-taking overload, but here the exception's message
		// is taken from the cause by the RemoteAdapterException constructor.
		if(cause  instanceof SuccessfulRestStatusValidator.InvalidRestStatusCodeException && cause != null) {
			SuccessfulRestStatusValidator.InvalidRestStatusCodeException restExp = (SuccessfulRestStatusValidator.InvalidRestStatusCodeException) cause;
			exp.setAttribute("RemoteResponseCode", String.valueOf(restExp.getRemoteStatusCode()));
			exp.setAttribute("RemoteResponseMessage", String.valueOf(restExp.getRemoteResponse()));
		}
		
		return exp;
	}

	@Override
	public RemoteAdapterException createNew(String message) {
		return new RemoteAdapterException(message);
	}

}
