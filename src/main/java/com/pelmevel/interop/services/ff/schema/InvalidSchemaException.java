/*
 * A checked schema failure that carries a resource error code along with its message text.
 */
package com.pelmevel.interop.services.ff.schema;

public class InvalidSchemaException extends Exception {
    private String _errorCode;
    private String _errorDescription;

	/**
	 * The description also becomes the exception message, so getMessage and getErrorDescription
	 * return the same text.
	 */
	public InvalidSchemaException(String errorCode, String errorDescription) {
		super(errorDescription);

		this._errorCode = errorCode;
		this._errorDescription = errorDescription;
	}

	public String getErrorCode() {
		return _errorCode;
	}

	public String getErrorDescription() {
		return _errorDescription;
	}

}
