package com.obbenor.tools.datavalidator;

import org.w3c.dom.Element;

/**
 * One data type of the data type XML (a DataType element: Name, Type, Size).
 */
public class DBDataType {
	private final String name;
	private final String type;
	private final String size;

	public DBDataType(Element el) {
		name = el.getAttribute("Name");
		type = el.getAttribute("Type");
		size = el.getAttribute("Size");
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}
}
