package com.obbenor.woodstock.util.frame.interfaces;

import java.util.Map;
import java.util.Properties;

/**
 * Custom property files kept in the database, by category.
 */
public interface ICustomProperty {
	Map<String, Properties> getProperties(String categoryName, String propertyKey);

	boolean isPropertyFileExistInDB(String categoryName);
}
