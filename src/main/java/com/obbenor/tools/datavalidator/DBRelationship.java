package com.obbenor.tools.datavalidator;

import java.util.HashMap;

public class DBRelationship {
	
	private DBTable childTable;
	private DBTable parentTable;
	
	
	// this maintains a list of the columns in the child and their relationship with the parent table
	HashMap<DBColumn, DBColumn> relationshipMap = new HashMap<DBColumn, DBColumn>();
	
	// this stores the child columns whose parent side is a static value rather than a column of the parent table
	HashMap<DBColumn, String> staticRelationshipMap = new HashMap<DBColumn, String>();
	
	
	public DBTable getChildTable() {
		return childTable;
	}
	
	public void setChildTable(DBTable childTable) {
		this.childTable = childTable;
	}
	
	public DBTable getParentTable() {
		return parentTable;
	}
	
	public void setParentTable(DBTable parentTable) {
		this.parentTable = parentTable;
	}
	
	public HashMap<DBColumn, DBColumn> getRelationshipMap() {
		return relationshipMap;
	}
	
	/**
	 * A child column maps to a single parent column; adding the same child column again replaces
	 * the earlier parent.
	 */
	public void addColumnRelationship(DBColumn childColumn, DBColumn parentColumn) {
		relationshipMap.put(childColumn, parentColumn);
	}
	
	/**
	 * The value is the parent-side text that did not resolve to a parent column, kept as a
	 * literal.
	 */
	public void addStaticRelationship(DBColumn childColumn, String value) {
		staticRelationshipMap.put(childColumn, value);
	}
	
	public HashMap<DBColumn, String> getStaticRelationships() {
		return staticRelationshipMap;
	}
}
