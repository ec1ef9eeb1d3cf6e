package com.obbenor.woodstock.util.frame;

/**
 * Data could not be retrieved by its token.
 */
public class DataRetrievalException extends Exception {
	public DataRetrievalException(String message) {
		super(message);
	}
}
