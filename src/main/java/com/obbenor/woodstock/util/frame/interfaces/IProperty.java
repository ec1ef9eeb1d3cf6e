package com.obbenor.woodstock.util.frame.interfaces;

import java.util.Properties;

/**
 * Properties kept in the database, by category.
 */
public interface IProperty {
	String getPropertyFromDB(String category, String basePropertyName);

	Properties getPropertiesFromDB(String category);
}
