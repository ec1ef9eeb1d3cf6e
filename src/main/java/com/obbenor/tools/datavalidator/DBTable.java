/*
 * Builds a table from an Entity element. Each Attribute under each Attributes child becomes a
 * column. Every column is indexed both by column name and by attribute name.
 */
package com.obbenor.tools.datavalidator;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * One table of the entity XML (an Entity element with its Attributes). Tables are compared by
 * identity.
 */
public class DBTable {
	private final String name;
	private final String entityName;
	/**
	 * Insertion order is kept. A repeated name replaces the earlier column but keeps the position
	 * that name first had.
	 */
	private final LinkedHashMap<String, DBColumn> columns = new LinkedHashMap<String, DBColumn>();
	private final LinkedHashMap<String, DBColumn> columnsByAttributeName = new LinkedHashMap<String, DBColumn>();

	public DBTable(Element el) {
		name = el.getAttribute("TableName");
		entityName = el.getAttribute("Name");
		// Only direct children are read, so Attribute elements nested anywhere else are ignored.
		for (Element attrs : XmlUtils.getChildren(el, "Attributes")) {
			for (Element attr : XmlUtils.getChildren(attrs, "Attribute")) {
				DBColumn col = new DBColumn(attr);
				columns.put(col.getName(), col);
				columnsByAttributeName.put(col.getAttributeName(), col);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getEntityName() {
		return entityName;
	}

	/**
	 * Returns null for an unknown name, and the match is case-sensitive.
	 */
	public DBColumn getColumn(String columnName) {
		return columns.get(columnName);
	}

	public DBColumn getColumnByAttributeName(String attributeName) {
		return columnsByAttributeName.get(attributeName);
	}
}
