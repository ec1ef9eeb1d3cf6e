/*
 * Reads configuration properties from the property table, choosing among BASE, SERVER and USER
 * override rows for the current user, the server name and the jvminstance system property.
 * getPropertyFromDB and getPropertyRecordFromDB resolve one property, while getPropertiesFromDB
 * builds Properties for a whole category. Both paths register a key with PLTDBPropertyTracker for
 * the length of the lookup and return null if that key is already in progress. They also
 * initialize YCPCacheSetup before querying. A database context is created and closed per lookup
 * unless the caller passes one in.
 */
package com.pelmevel.ycp.propmgmt.helper;

import com.obbenor.woodstock.util.frame.interfaces.IProperty;
import com.pelmevel.shared.dbclasses.YFS_PropertyDBHome;
import com.pelmevel.shared.dbi.YFS_Property;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPAppStampingInfo;
import com.pelmevel.ycp.core.YCPCacheSetup;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCUserContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PLTPropertyHelper implements IProperty
{
	private static YFCLogCategory cat = YFCLogCategory.instance(PLTPropertyHelper.class);

	public PLTPropertyHelper()
	{
	}

	/** 
	 * This method will retrieve Property Value from YFS_Property
	 * Property is searched in following hierarchy : User_Override, Server_Override, Base_Property.
	 * "Category" is the category/grouping name for this property type
	 * "BasePropertyName" is the property to be fetched
	 */
	public String getPropertyFromDB(String category, String basePropertyName) 
	{
		// Passes a null context so that getProperty opens and closes its own. The result is also
		// null when the lookup is already in progress.
		YFS_Property prop = this.getPropertyRecordFromDB(null, category, basePropertyName);
		String propVal = null;
		if(prop == null){
			propVal = null;
		}
		else {
			propVal = prop.getProperty_Value();
		}
		return propVal;
	}
	
	private YFS_Property getProperty(YFSContext existingContext, String category, String basePropertyName)
	{
		List<YFS_Property> propertyList = new ArrayList<YFS_Property>();
		YFSContext ctx = null;
		boolean useExistingContext = existingContext != null;
		try
		{
			if (useExistingContext)
			{
				ctx = existingContext;
			}
			else
			{
				ctx = createContext();	
			}
			if(cat.isVerboseEnabled()){
				cat.verbose("Fetching:" + category+":"+basePropertyName );
			} 
			PLTQueryBuilder pltQry = new PLTQueryBuilder();
			pltQry.appendString ("CATEGORY","=",category);
			pltQry.appendAND();
			pltQry.appendString("BASE_PROPERTY_NAME", "=", basePropertyName);
			// Descending order on the override column puts USER rows before SERVER rows and SERVER
			// rows before BASE rows. The selection loop below relies on that order.
			pltQry.appendOrderBy("PROPERTY_OVERRIDE DESC");
			propertyList = YFS_PropertyDBHome.getInstance().listWithWhere(ctx, pltQry, Integer.MAX_VALUE);
			int size = propertyList.size();
			// A single row is returned whatever its override type or name, even a USER or SERVER
			// row meant for another user or server.
			if (size ==0)
			{
				return null;
			}
			else if (size ==1)
			{
				return propertyList.get(0);
			}
			else
			{
				boolean bJVMInstancePassed = false;
				boolean serverOverrideFound = false;
				String user = YFCUserContext.getInstance().getUserId();
				String jvmInstance = System.getProperty("jvminstance");
				String server = YCPAppStampingInfo.getInstance().getServerName();
						 
				// When the jvminstance system property is set, SERVER rows are matched against it
				// instead of against the server name.
				if (!YFCCommon.isStringVoid(jvmInstance))
					bJVMInstancePassed = true;
				
				YFS_Property propObj = null;
				// Trace with rows USER(otheruser), SERVER(srvA), BASE, run without jvminstance. On
				// srvA the SERVER row is taken and the BASE row then stops the loop. On srvB
				// nothing matches until BASE, which is taken. A matching USER row or a matching
				// jvminstance row ends the search at once.
				for(YFS_Property prop : propertyList)
				{
					String propertyOverride = prop.getProperty_Override();
					String propertyOverrideName = prop.getProperty_Override_Name();
					String value = prop.getProperty_Value();

					if ("USER".equals(propertyOverride))
					{
						if (user != null && propertyOverrideName != null && user.equals(propertyOverrideName)){
							propObj = prop;
							if(cat.isVerboseEnabled()){
								cat.verbose("user override found");
							}
							break;
						}
					}
					else if ("SERVER".equals(propertyOverride))
					{
						if(!bJVMInstancePassed){
							if ( server != null && propertyOverrideName != null && server.equals(propertyOverrideName)){
								propObj = prop;
								serverOverrideFound = true;
							}
						}
						else if ( propertyOverrideName != null && jvmInstance.equals(propertyOverrideName)){
							propObj = prop;
							if(cat.isVerboseEnabled()){
								cat.verbose("jvminstance override found");
							}
							break;
						}
					}
					else if ("BASE".equals(propertyOverride))
					{
						if (!serverOverrideFound){
							propObj = prop;
							continue;
						}
						else{
							break;
						}
					}
				}
				// Null when several rows exist but none matches and there is no BASE row.
				return propObj ;
			}
		}
		finally
		{
			// Closes only contexts it created itself.
			if (!useExistingContext)
			{
				closeContext(ctx);		
			}
		}
	}
	public Properties getPropertiesFromDB(String category) {
		// The tracker key here is the bare category, so it does not collide with the
		// length-prefixed keys used for single properties. Null, not an empty Properties, is
		// returned while the category is in progress.
		boolean dbCallInProgress = PLTDBPropertyTracker.getInstance().isDBCallInProgress(category);
		if(dbCallInProgress){
			if(cat.isDebugEnabled()){
				cat.debug("db call inprogress..returning null");
			}
			return null;
		}
		Properties prop = null;
		try {
			// The call is registered before cache initialization, so a lookup of the same key
			// reached during initialization returns null instead of querying again.
			PLTDBPropertyTracker.getInstance().startDBCall(category);
	  		if(!YCPCacheSetup.getInstance().isCacheLoaded()){
	  			YCPCacheSetup.getInstance().init();
	  		}
	  		prop = getProperties(category);
		}
		finally {
			// Runs in finally, so a failed lookup does not leave the key marked as in progress.
			PLTDBPropertyTracker.getInstance().completeDBCall(category);
		}
		return prop;
		
	}
	protected YFSContext createContext()
	{
		YCPContext dbCtx = null;
		try
		{
			// Any failure is turned into a YFCException without its cause.
			dbCtx = new YCPContext("admin", "DbProperty");
			return dbCtx;
		}
		catch (Exception ex)
		{
			throw new YFCException("Error creating database connection.");
		}
	}

	protected void closeContext(YFSContext dbCtx)
	{
		if (dbCtx != null)
		{
			dbCtx.close();
		}
	}
	private Properties getProperties(String category)
	{
		Properties propertyMap = new Properties();
		List<YFS_Property> propertyList = new ArrayList<YFS_Property>();
		YFSContext ctx = null;
		try
		{

			ctx = createContext();
			
			if(cat.isVerboseEnabled()){
				cat.verbose("Fetching:" + category );
			} 
			PLTQueryBuilder pltQry = new PLTQueryBuilder();
			pltQry.appendString ("CATEGORY","=",category);
			// Precedence comes from the order in which the maps are merged, not from this
			// ordering. The ordering only decides which duplicate row inside one tier is put last
			// and wins.
			pltQry.appendOrderBy("PROPERTY_OVERRIDE ");
			propertyList = YFS_PropertyDBHome.getInstance().listWithWhere(ctx, pltQry, Integer.MAX_VALUE);

			String user = YFCUserContext.getInstance().getUserId();
			String jvmInstance = System.getProperty("jvminstance");
			String server = YCPAppStampingInfo.getInstance().getServerName();
			Map<String,String>  userMap = new HashMap<String,String>();
			Map<String,String>  serverMap = new HashMap<String,String>();
			Map<String,String>  jvmMap = new HashMap<String,String>();
			Map<String,String>  baseMap = new HashMap<String,String>();
			for(YFS_Property prop : propertyList)
			{
				String propertyName = prop.getBase_Property_Name();
				String propertyOverride = prop.getProperty_Override();
				String propertyOverrideName = prop.getProperty_Override_Name();
				String value = prop.getProperty_Value();
				// Properties, being a Hashtable, rejects null values, so missing values become
				// empty strings.
				if(value == null)
					value="";
				if ("USER".equals(propertyOverride))
				{
					if (user != null && propertyOverrideName != null && user.equals(propertyOverrideName)){
						userMap.put(propertyName, value);
					}
				}
				else if ("SERVER".equals(propertyOverride))
				{

					if ( server != null && propertyOverrideName != null && server.equals(propertyOverrideName)){
						serverMap.put(propertyName, value);
					}
					// Unlike getProperty, one SERVER row can match both the server name and the
					// jvminstance. It then fills both maps, and the jvm entry wins when they are
					// merged.
					if ( jvmInstance != null && propertyOverrideName != null && jvmInstance.equals(propertyOverrideName)){
						jvmMap.put(propertyName, value);
					}
				}
				else if ("BASE".equals(propertyOverride))
				{
					baseMap.put(propertyName, value);
				}
			}
			// later maps override earlier ones: base, server, jvm instance, user
			propertyMap.putAll(baseMap);
			propertyMap.putAll(serverMap);
			propertyMap.putAll(jvmMap);
			propertyMap.putAll(userMap);
		}
		finally
		{
			
				closeContext(ctx);
			
		}
		
		return propertyMap;
	}
	protected YFS_Property getPropertyRecordFromDB(YFSContext ctx, String category, String basePropertyName)
	{
		//check if db call is not inprogress. This can occur only when same
		//property is being fetched while we are already fetching the same property
		String key = String.valueOf(category).length() + ":" + category + basePropertyName;
		// Example: category "ABC" with property "x" gives "3:ABCx". The length prefix keeps it
		// apart from category "AB" with property "Cx", which gives "2:ABCx".
		boolean dbCallInProgress = PLTDBPropertyTracker.getInstance().isDBCallInProgress(key);
		if(dbCallInProgress){
			if(cat.isDebugEnabled()){
				cat.debug("db call inprogress..returning null");
			}
			return null;
		}
		YFS_Property prop = null;
		try {
			PLTDBPropertyTracker.getInstance().startDBCall(key);
	  		if(!YCPCacheSetup.getInstance().isCacheLoaded()){
	  			YCPCacheSetup.getInstance().init();
	  		}
	  		prop = getProperty(ctx,category, basePropertyName );
		}
		finally {
			PLTDBPropertyTracker.getInstance().completeDBCall(key);
		}
		return prop;
		
	}

	
}
