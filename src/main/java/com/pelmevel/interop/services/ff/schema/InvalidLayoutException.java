/*
 * A schema error for record layout rules, caught wherever InvalidSchemaException is.
 */
package com.pelmevel.interop.services.ff.schema;

public class InvalidLayoutException extends InvalidSchemaException {
	public InvalidLayoutException(String errorCode, String errorDescription) {
		super(errorCode, errorDescription);
	}
}
