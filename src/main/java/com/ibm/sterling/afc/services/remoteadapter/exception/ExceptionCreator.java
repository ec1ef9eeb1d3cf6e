/*
 * Factory contract that builds one chosen runtime exception type from a message, a cause, or both.
 */
package com.ibm.sterling.afc.services.remoteadapter.exception;

public interface ExceptionCreator<O extends RuntimeException> {

	O createNew(final String message, final Exception cause);
	
	O createNew(final Exception cause);
	
	O createNew(final String message);
	
}
