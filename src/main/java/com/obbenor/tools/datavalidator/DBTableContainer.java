package com.obbenor.tools.datavalidator;

import java.util.HashMap;

import org.w3c.dom.Element;

public class DBTableContainer {
	/**
	 * Keyed by table name and by entity name; a later Entity element with the same name replaces
	 * the earlier table.
	 */
	private static HashMap<String, DBTable> tables = new HashMap<String, DBTable>();
	private static HashMap<String, DBTable> tablesByEntityName = new HashMap<String, DBTable>();

	public static DBTable parseTable(Element el) {
		DBTable table = new DBTable(el);
		tables.put(table.getName(), table);
		tablesByEntityName.put(table.getEntityName(), table);
		return table;
	}

	public static DBTable getTable(String tableName) {
		return tables.get(tableName);
	}

	public static DBTable getTableForEntityName(String entityName) {
		return tablesByEntityName.get(entityName);
	}
}
