package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Holds the input element an extension point gets, and whether an extension found an error in it.
 */
public class YCPGenericInputStruct {
	private YFCElement inputElement;
	private boolean error;

	public YFCElement getInputElement() {
		return inputElement;
	}

	public void setInputElement(YFCElement inputElement) {
		this.inputElement = inputElement;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
