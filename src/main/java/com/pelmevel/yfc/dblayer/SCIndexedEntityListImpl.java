/*
 * Keeps read order through ArrayList while index maps an attribute XML name to a value string to
 * the entities holding it. Only names in columnsToIndex are indexed, and values are keyed by their
 * toString.
 */
package com.pelmevel.yfc.dblayer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The entities in read order, with an index per chosen attribute from value to the entities
 * holding it. A changed attribute value moves the entity to its new value's entry.
 */
public class SCIndexedEntityListImpl<T> extends ArrayList<T> implements SCIndexedEntityList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until set, so nothing is indexed; entities added earlier are not re-indexed when it
	 * changes.
	 */
	private Set<String> columnsToIndex = Collections.emptySet();
	private final Map<String, Map<String, List<T>>> index = new HashMap<String, Map<String, List<T>>>();

	public void setColumnsToIndex(Set<String> columnsToIndex) {
		this.columnsToIndex = columnsToIndex == null ? Collections.<String>emptySet() : columnsToIndex;
	}

	public void add(T entity, boolean index) {
		add(entity);
		// An entity that is not a YFCEntity is only appended.
		if (index && entity instanceof YFCEntity) {
			for (String xmlName : columnsToIndex) {
				Object value = ((YFCEntity) entity).getAttrForXMLName(xmlName);
				// Null values get no entry, so get cannot find entities by null.
				if (value != null) {
					add(xmlName, value.toString(), entity);
				}
			}
		}
	}

	public void add(String xmlName, String value, T entity) {
		// Names outside columnsToIndex are ignored here, including those arriving through
		// propertyChange.
		if (!columnsToIndex.contains(xmlName)) {
			return;
		}
		index.computeIfAbsent(xmlName, k -> new HashMap<String, List<T>>())
				.computeIfAbsent(value, k -> new ArrayList<T>()).add(entity);
	}

	/** The entities whose attribute xmlName has the value; empty when none. */
	public List<T> get(String xmlName, String value) {
		Map<String, List<T>> values = index.get(xmlName);
		List<T> ret = values == null ? null : values.get(value);
		// The returned list is a read-only view of the live entry.
		return ret == null ? Collections.<T>emptyList() : Collections.unmodifiableList(ret);
	}

	@SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent evt) {
		Map<String, List<T>> values = index.get(evt.getPropertyName());
		if (values == null) {
			values = Collections.emptyMap();
		}
		T entity = (T) evt.getSource();
		if (evt.getOldValue() != null) {
			List<T> old = values.get(evt.getOldValue().toString());
			if (old != null) {
				// remove drops only the first equal entry; empty value lists stay in the map.
				old.remove(entity);
			}
		}
		if (evt.getNewValue() != null) {
			add(evt.getPropertyName(), evt.getNewValue().toString(), entity);
		}
	}
}
