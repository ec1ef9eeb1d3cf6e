/*
 * Adapter-specific exception type that only forwards its three constructor forms to YFCException.
 */
package com.pelmevel.integration.adapter;

import com.pelmevel.yfc.util.YFCException;

public class AdapterException extends YFCException {
	public AdapterException(Exception ex) {
		super(ex);
	}

	public AdapterException(String pattern, String value) {
		super(pattern, value);
	}

	public AdapterException(String pattern) {
		super(pattern);
	}
}
