/*
 * Keeps one shared static map of data types keyed by name, filled by parseDataType from XML
 * elements; a later element with the same name replaces the earlier one.
 */
package com.obbenor.tools.datavalidator;

import java.util.HashMap;

import org.w3c.dom.Element;

public class DBDataTypeContainer {
	private static HashMap<String, DBDataType> dataTypes = new HashMap<String, DBDataType>();

	public static void parseDataType(Element el) {
		DBDataType dType = new DBDataType(el);
		dataTypes.put(dType.getName(), dType);
		
	}

	public static DBDataType getDataType(String dataTypeName) {
		return dataTypes.get(dataTypeName);		
	}
	
	public static HashMap<String, DBDataType> getDataTypes() {
		return dataTypes;
	}
}
