/*
 * Process-wide singleton that keeps one NamedObject per group and user exit key, built from the
 * user exit records, and hands out Locks from them. getLockable() reloads the map whenever it is
 * flagged stale or lacks the key, then delegates to that NamedObject's getLock().
 * initialize(group) opens a short-lived context for the load and closes it in finally. Loading
 * registers this manager as a cache listener, and each cache change clears the flag so the next
 * request reloads. A reload updates limits on existing NamedObjects rather than replacing them, so
 * Locks already issued stay tied to the same lists.
 */
package com.pelmevel.ycp.core.lock;

import com.pelmevel.shared.dbclasses.YFS_User_Exit_ImplDBCacheHome;
import com.pelmevel.shared.dbclasses.YFS_User_Exit_ImplDBHome;
import com.pelmevel.shared.dbi.YFS_User_Exit_Impl;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YCPLockManager implements CacheChangeListener {
	/**
	 * Keyed by NamedObjectKey. The map is synchronized because getLockableNamedMapForUserExit()
	 * exposes it and initializeUE(String, Object) writes it without this object's monitor.
	 */
	private static Map oNames = Collections.synchronizedMap(new HashMap());
	private static YCPLockManager _thisInstance = new YCPLockManager();
	private static boolean _initialized = false;
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPLockManager.class);
	
	private YCPLockManager()
	{
	}
	public static YCPLockManager getInstance()
	{
		return _thisInstance;
	}
	public Map getLockableNamedMapForUserExit()
	{
		return oNames;
	}
	public synchronized Lockable getLockable(String group, String key)
	{
		NamedObject.NamedObjectKey obj = new NamedObject.NamedObjectKey(group, key);
		if(!_initialized || !oNames.containsKey(obj))
		{
			// Cleared so the nested initialize(ctx, group) does not return early.
			_initialized = false;
			initialize(group);
		}
			
		NamedObject o = (NamedObject)oNames.get(obj);
		return o.getLock();
	}
	public synchronized void initialize(String group)
	{
		YFSContext ctx = null;
        try
        {
            ctx = new YCPContext("UEThread", "UEThread");
            initialize(ctx, group);
        }
        catch(Exception e)
        {
            throw new YFCException(e, "YFC0003");
        }
        finally
        {
        	if(ctx != null)
        		ctx.close();
        }
	}
	public synchronized void initialize(YFSContext ctx, String group)
	{
		if(_initialized)
			return;
		initializeUE(ctx, group);
		_initialized = true;
	}
	private synchronized void initializeUE(YFSContext ctx, String group)
	{
	    YFS_User_Exit_ImplDBCacheHome.getInstance().registerCacheChangeListener(this);
	    
		// An empty where clause with Integer.MAX_VALUE as limit loads every user exit record.
		List lUEImpl = YFS_User_Exit_ImplDBHome.getInstance().listWithWhere(ctx, "", Integer.MAX_VALUE);
		Iterator it = lUEImpl.iterator();
		while(it.hasNext())
		{
			YFS_User_Exit_Impl oUEImpl = (YFS_User_Exit_Impl)it.next();
			NamedObject.NamedObjectKey obj = new NamedObject.NamedObjectKey(group, oUEImpl.getUser_Exit_Impl_Key());
			NamedObject o = (NamedObject)oNames.get(obj);
			if(o == null)
			{
				o = new NamedObject(group, oUEImpl.getUser_Exit_Impl_Key(), oUEImpl.getCalls_Per_Jvm(), 
												oUEImpl.getWaiting_Calls(), oUEImpl.getWait_Time() * 1000L);
				oNames.put(obj, o);
			}
			else
			{
				o.setMaxCount(oUEImpl.getCalls_Per_Jvm());
				o.setQueueCount(oUEImpl.getWaiting_Calls());
				o.setWaitTime(oUEImpl.getWait_Time() * 1000L);
			}
		}
	}
    public synchronized void cacheChanged(CacheChangeEvent arg0) {
        cat.debug("Received a refresh notification. Will rebuild YCPLockManager on next request...");
        _initialized = false;
    }

    /**
     * Replaces any NamedObject already mapped for this key, unlike the context variant, which
     * updates limits in place; does not touch the initialized flag.
     */
    public void initializeUE(String group, Object inO)
	{
		YFS_User_Exit_Impl oUEImpl = (YFS_User_Exit_Impl)inO;
		NamedObject.NamedObjectKey obj = new NamedObject.NamedObjectKey(group, oUEImpl.getUser_Exit_Impl_Key());
		NamedObject o = new NamedObject(group, oUEImpl.getUser_Exit_Impl_Key(), oUEImpl.getCalls_Per_Jvm(), 
								oUEImpl.getWaiting_Calls(), oUEImpl.getWait_Time() * 1000L);
			oNames.put(obj, o);
	}
	
	/**
	 * Builds a NamedObject without adding it to the map.
	 */
	public NamedObject createNamedObject(String group, String userExitKey, long callsPerJvm, long waitingcalls, long waittime)
	{
		return new NamedObject(group, userExitKey, callsPerJvm, waitingcalls, waittime);
	}
	
}
