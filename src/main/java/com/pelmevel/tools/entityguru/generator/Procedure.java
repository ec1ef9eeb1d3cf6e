package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

/** A Procedure element of the entity XML: its Name and, in a SqlServer child, its code. */
public class Procedure {
	private final String name;
	private final String sqlServerProcedure;

	public Procedure(YFCElement element) {
		name = element.getAttribute("Name");
		YFCElement code = element.getChildElement("SqlServer");
		String text = code != null ? code.getNodeValue() : element.getNodeValue();
		sqlServerProcedure = text == null ? "" : text;
	}

	public String getName() { return name; }
	public String getSqlServerProcedure() { return sqlServerProcedure; }
}
