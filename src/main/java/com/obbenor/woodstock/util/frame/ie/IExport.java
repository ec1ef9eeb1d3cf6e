package com.obbenor.woodstock.util.frame.ie;

import java.util.ArrayList;
import java.util.List;

/**
 * Export side of the resource import/export framework: the resource types it can export and how
 * they depend on each other.
 */
public interface IExport {

	/** Every resource type, base types and their sub types. */
	ArrayList getAllAvailableResourceTypes();

	/** The base resource types. */
	List getAvailableResourceTypes();

	/** The sub types of a base type, or null or empty when it has none. */
	List getAvailableResourceSubTypes(String resourceType);

	/** The types that must be handled before this one, or null. */
	ArrayList getDependencyList(String resourceType);
}
