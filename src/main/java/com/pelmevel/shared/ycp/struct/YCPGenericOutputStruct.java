package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Holds the output element and its processed copy.
 */
public class YCPGenericOutputStruct {
	/**
	 * Element for out going template XML.
	 */
	private YFCElement outputElement;
	
	/**
	 * Element for out going template XML which gets modified during processing.
	 */
	private YFCElement massagedOutputElement;
	
	/**
	 * Returns the processed copy; null until setMassagedOutputElement is called.
	 */
	public YFCElement getMassagedOutputElement() {
		return massagedOutputElement;
	}
	public void setMassagedOutputElement(YFCElement massagedOutputElement) {
		this.massagedOutputElement = massagedOutputElement;
	}
	/**
	 * Returns the element as set; null until setOutputElement is called.
	 */
	public YFCElement getOutputElement() {
		return outputElement;
	}
	public void setOutputElement(YFCElement outputElement) {
		this.outputElement = outputElement;
	}
}
