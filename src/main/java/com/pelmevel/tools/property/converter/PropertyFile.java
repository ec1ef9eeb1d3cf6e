/*
 * Holds what is gathered about one property file: its name, an input file name, a description
 * built by appending pieces, and a completion flag that, once set, stays set because nothing
 * clears it.
 */
package com.pelmevel.tools.property.converter;

//Abstract Data type for property file information
class PropertyFile {
	private String _propertyFileName;
	private String _propertyInFileName;
	/**
	 * Pieces are joined with no separator, and the description starts empty rather than null.
	 */
	private StringBuffer _description = new StringBuffer();
	private boolean _complete = false;

	void setPropertyFileName(String _propertyFileName) {
		this._propertyFileName = _propertyFileName;
	}

	String getPropertyFileName() {
		return _propertyFileName;
	}

	void setPropertyInFileName(String propertyInFileName) {
		this._propertyInFileName = propertyInFileName;
	}

	String getPropertyInFileName() {
		return _propertyInFileName;
	}

	void addDescription(String description) {
		_description.append(description);
	}

	String getDescription() {
		return _description.toString();
	}

	void setComplete() {
		_complete = true;
	}

	boolean isComplete() {
		return _complete;
	}
}
