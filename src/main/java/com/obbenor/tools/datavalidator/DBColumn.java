package com.obbenor.tools.datavalidator;

import com.pelmevel.tools.util.GenUtils;

import org.w3c.dom.Element;

/**
 * One column of a table, from an Attribute element of the entity XML. The attribute name is the
 * Name given there or, as the entity generator makes it, the column name in Title_Case
 * (DOCUMENT_TYPE gives Document_Type). Columns are compared by identity.
 */
public class DBColumn {
	private final String name;
	private final String attributeName;
	private final DBDataType dataType;

	public DBColumn(Element el) {
		name = el.getAttribute("ColumnName");
		String attrName = el.getAttribute("Name");
		attributeName = (attrName == null || attrName.length() == 0) ? GenUtils.getVarName(name, true) : attrName;
		dataType = DBDataTypeContainer.getDataType(el.getAttribute("DataType"));
	}

	public String getName() {
		return name;
	}

	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Null when the data type was not parsed before the column.
	 */
	public DBDataType getDataType() {
		return dataType;
	}
}
