package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

/** A TextIndex (text search index) element of an entity: its Name. */
public class TSIndex {
	private final String name;

	public TSIndex(YFCElement element) {
		name = element.getAttribute("Name");
	}

	public String getName() { return name; }
}
