package com.pelmevel.tools.util;

import java.util.Properties;

/**
 * The settings of a tool: the property names it uses, each starting at the default given at the
 * same position, with the tool's title and description.
 */
public class AppProperties extends Properties {

	private final String[] names;
	private final String title;
	private final String description;

	public AppProperties(String[] names, String[] defaults, String title, String description) {
		this.names = names;
		this.title = title;
		this.description = description;
		for (int i = 0; i < names.length; i++) {
			setProperty(names[i], defaults[i]);
		}
	}

	public String[] getNames() {
		return names.clone();
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
