/*
 * Adapts the property helper to reuse the context held by ConfigCommonUtils and to answer lookups
 * only when switched on and the connection service is initialised. Single-property values are
 * memoised in a static cache keyed by prefix and name. The same cache object is the lock for all
 * three lookup methods. A lookup whose key the tracker reports as already in progress returns an
 * empty result instead of calling the superclass again.
 */
package com.pelmevel.tools.ydk.config;

import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.pelmevel.shared.dbi.YFS_Property;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.util.YDKSimpleCache;
import com.pelmevel.ycp.propmgmt.helper.PLTDBPropertyTracker;
import com.pelmevel.ycp.propmgmt.helper.PLTPropertyHelper;

import java.util.Properties;

public class YDKPropertyHelper extends PLTPropertyHelper
{
    @Override
    protected void closeContext(YFSContext context)
    {
    	// The shared context belongs to ConfigCommonUtils, so only contexts created by the
    	// superclass are closed here.
    	if(context != ConfigCommonUtils.getContext())
    	{
    		super.closeContext(context);
    	}
    }

    @Override
    protected YFSContext createContext()
    {
	    // Prefers the shared context; a new one is created only when none is set.
	    YFSContext ret = ConfigCommonUtils.getContext();
	    if(ret == null)
	    {
	    	ret = super.createContext();
	    }
	    return ret;
    }

    @Override
    protected YFS_Property getPropertyRecordFromDB(YFSContext context, String prefix, String propertyName)
    {
    	synchronized(cache)
    	{
    	    // Disabled or already-running lookups yield null, which callers see as no record.
    	    if(!enabled())
    	        return null;

    	    if(this.isDBCallInProgress(prefix, propertyName))
    	    {
    	    	return null;
    	    }

    	    // The shared context, when present, is used in place of the one passed in.
    	    YFSContext activeContext = ConfigCommonUtils.getContext();
    	    if(activeContext == null)
    	    {
    	    	return super.getPropertyRecordFromDB(context, prefix, propertyName);
    	    }
    	    return super.getPropertyRecordFromDB(activeContext, prefix, propertyName);
    	}
    }

    private static YDKSimpleCache<String, String> cache = new YDKSimpleCache<String, String>(1000);

    @Override
    public String getPropertyFromDB(String prefix, String propertyName)
    {
    	synchronized(cache)
    	{
		    if(!enabled())
		        return null;

		    if(this.isDBCallInProgress(prefix, propertyName))
    	        return null;

		    // With prefix "yfs" and name "x" the cache key is "yfs|x".
		    String key = prefix + "|" + propertyName;
    	    // Nothing in this class removes entries, so a value read once keeps being served from
    	    // the cache.
    	    if(cache.containsKey(key))
    	    {
        	    return cache.get(key);
    	    }

    	    // Get the property from propman
		    String val = super.getPropertyFromDB(prefix, propertyName);
		    cache.put(key, val);
		    return val;
    	}
    }

    private boolean isDBCallInProgress(String prefix)
    {
	    return PLTDBPropertyTracker.getInstance().isDBCallInProgress(prefix);
    }

    private boolean isDBCallInProgress(String prefix, String propertyName)
    {
    	// The same tracker key as PLTPropertyHelper.getPropertyRecordFromDB: "yfs" and "x" give
    	// "3:yfsx".
    	final String key = String.valueOf(prefix).length() + ":" + prefix + propertyName;
	    return PLTDBPropertyTracker.getInstance().isDBCallInProgress(key);
    }

	/**
	 * Static switch shared by every instance; while it is false all lookups return null or an
	 * empty Properties.
	 */
	private static boolean enabled = false;
    public static void setEnabled(boolean b)
    {
    	enabled = b;
    }

    private boolean enabled()
    {
    	// Both the switch and an initialised connection service are required.
    	return enabled && ConnectionService.isInitialized();
    }

    @Override
    public Properties getPropertiesFromDB(String prefix)
    {
    	synchronized(cache)
    	{
		    if(!enabled())
		        return new Properties();

		    // Checks the tracker with the prefix alone, unlike the single-property lookups.
		    if(this.isDBCallInProgress(prefix))
    	        return new Properties();

		    return super.getPropertiesFromDB(prefix);
    	}
    }
}
