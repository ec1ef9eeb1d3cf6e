package com.pelmevel.tools.entityguru.views;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * One View element of a views XML: the view name, the table it selects from and whether the
 * history (_H) table is added to it.
 */
public class View {

	private final String name;
	private final String tableName;
	private final boolean includeHistory;
	private final String where;

	public View(YFCElement element) {
		name = element.getAttribute("Name");
		tableName = element.getAttribute("TableName");
		includeHistory = element.getBooleanAttribute("IncludeHistory");
		where = element.getAttribute("Where");
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean getIncludeHistory() {
		return includeHistory;
	}

	/** The condition on the table's rows that the view keeps (the Where attribute); void keeps all. */
	public String getWhere() {
		return where;
	}
}
