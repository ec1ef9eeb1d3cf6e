/*
 * A runtime exception for a failed remote call that can carry a remote status and a remote
 * response body alongside its message and cause. Every constructor ends up in the four-argument
 * one, and those given no status store -1 with a null response. The constructor taking a function
 * and a document builds its message by rendering the input document to text through one converter
 * shared by all instances.
 */
package com.ibm.sterling.afc.services.remoteadapter.exception;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.impl.DocumentToStringConverter;

import org.w3c.dom.Document;

public class CustomRemoteInvocationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private static final Function<Document, String, ? extends RuntimeException> stringTransformer = new DocumentToStringConverter();
	
	private final int remoteStatus;
	
	private final String remoteResponse;
	
	public CustomRemoteInvocationException(final Function<?,?,?> function, final Document inputDoc, final Exception cause) {
		this(generateExceptionMessage(function, inputDoc), cause, -1, null);
	}
	
	public CustomRemoteInvocationException(final String message, final Throwable cause, final int status, final String remoteResponse) {
		super(message, cause);
		
		remoteStatus = status;
		this.remoteResponse = remoteResponse;
	}
	
	public CustomRemoteInvocationException(final String message, final Throwable cause) {
		this(message, cause, -1, null);
	}
	
	public CustomRemoteInvocationException(final String message) {
		this(message, null);
	}
	
	public CustomRemoteInvocationException(final String message, final int status, final String remoteResponse) {
		this(message, null, status, remoteResponse);
	}
	
	private static String generateExceptionMessage(final Function<?,?,?> function, final Document inputDoc) {
		// The function appears through its toString, and the whole input document follows on its
		// own line after the header text.
		return "Remote Invocation On Function: " + function + "\nFailed For Input Document:\n" + stringTransformer.execute(inputDoc);
	}

	/**
	 * @return {@link #remoteStatus}
	 */
	int getRemoteStatus() {
		return remoteStatus;
	}

	/**
	 * @return {@link #remoteResponse}
	 */
	String getRemoteResponse() {
		return remoteResponse;
	}
}
