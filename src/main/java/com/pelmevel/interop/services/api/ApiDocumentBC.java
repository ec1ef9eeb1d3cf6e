package com.pelmevel.interop.services.api;

/**
 * The backward-compatible form of an API input or output: instead of one document it carries the
 * arguments (or the single return value) of an API method with a non-standard signature.
 */
public class ApiDocumentBC {
	private Object[] nonStandardArguments;

	public Object[] getNonStandardArguments() {
		return nonStandardArguments;
	}

	public void setNonStandardArguments(Object[] args) {
		nonStandardArguments = args;
	}
}
