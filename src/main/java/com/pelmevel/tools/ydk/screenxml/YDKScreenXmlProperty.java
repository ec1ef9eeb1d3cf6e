package com.pelmevel.tools.ydk.screenxml;

/**
 * One editable property of a screen XML control: its name and description (bundle keys), the XML
 * attribute that holds its value, its data type, and whether it is read-only or mandatory.
 */
public class YDKScreenXmlProperty {
	private final String propertyName;
	private final String propertyDesc;
	private final String propertyXmlAttr;
	private final String propertyType;
	private final boolean readOnly;
	private final boolean mandatory;

	public YDKScreenXmlProperty(String propertyName, String propertyDesc, String propertyXmlAttr,
			String propertyType, boolean readOnly, boolean mandatory) {
		this.propertyName = propertyName;
		this.propertyDesc = propertyDesc;
		this.propertyXmlAttr = propertyXmlAttr;
		this.propertyType = propertyType;
		this.readOnly = readOnly;
		this.mandatory = mandatory;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyDesc() {
		return propertyDesc;
	}

	public String getPropertyXmlAttr() {
		return propertyXmlAttr;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
