package com.obbenor.woodstock.util;

/**
 * One name/value pair held in {@link NameValuePairs}.
 */
public class NameValue {

	public String	name;
	public Object	value;

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
