/*
 * Builds, from XML relationship elements, a static registry of table relationships grouped by
 * child table, plus a reverse index from each parent table and column to the child columns that
 * refer to it. parseRelationship resolves the parent table, skips pairs matched by the ignore
 * list, registers the relationship, and then maps each Attribute child either to a parent column
 * or to a static value. Ignore elements and table names for the abandoned-record check are read
 * during parsing and earlier results are not revisited, so they must be registered before the
 * relationship elements that they should affect are parsed. All state is static and shared across
 * calls.
 */
package com.obbenor.tools.datavalidator;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class DBRelationshipContainer {
	
	private static final String DATA_TABLE_NAME = "DATA_TABLE";
	private static final String DATA_TABLE_KEY = "DATA_ID";

	// this stores all the relationships between tables in the system, keyed by the child table
	private static HashMap<DBTable, ArrayList<DBRelationship>> relationships = new HashMap<DBTable, ArrayList<DBRelationship>>();
	
	// this stores all the relationships that need to be ignored. 
	private static ArrayList<Element> relationshipsElementsToIgnore = new ArrayList<Element>();
	
	// this stores all the tables that need to be parsed for the abandoned data
	// when empty, all tables are processed
	private static ArrayList<String> tablesToVerifyForAbandoned = new ArrayList<String>();
	
	// this maintains a collection of reverse relationships
	// the parent table is the key; for each column of the parent table there is a map
	// from each child table to the child column which refers to that parent column
	private static HashMap<DBTable, HashMap<DBColumn, HashMap<DBTable, DBColumn>>> reverseRelationships = new HashMap<DBTable, HashMap<DBColumn, HashMap<DBTable, DBColumn>>>();
	
	
	// relationships are grouped by their child table
	private static void addRelationship(DBRelationship relationship) {
		DBTable childTable = relationship.getChildTable();
		if (relationships.containsKey(childTable)) {
			relationships.get(childTable).add(relationship);
		} else {
			ArrayList<DBRelationship> newList = new ArrayList<DBRelationship>();
			newList.add(relationship);
			relationships.put(childTable, newList);
		}		
	}
	
	/**
	 * Creates the per-table and per-column maps on first use, so callers can add entries without
	 * preparing the nested structure first.
	 */
	private static void addReverseRelationship(DBTable parentTable, DBTable childTable, DBColumn parentColumn, DBColumn childColumn) {
		
		HashMap<DBColumn, HashMap<DBTable, DBColumn>> tableReverseRelationships = null;
		if (reverseRelationships.containsKey(parentTable)) {
			tableReverseRelationships = reverseRelationships.get(parentTable);
		} else {
			tableReverseRelationships = new HashMap<DBColumn, HashMap<DBTable, DBColumn>>();	
			reverseRelationships.put(parentTable, tableReverseRelationships);
		}
		
		
		
		HashMap<DBTable, DBColumn> colReverseRelationships = null;
		
		if (tableReverseRelationships.containsKey(parentColumn)) {
			colReverseRelationships = tableReverseRelationships.get(parentColumn);
		} else {
			colReverseRelationships = new HashMap<DBTable, DBColumn>();
			tableReverseRelationships.put(parentColumn, colReverseRelationships);
		}
		
		// Compares by identity. If this child table already maps to this exact child column,
		// nothing changes. Otherwise the put below keeps only one child column per child table for
		// a given parent column, and a different column replaces the earlier one.
		for (DBTable tempTable : colReverseRelationships.keySet()) {
			if (childTable == tempTable) {
				if (childColumn == colReverseRelationships.get(tempTable)) {
					return;
				}
			}
		}
		
		colReverseRelationships.put(childTable, childColumn);
	}
	
	
	public static void parseRelationship(Element el, DBTable childTable) {
		boolean isExtension = false;
		boolean isBlobReference = false;
		// A ForeignKey element uses the extension form, which names columns by table column names;
		// any other element names them by attribute names.
		if ("ForeignKey".equals(el.getNodeName())) {
			isExtension = true;
		}

		// if it is a blob reference, it will always be joined on to the DATA_ID
		// If it is a blob reference, we set the parent table to be the DATA_TABLE
		DBTable parentTable;
		// The BlobReference type is checked before the element form, so it sends both forms to the
		// data table.
		String type = el.getAttribute("Type");
		if ("BlobReference".equals(type)) {
			parentTable = getDataTable();
			isBlobReference = true;
		} else if (!isExtension) {
			String parentEntityName = el.getAttribute("ForeignEntity");
			parentTable = DBTableContainer.getTableForEntityName(parentEntityName);
			if (parentTable == null) {
				RuntimeException ex = new RuntimeException("Parent table with entity name " + parentEntityName + " not found.");
				throw ex;
			}
		} else {
			String parentTableName = el.getAttribute("ParentTableName");
			parentTable = DBTableContainer.getTable(parentTableName);
			if (parentTable == null) {
				RuntimeException ex = new RuntimeException("Parent table with table name " + parentTableName + " not found.");
				throw ex;
			}
		}
		
		// The check runs before anything is registered, so an ignored pair leaves no relationship
		// and no reverse entries.
		if (isRelationshipInIgnoreList(el, childTable, parentTable)) {
			return;
		}
		
		
		DBRelationship relationship = new DBRelationship();
		relationship.setChildTable(childTable);
		relationship.setParentTable(parentTable);
		
		// The relationship is registered before its columns are mapped, and the map is filled
		// through the same object afterwards.
		addRelationship(relationship);
		
		ArrayList<Element> attributesList = XmlUtils.getChildren(el, "Attribute");
		for (Element attr : attributesList) {
			String parentColumnStr;
			DBColumn childColumn;
			DBColumn parentColumn;
			if (!isExtension) {
				String childColumnStr = attr.getAttribute("Name");
				childColumn = childTable.getColumnByAttributeName(childColumnStr);
				if (childColumn == null) {
					RuntimeException ex = new RuntimeException("Column on table " + childTable.getName() + " not found. Column Attribute Name: " + childColumnStr);
					throw ex;
				}

				// Blob references always join on DATA_ID, which is looked up by column name even
				// in the attribute-name form.
				if (isBlobReference) {
					parentColumnStr = DATA_TABLE_KEY;
					parentColumn = parentTable.getColumn(parentColumnStr);
				} else {
					parentColumnStr = attr.getAttribute("ParentName");
					parentColumn = parentTable.getColumnByAttributeName(parentColumnStr);
				}			
			} else {
				String childColumnStr = attr.getAttribute("ColumnName");
				childColumn = childTable.getColumn(childColumnStr);
				if (childColumn == null) {
					RuntimeException ex = new RuntimeException("Column on table " + childTable.getName() + " not found. Column Name: " + childColumnStr);
					throw ex;
				}
				
				if (isBlobReference) {
					parentColumnStr = DATA_TABLE_KEY;
				} else {
					parentColumnStr = attr.getAttribute("ParentColumnName");
				}
				parentColumn = parentTable.getColumn(parentColumnStr);
			}
			
			// When the parent name matches no column, the name itself is kept as a literal value.
			// For example, a ParentName "X" that is not a parent column maps the child column to
			// the string "X".
			if (parentColumn == null) {
				relationship.addStaticRelationship(childColumn, parentColumnStr);
			} else {
				relationship.addColumnRelationship(childColumn, parentColumn);
				// Blob references and parent tables outside the abandoned-check list are kept out
				// of the reverse index.
				if (!isBlobReference && shouldProcessForAbandonedRecords(parentTable)) {
					addReverseRelationship(parentTable, childTable, parentColumn, childColumn);
				}
			}
			
		}
	}
	
	private static DBTable getDataTable() {
		return DBTableContainer.getTable(DATA_TABLE_NAME);
	}
	
	public static HashMap<DBTable, ArrayList<DBRelationship>> getAllRelationships() {
		return relationships;
	}
	
	
	public static HashMap<DBTable, HashMap<DBColumn, HashMap<DBTable, DBColumn>>> getAllReverseRelationships() {
		return reverseRelationships;
	}
	
	public static void addRelationshipElementToIgnore(Element e) {
		relationshipsElementsToIgnore.add(e);
	}
	
	public static void addTableToVerifyForAbandoned(String tableName) {
		tablesToVerifyForAbandoned.add(tableName);
	}

	
	/**
	 * Matches when an ignore element's TableName equals the child table name and either its
	 * ForeignTableName equals the parent table name or its non-empty XMLName equals this element's
	 * XMLName. For example, TableName "A" with ForeignTableName "B" ignores every A-to-B
	 * relationship.
	 */
	private static boolean isRelationshipInIgnoreList(Element relationshipEl, DBTable childTable, DBTable parentTable) {
		String childTableName = childTable.getName();
		String parentTableName = parentTable.getName();
		String xmlName = relationshipEl.getAttribute("XMLName");
		
		for (Element e : relationshipsElementsToIgnore) {
			String ignoreTableName = e.getAttribute("TableName");
			if (childTableName.equals(ignoreTableName)) {
				String ignoreForeignTableName = e.getAttribute("ForeignTableName");
				if (parentTableName.equals(ignoreForeignTableName)) {
					return true;
				}
				String ignoreXMLName = e.getAttribute("XMLName");
				if (!isVoid(ignoreXMLName)) {
					if (ignoreXMLName.equals(xmlName)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	private static boolean shouldProcessForAbandonedRecords(DBTable parTable) {
		// An empty list means every parent table is checked.
		if (tablesToVerifyForAbandoned.size() == 0) {
			return true;
		}
		
		return tablesToVerifyForAbandoned.contains(parTable.getName());
	}
	
	
	private static boolean isVoid(String s) {
		return s == null || "".equals(s);
	}
}
