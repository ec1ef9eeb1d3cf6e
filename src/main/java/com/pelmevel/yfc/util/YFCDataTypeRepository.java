package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data types by name, read from DataTypes documents: one DataType element per type with the
 * attributes Name, Type (the DB type), Size, DecimalDigits, NegativeAllowed, XMLType and
 * DisplaySeconds. A DBType child whose Name equals the DB_VENDOR system property overrides Type,
 * Size and DecimalDigits for that database. The singleton starts with the classpath data types and
 * data type map of YFCDataTypeManager; each parse adds a document, and on the same Name the type
 * parsed last wins.
 */
public class YFCDataTypeRepository {

	private static YFCDataTypeRepository instance = null;

	private final Map<String, DataType> dbTypes = new HashMap<String, DataType>();
	private final Map<String, DataType> xmlTypes = new HashMap<String, DataType>();
	private final ArrayList<YFCElement> dataTypesElements = new ArrayList<YFCElement>();
	private final ArrayList<YFCElement> dataTypesMapElements = new ArrayList<YFCElement>();

	public static synchronized YFCDataTypeRepository getInstance() {
		if (instance == null) {
			YFCDataTypeRepository repos = new YFCDataTypeRepository();
			YFCDataTypeManager oMgr = new YFCDataTypeManager();
			YFCDocument doc = oMgr.getDataTypeXML();
			if (doc != null) {
				repos.parse(doc.getDocumentElement());
			}
			YFCDocument mapDoc = oMgr.getDataTypeMapXML();
			if (mapDoc != null) {
				repos.dataTypesMapElements.add(mapDoc.getDocumentElement());
			}
			instance = repos;
		}
		return instance;
	}

	public synchronized void parse(YFCElement dataTypes) {
		String vendor = System.getProperty("DB_VENDOR");
		for (YFCElement e : dataTypes.getChildren("DataType")) {
			String name = e.getAttribute("Name");
			if (YFCCommon.isVoid(name)) {
				continue;
			}
			DataType dbType = new DataType(name, e.getAttribute("Type"), e);
			if (!YFCCommon.isVoid(vendor)) {
				for (YFCElement db : e.getChildren("DBType")) {
					if (vendor.equals(db.getAttribute("Name"))) {
						dbType = new DataType(name, db.getAttribute("Type", dbType.getType()), e);
						dbType.size = db.getIntAttribute("Size", dbType.size);
						dbType.decimalDigits = db.getIntAttribute("DecimalDigits", dbType.decimalDigits);
					}
				}
			}
			dbTypes.put(name, dbType);
			if (YFCCommon.isVoid(e.getAttribute("XMLType"))) {
				xmlTypes.remove(name);
			} else {
				xmlTypes.put(name, new DataType(name, e.getAttribute("XMLType"), e));
			}
		}
		dataTypesElements.add(dataTypes);
	}

	/** The data type as stored in the database, or null for an unknown name. */
	public synchronized DataType getDBDataType(String name) {
		return dbTypes.get(name);
	}

	/** The data type as written in XML, or null when the type has no XMLType of its own. */
	public synchronized DataType getXMLDataType(String name) {
		return xmlTypes.get(name);
	}

	/** The parsed DataTypes root elements in parse order, or null if none. */
	public synchronized ArrayList getDataTypesElementList() {
		return dataTypesElements.isEmpty() ? null : new ArrayList<YFCElement>(dataTypesElements);
	}

	/** The data type map root elements, or null if none was found. */
	public synchronized ArrayList getDataTypesMapElementList() {
		return dataTypesMapElements.isEmpty() ? null : new ArrayList<YFCElement>(dataTypesMapElements);
	}

	public static class DataType {

		private final String name;
		private final String type;
		private int size;
		private int decimalDigits;
		private final boolean negativeAllowed;
		private final boolean displaySeconds;

		DataType(String name, String type, YFCElement e) {
			this.name = name;
			this.type = type;
			this.size = e.getIntAttribute("Size", 0);
			this.decimalDigits = e.getIntAttribute("DecimalDigits", 0);
			this.negativeAllowed = e.getBooleanAttribute("NegativeAllowed", true);
			this.displaySeconds = e.getBooleanAttribute("DisplaySeconds", false);
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getSize() {
			return size;
		}

		public int getDecimalDigits() {
			return decimalDigits;
		}

		public boolean isNegativeAllowed() {
			return negativeAllowed;
		}

		public boolean isDisplaySeconds() {
			return displaySeconds;
		}

		public boolean isNumeric() {
			return "NUMBER".equals(type) || "SCI_INT".equals(type) || "SCI_LONG".equals(type)
					|| "QUANTITY".equals(type);
		}

		/** The largest whole number that fits in Size digits less DecimalDigits, e.g. 999 for 5,2. */
		public double getMaxValue() {
			return Math.pow(10, Math.max(size - decimalDigits, 0)) - 1;
		}

		/** The largest value with all decimal digits, e.g. 999.99 for 5,2. */
		public Double getMaxDecimalValue() {
			return Double.valueOf(Math.pow(10, Math.max(size - decimalDigits, 0)) - Math.pow(10, -decimalDigits));
		}

		public double getMinValue() {
			return negativeAllowed ? -getMaxValue() : 0;
		}
	}
}
