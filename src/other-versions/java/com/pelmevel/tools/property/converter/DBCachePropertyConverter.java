package com.pelmevel.tools.property.converter;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class DBCachePropertyConverter implements IPropertyConverter {

	/**
	 * These fields are static and shared by every instance; processPropertiesFile replaces them
	 * with fresh ones on each call.
	 */
	private static YFCDocument doc = YFCDocument.createDocument("ExtnProperties");
	private static YFCElement elem = doc.getDocumentElement();
	private static YFCElement databaseProperties = elem.getChildElement(
			"DatabaseProperties", true);

	private static Properties prop = new Properties();

	public DBCachePropertyConverter() {
	}

	/**
	 * Returns a new document holding only this file's entries.
	 */
	public YFCDocument processPropertiesFile(String fileName) throws Exception {
		doc = YFCDocument.createDocument("ExtnProperties");
		elem = doc.getDocumentElement();
		databaseProperties = elem.getChildElement("DatabaseProperties", true);
		prop = new Properties();
		File file = new File(fileName);
		FileInputStream in = new FileInputStream(file);
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		processProperties();

		return doc;

	}

	/**
	 * Builds one PropertyMetadata entry with a single BASE override whose FactoryValue is the
	 * trimmed value, and appends it under DatabaseProperties.
	 */
	private void processProperty(String basePropertyName, String value,
			String description, String serverOverride, String modifiable) {
		YFCDocument propertyMetaDoc = YFCDocument
				.createDocument("PropertyMetadata");
		YFCElement propMetaElem = propertyMetaDoc.getDocumentElement();

		propMetaElem.setAttribute("Category", "dbclassCache");
		propMetaElem.setAttribute("BasePropertyName", basePropertyName.trim());
		propMetaElem.setAttribute("Modifiable", modifiable);
		propMetaElem.setAttribute("ModifiableAtRuntime", "N");
		propMetaElem.setAttribute("ServerOverride", serverOverride);
		propMetaElem.setAttribute("UserOverride", "N");
		propMetaElem.setAttribute("Description", description);

		YFCElement propListElem = propMetaElem.createChild("PropertyList");
		YFCElement propElem = propListElem.createChild("Property");

		propElem.setAttribute("PropertyOverride", "BASE");
		propElem.setAttribute("FactoryValue", value.trim());

		databaseProperties.importNode(propMetaElem);
	}

	/**
	 * These three values are set for each key. An "sci" key other than the four listed gets a
	 * null description.
	 */
	private void processProperties() {
		Enumeration oe = prop.keys();
		String description = null;
		String serverOverride = null;
		String modifiable = null;

		while (oe.hasMoreElements()) {
			String key = (String) oe.nextElement();
			if (key.startsWith("sci")) {
				// sci properties
				description = null;
				if ("sci.globalcache.count.size".equals(key)) {
					description = "cache size for count queries";
				}

				if ("sci.globalcache.select.size".equals(key)) {
					description = "cache size for select queries";
				}

				if ("sci.globalcache.list.size".equals(key)) {
					description = "cache size for list queries";
				}

				if ("sci.globalcache.object.size".equals(key)) {
					description = "cache size for object queries";
				}

				serverOverride = "Y";
				modifiable = "Y";

			} else {
				// The table name is the text before the first dot, so "ORDERS.x" gives "ORDERS"; a
				// key without a dot is the table name as a whole.
				int index = key.indexOf('.');
				String tableName = index < 0 ? key : key.substring(0, index);
				description = "DBCache class for table " + tableName;
				serverOverride = "N";
				modifiable = "N";

			}

			processProperty(key, prop.getProperty(key), description,
					serverOverride, modifiable);
		}
	}
}
