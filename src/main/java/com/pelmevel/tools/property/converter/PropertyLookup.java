/*
 * Answers three questions about a property key of the form category + "." + base name: is it
 * stored in the database, may it be modified, and what is its data type. One shared instance is
 * built on first use. It runs a PropertyConverter in validate mode over the configured property
 * directory, then indexes each PropertyMetadata element of the converter's result by that key. The
 * query methods read the index only when database property management is on in the si_config
 * settings; otherwise, and for unknown keys, each returns a fixed default.
 */
package com.pelmevel.tools.property.converter;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;

public class PropertyLookup
{
	/**
	 * Volatile, so a thread that sees a non-null value in the unsynchronized first check also sees
	 * the fully built instance.
	 */
	private static volatile PropertyLookup _lookup = null;
	
	/**
	 * Both settings are read once, when the class loads, and apply to every later lookup.
	 */
	private static boolean useDBProperty = Manager.getBooleanProperty("si_config", "DATABASE_PROPERTY_MANAGEMENT", false);
	private static String propDirectory = Manager.getProperty("si_config", "PROP_DIR");
	
	/**
	 * Diagnostic entry point: for each sample key it prints
	 * "key--->managedInDatabase:modifiable:dataType".
	 */
	public static void main(String args[])
	{			
		checkProperty("yfs.log4j" + "." + "configuration");
		checkProperty("yfs.authonlyservlet" + "." + "validate" + "." + "authentication");
		checkProperty("logService");
		checkProperty("yfs.yfs" + "." + "logall");
		checkProperty("afcjmx" + "." + "enable" + "." + "mbean");
		checkProperty("elasticsearch" + "." + "yfs" + "." + "index" + "." + "field" + "." + "mapping" + "." + "types");
		checkProperty("elasticsearch" + "." + "http" + "." + "enabled");
		checkProperty("dbclassCache" + "." + "YFS_ORDER_LINE_TYPE" + "." + "class");
		checkProperty("xapirest" + "." + "yif" + "." + "httpapi" + "." + "url");
		checkProperty("success360" + "." + "success360" + "." + "clientID");
		checkProperty("success360" + "." + "success360" + "." + "hour");
		checkProperty("yfs" + "." + "api" + "." + "colony" + "." + "indexer" + "." + "ssi" + "." + "class");
	}
		private static void checkProperty(String property) {
		PropertyLookup pl = PropertyLookup.getInstance();
		System.out.println(property + "--->" + pl.IsManagedInDatabase(property) + ":" + pl.IsModifiable(property) + ":" + pl.getDataType(property));
	}
	
	public static PropertyLookup getInstance() 
	{
		return PropertyLookup.getInstance("WARN");		
	}	

	/**
	 * Double-checked locking. The log level matters only on the first successful call; later calls
	 * return the existing instance whatever level they pass. If construction throws, the exception
	 * is wrapped in YFCException and _lookup stays null, so the next call builds again.
	 */
	public static PropertyLookup getInstance(String logLevel) 
	{			
		if (_lookup == null) 
		{
			synchronized(PropertyLookup.class) 
			{
				if (_lookup == null) 
				{
					try
					{
						initialize(logLevel);
					}
					catch(Exception e)
					{
						throw new YFCException(e);
					}
				}
			}
		}
		return _lookup;
	}

	private static synchronized void initialize(String logLevel) throws Exception
	{
		if (_lookup ==  null) 
		{
			_lookup = new PropertyLookup(logLevel);
		}
	}

	/**
	 * Keyed by Category + "." + BasePropertyName, e.g. category "a" and base name "b.c" give
	 * "a.b.c", the form the query methods expect.
	 */
	private HashMap<String, Property> _propertyLookupMap = new HashMap<String, Property>();
	
	private PropertyLookup(String logLevel) throws Exception
	{
		PropertyConverter pc = readProperties(logLevel);
		loadPropertyMap(pc);
	}
	
	private PropertyConverter readProperties(String logLevel) throws Exception
	{
		PropertyConverter pc = new PropertyConverter();
		String logging = "Y";
		// An empty log level turns converter logging off ("-logging N"), but the empty level is
		// still passed as "-logLevel".
		if("".equals(logLevel)) {
			logging = "N";
		}
		
		final String[] args = new String[] {
			"-logging", logging,
			"-logLevel", logLevel,
			"-mode", "validate",
			"-inputDir", propDirectory,
			"-audit", "N",
			"-loadCache", "N"
		};
			
		// The options are applied first, then the property files are read, then the extension
		// converter files.
		pc.handleArguments(args);
			
		pc.readPropertiesFiles();
		pc.processExtnConverterFiles();
		return pc;
	}
	
	private void loadPropertyMap(PropertyConverter pc) 
	{
		for (YFCElement propMetaElem : pc.getPropertyListElem().getChildren("PropertyMetadata"))
		{
			String category = propMetaElem.getAttribute("Category");
			String propertyName = propMetaElem.getAttribute("BasePropertyName");
			String lookupKey = category + "." + propertyName;
			
			// The first definition of a key wins
			if (!_propertyLookupMap.containsKey(lookupKey)) 
			{
				_propertyLookupMap.put(lookupKey, getPropertyMetaDefinition(propMetaElem));
			}
		}
	}
	
	private Property getPropertyMetaDefinition(YFCElement propMetaElem)
	{
		Property prop = new Property();
		prop.setBasePropertyName(propMetaElem.getAttribute("BasePropertyName"));
		prop.setCategory(propMetaElem.getAttribute("Category"));
		prop.setModifiable(propMetaElem.getAttribute("Modifiable"));
		prop.setModifiableAtRuntime(propMetaElem.getAttribute("ModifiableAtRuntime"));
		prop.setPropertyType(propMetaElem.getAttribute("DataType"));
		// DatabaseSupport is read as a boolean; the other metadata attributes are stored as the
		// strings found.
		prop.setIsDatabaseSupported(propMetaElem.getBooleanAttribute("DatabaseSupport"));
		
		//Only the first child of the property list is used.
		YFCElement propListElem = propMetaElem.getChildElement("PropertyList");
		if (!YFCCommon.isVoid(propListElem)) {
			YFCElement propElem = propListElem.getChildElement("Property");
			if (!YFCCommon.isVoid(propElem)) {
				prop.setPropertyValue(propElem.getAttribute("FactoryValue"));
			}
		}
		
		return prop;
	}
	
	public boolean IsManagedInDatabase(String property) 
	{
		// With database management off, every key reports false whatever its metadata says; keys
		// missing from the map also give false.
		if(useDBProperty) 
		{
			Property prop = _propertyLookupMap.get(property);
			if(!YFCCommon.isVoid(prop)) 
			{
				return prop.getIsDatabaseSupported();
			}
		}
		
		return false;
	}
	
	public boolean IsModifiable(String property) 
	{
		if(useDBProperty) 
		{
			Property prop = _propertyLookupMap.get(property);
			if(!YFCCommon.isVoid(prop)) 
			{
				// Modifiable is kept as a string and interpreted by Utils.isTrue only at query
				// time.
				return Utils.isTrue(prop.getModifiable());
			}
		}
		
		// Unknown keys, and every key when database management is off, count as modifiable.
		return true;
	}
	
	public String getDataType(String property) 
	{
		if(useDBProperty) 
		{
			Property prop = _propertyLookupMap.get(property);
			if(!YFCCommon.isVoid(prop)) 
			{
				return prop.getPropertyType();
			}
		}
		
		// null means no data type is known, either because the key is absent or because database
		// management is off.
		return null;
	}
}
