package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

/** A Sequence element of the entity XML; ImplementedAsTable="Y" keeps it in a table. */
public class Sequence {
	private final String name;
	private final boolean implementedAsTable;

	public Sequence(YFCElement element) {
		name = element.getAttribute("Name");
		implementedAsTable = element.getBooleanAttribute("ImplementedAsTable");
	}

	public String getName() { return name; }
	public boolean isImplementedAsTable() { return implementedAsTable; }
}
