package com.pelmevel.yfc.dblayer;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

/**
 * A list of entities read from the database that also indexes them by the values of chosen
 * attributes. It listens to its entities so that the index follows changed values.
 */
public interface SCIndexedEntityList<T> extends List<T>, PropertyChangeListener {
	/** The XML names of the attributes whose values are indexed. */
	void setColumnsToIndex(Set<String> columnsToIndex);

	/** Adds the entity to the list; index tells whether its values are indexed at once. */
	void add(T entity, boolean index);

	/** Indexes the entity under the value of the attribute. */
	void add(String xmlName, String value, T entity);
}
