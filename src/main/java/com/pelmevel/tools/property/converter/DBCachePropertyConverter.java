package com.pelmevel.tools.property.converter;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This is a property converter that parses a db class cache properties file and converts
 * it to the property metadata format.
 */
public class DBCachePropertyConverter implements IPropertyConverter {

	/**
	 * These are static and shared by every instance; processPropertiesFile replaces them with
	 * fresh ones on each call.
	 */
	private static YFCDocument doc = YFCDocument.createDocument("ExtnProperties");
	private static YFCElement elem = doc.getDocumentElement();
	
	private static YFCElement databaseProperties = elem.getChildElement("DatabaseProperties", true); 

	private static Properties prop = new Properties();
	
	/**
	 * Loads the file into prop and appends one PropertyMetadata entry per key under
	 * DatabaseProperties. The returned document holds only this file's entries.
	 */
	@Override
	public YFCDocument processPropertiesFile(String fileName) throws Exception {
		doc = YFCDocument.createDocument("ExtnProperties");
		elem = doc.getDocumentElement();
		databaseProperties = elem.getChildElement("DatabaseProperties", true);
		prop = new Properties();
		File file = new File(fileName);
		FileInputStream input = new FileInputStream(file);
		try {
			prop.load(input);
		} finally {
			input.close();
		}
		processProperties( file.getName());
		return doc;
	}
	private void processProperty(String basePropertyName, String value, String description, String datatype,  String modifiable,
			String dbSupport, String fileName) {

		// Each entry is built in its own document and then imported. Every entry gets the fixed
		// dbclassCache category and group, SYSTEM type, and no runtime, server or user override.
		YFCDocument propertyMetaDoc = YFCDocument.createDocument("PropertyMetadata");
		YFCElement propMetaElem = propertyMetaDoc.getDocumentElement();
		propMetaElem.setAttribute("Category", "dbclassCache");
		propMetaElem.setAttribute("BasePropertyName", basePropertyName.trim());
		propMetaElem.setAttribute("DataType", datatype);
		propMetaElem.setAttribute("DatabaseSupport", dbSupport);
		propMetaElem.setAttribute("PropertyFileReference", fileName);
		propMetaElem.setAttribute("Group", "dbclassCache");
		propMetaElem.setAttribute("PropertyType", "SYSTEM");
		propMetaElem.setAttribute("Modifiable", modifiable);
		propMetaElem.setAttribute("ModifiableAtRuntime", "N");
		propMetaElem.setAttribute("ServerOverride", "N");
		propMetaElem.setAttribute("UserOverride", "N");
		propMetaElem.setAttribute("Description", description);

		YFCElement propListElem = propMetaElem.createChild("PropertyList");
		YFCElement propElem = propListElem.createChild("Property");
		propElem.setAttribute("PropertyOverride", "BASE");
		propElem.setAttribute("FactoryValue", value.trim());

		databaseProperties.importNode(propMetaElem);
	}
	
	private void processProperties(String fileName) {
		Enumeration keys = prop.keys();
		
		while(keys.hasMoreElements()) {
			String description = null;
			String datatype = null;
			String modifiable = null;
			String dbSupport = null;
			String key = (String) keys.nextElement();
			// Keys starting with "sci" are the global cache settings and are modifiable. An sci
			// key not listed below keeps a null description and datatype.
			if(key.startsWith("sci")) {
				if("sci.globalcache.count.size".equals(key)) {
					description = "This is the number of select statements that count records that will be cached.";
					datatype = "Integer";
				}
				if("sci.globalcache.select.size".equals(key)) {
					description = "This is the number of select statements that return a single record that will be cached.";
					datatype = "Integer";
				}
				if("sci.globalcache.list.size".equals(key)) {
					description = "This is the number of select statements that return multiple records that will be cached.";
					datatype = "Integer";
				}
				if("sci.globalcache.object.size".equals(key)) {
					description = "This is the total number of resulting database objects across the select and list caches that will be cached.  If this limit is reached, all database caches for the table are dropped";
					datatype = "Integer";
				}
				if("sci.globalcache.object.maxobjectsize".equals(key)) {
					description = "Default maximum size of the object database cache for a given table in Kbytes. This is the total size of resulting database objects across the select and list caches that will be cached. If this limit is reached, all database caches for the table are dropped.";
					datatype = "Integer";
				}
				if("sci.globalcache.object.sizebasedAlgo".equals(key)) {
					description = "Indicates whether the size based caching is enabled for the database tables. \nValid values: \ntrue: Enable size based caching. \nfalse: (default) Disable size based caching.";
					datatype = "Boolean";
				}
				modifiable = "Y";
				dbSupport = "Y";
			}
			else {
				// Every other key names a table's cache home class and is read-only. The table
				// name is the text before the first dot, so "ABC.home" gives "ABC"; a key without
				// a dot is the table name as a whole.
				int index = key.indexOf('.');
				String tableName = index < 0 ? key : key.substring(0, index);
				description = "DBCacheHome class for table " + tableName;
				datatype = "String";
				modifiable = "N";
				dbSupport = "Y";
			}
			processProperty(key, prop.getProperty(key), description, datatype, modifiable, dbSupport, fileName);
		}
	}
}
