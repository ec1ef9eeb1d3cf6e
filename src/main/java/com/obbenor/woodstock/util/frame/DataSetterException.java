/*
 * Checked error of DataSetter; the two-argument form keeps the IOException that failed the read.
 */
package com.obbenor.woodstock.util.frame;

/**
 * Data could not be stored.
 */
public class DataSetterException extends Exception {
	public DataSetterException(String message) {
		super(message);
	}

	public DataSetterException(String message, Throwable cause) {
		super(message, cause);
	}
}
