package com.pelmevel.yfc.cache;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.cache.CacheHandlerStruct;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.cache.Entry;
import com.obbenor.woodstock.util.frame.cache.ICacheHandler;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCHttpConnector;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Framework to allow for easier caching of multiple data sets while tracking
 * hits/misses etc and allow for easy refresh of a local or many cache. Cache
 * objects need to implement the YFCCacheable interface. Cache objects should be
 * registered with the YFCCacheManager using register(...).
 */
public class YFCCacheManager {
	/**
	 * A logger category for this class.
	 */
	static private YFCLogCategory cat = YFCLogCategory.instance(YFCCacheManager.class.getName());
	/**
	 * Name used as the target when handleCacheEverywhere broadcasts to every namespace.
	 */
	public final static String JNDI_NAME = "CacheManager";
	/**
	 *
	 *	@field cacheGroups
	 *	Group to my set of <code>YFCCacheable</code> objects.
	 **/
    protected final static Map cacheGroups = new HashMap();
	/**
	 *
	 *	@field groupProps
	 *	Group to my set of <code>CacheProperties</code> objects.
	 **/
    protected final static Map groupProps = new HashMap();
    /**
    *@field clusteredServers
    *nodes in a callback list
    */
    protected static List clusteredServers = null;
    /**
     *@field refreshJSP
     *path appended to a server address when refreshing a cache over HTTP
     */
    protected static String refreshJSP = null;
    /**
     *@field thisName
     *this server's identifier
     */
    protected static String thisName;
	/**
	 *
	 *	@field _instance	
	 *	the shared cache manager instance
	 **/    
    protected static YFCCacheManager _instance = new YFCCacheManager();  
    
    /**
	 * set the cache manger instance 
	 * @param val
	 */
	public static void setInstance(YFCCacheManager val) {
		// Swapping the instance does not move any registered caches. cacheGroups and groupProps
		// are static, so every instance shares them.
		_instance = val;
	}   

	/**
	 * use the cache manager instance
	 * @return _instance
	 */
    public static YFCCacheManager getInstance() {    	
		return _instance;
	}
    /**
     * 
     *	Implement Singleton pattern via protected constructor.
     *	
     **/
    protected  YFCCacheManager() {
    }
	/**
	 * set name 
	 * @param name
	 */
	public static void setName(String name) {
		thisName = name;
	}
	/**
	 * get cacheManager name
	 * @return name
	 */
	public static String getName()
	{
		return thisName;
	}
    /**
     * set all the servers in the Cache 
     * @param List 
     */
    private void setClusteredServers(List svs) {
    	clusteredServers = svs;
    }
    /**
     * overloaded setter 
     * @param cs1
     */
    private void setClusteredServers(String cs1) {
    	clusteredServers = getServers(cs1);	
    }
    /**
     * getter for servers 
     * @return List
     */
    private List getServers() {
    	return clusteredServers;
    }
    /**
     * return a list of all servers 
     * @param String of servers 
     * @return List of servers
     */
    private List getServers(String cs1) {
       	// A null string gives an empty list. Each token is trimmed, so "a, b" becomes ["a", "b"].
       	List cs1List = new ArrayList();
       	if(cs1 != null) {     	
   		StringTokenizer stk = new StringTokenizer(cs1, ",");

   		while (stk.hasMoreTokens()) {
   			cs1List.add(stk.nextToken().trim());
   		}
       	}
		return cs1List;
    }
    /**
     * setting refresh JSP
     * @param s
     */
    private void setRefreshJSP(String s) {
    	refreshJSP = s;	
    }
    /**
     *@class Cached Properties
     * pojo
     */
    public static class CachedProperties {
       		/**
       		 * A new entry is enabled and has a limit of -1 for both rows and size until init sets
       		 * other values.
       		 */
       		private boolean enabled = true;
    		private String className;
    		private int limitRows = -1;
    		private int limitSize = -1;    		
    		private Map propertyMap;
    		private boolean sizeBasedAlgo=false;

    		public CachedProperties(){
    			
    		}
    		
    		/**
    		 * @return Returns the enabled.
    		 */
    		public boolean isEnabled() {
    			return enabled;
    		}
    		/**
    		 * @param enabled The enabled to set.
    		 */
    		public void setEnabled(boolean enabled) {
    			this.enabled = enabled;
    		}
    		/**
    		 * @return Returns the className.
    		 */
    		public String getClassName() {
    			return className;
    		}
    		/**
    		 * @param className The className to set.
    		 */
    		public void setClassName(String className) {
    			this.className = className;
    		}
    		/**
    		 * @return Returns the limitRows.
    		 */
    		public int getLimitRows() {
    			return limitRows;
    		}
    		/**
    		 * @param limitRows The limitRows to set.
    		 */
    		public void setLimitRows(int limitRows) {
    			this.limitRows = limitRows;
    		}
    		/**
    		 * @return Returns the propertyMap.
    		 */
    		public Map getPropertyMap() {
    			return propertyMap;
    		}
    		/**
    		 * @param propertyMap The propertyMap to set.
    		 */
    		public void setPropertyMap(Map propertyMap) {
    			this.propertyMap = propertyMap;
    		}
    		/**
    		 * @return the limitSize
    		 */
    		public int getLimitSize() {
    			return limitSize;
    		}
    		/**
    		 * @param limitSize the limitSize to set
    		 */
    		public void setLimitSize(int limitSize) {
    			this.limitSize = limitSize;
    		}
    		/**
    		 * @return the sizeBasedAlgo
    		 */
    		public boolean isSizeBasedAlgo() {
    			return sizeBasedAlgo;
    		}
    		/**
    		 * @param sizeBasedAlgo the sizeBasedAlgo to set
    		 */
    		public void setSizeBasedAlgo(boolean sizeBasedAlgo) {
    			this.sizeBasedAlgo = sizeBasedAlgo;
    		}
    	}

    /**
     * 
     * Get or optionally create a Map which holds all of the <code>YFCCacheable</code>
     * objects for a given cache group.
     * @param groupName Name of the group for which to get a <code>YFCCacheable</code> Map
     * @param create If set to <code>true</code>, will create a new non-null Map if one is not already present.
     * @return Map Object which contains YFCCacheable objects.
     *
     **/
    private  Map getCachedForGroup(String groupName, boolean create) {
		// When create is false, an unknown group returns null and nothing is added.
		if((!cacheGroups.containsKey(groupName)) && create) {
			cacheGroups.put(groupName,new HashMap());
		}
		return (Map) cacheGroups.get(groupName);	
	}

    /**
     * 
     *	Get (and optionally create) a map of all of the <code>YFCCacheable</code>
     *	objects for a given cache group.  This method will create a new non-null
     *	Map if one is not already present.
     *	@param groupName Name of the group for which to get a <code>YFCCacheable</code> Map
     *	@return Map Object which contains YFCCacheable objects.
     *
     **/
    public Map getCachedForGroup(String groupName) {
		return getCachedForGroup(groupName,true);
	}

    /**
     * 
     *	Get (and create, if necessary) the properties for a given group.
     *	@param groupName Name of the cache group for which to get properties.
     *	@return See Description.
     *
     **/
    public Map getPropertiesForGroup(String groupName) {
		if(!groupProps.containsKey(groupName)) {
			groupProps.put(groupName,new HashMap());
		}
		return (Map) groupProps.get(groupName);
	}

	/**
	 * 
	 *	Get number of cacheables for this group, counted from the properties
	 *	registered for the group.
	 *
	 *	@param groupName Name of cached group
	 *
	 *	@return number of  <code>YFCCacheable</code> objects assigned to this group
	 **/
	public int getNumberCachedForGroup(String groupName) {	
			// Counts entries in the group's properties, not registered cacheables, so a class that
			// only has properties is still counted. An unknown group gets an empty properties map
			// created.
			return getPropertiesForGroup(groupName).size();
	}

    

    
    /**
     * 
     *	Get number of enabled items for this group.
     *
     *	@param groupName Name of cached group
     *
     *	@return number of enabled items.
     *
     **/
    public int getNumberEnabledForGroup(String groupName) {
		Map props = getPropertiesForGroup(groupName);
		int cnt = 0;
		Iterator it = props.values().iterator();
		while(it.hasNext()) {
			if(((CachedProperties)it.next()).isEnabled())
				cnt++;
		}
		return cnt;
	}

    /**
     * 
     *	Initialize a <code>YFCCacheable</code> based upon a Map of properties.
     *	@param classname Name of cacheable class for this to be initialized.
     *	@param groupName Name of the cache group which houses this cache.
     *	@param properties Name/value map to be used when calling the <code>init()</code> method of the  <code>YFCCacheable</code>.
     *
     **/
    public void init(String classname, String groupName, Map properties) {		
		// Nothing happens when properties is null or the class is not registered in the group. The
		// group map is still created as a side effect.
		YFCCacheable cacher = (YFCCacheable)getCachedForGroup(groupName).get(classname);
		if(properties !=null && cacher!=null) {
			cacher.init(properties);
			CachedProperties cp = getPropertiesForCached(classname,groupName);			
			/* reset the enabled flag */
			cp.setEnabled(!Utils.isFalse((String)properties.get("enabled")));
			
			/* turn on or off the size based algo */
			String sizeBasedAlgoStr = (String)properties.get("sizedBasedAlgo");
			// The key is read as "sizedBasedAlgo". A blank value leaves the current setting
			// unchanged.
			if(YFCCommon.isVoid(sizeBasedAlgoStr))
				cp.setSizeBasedAlgo(cp.isSizeBasedAlgo());
			else 
				cp.setSizeBasedAlgo(!Utils.isFalse(sizeBasedAlgoStr));
			/* reset the row limit */
			String limRowStr = (String)properties.get("limit.rows");
			// limit.rows replaces the old limit only when it is above 1. For example, "500" sets
			// 500, while "1" or "0" keeps the previous value (-1 for a new entry). A non-numeric
			// value throws NumberFormatException.
			int lim =((limRowStr != null) && 
					(Integer.valueOf(limRowStr).intValue()>1))?Integer.valueOf(limRowStr).intValue():cp.getLimitRows();
			/* reset the size limit */
			String limitSizeStr = (String)properties.get("limit.maxsize");
			// Any integer in limit.maxsize is accepted, including 0 and negative values. A value
			// of 0 or below then switches the size-based algorithm off.
			int sizeLim =(limitSizeStr ==null)?cp.getLimitSize():Integer.valueOf(limitSizeStr).intValue();
			//without a size limit , dont run sizeBasedAlgo
			if (sizeLim <=0 )
				cp.setSizeBasedAlgo(false);
			cp.setLimitRows(lim);
			cp.setLimitSize(sizeLim);
			cp.setClassName(classname);
			// The caller's map is stored as given, so later changes to it are visible through
			// getPropertyMap.
			cp.setPropertyMap(properties);
			
		}
	}

    /**
     * 
     *	Get (and create, if necessary) the cacheable properties for a given
     *	class and cacheable group.  A class is enabled by default.
     *	@param classname Name of cached object for which we are getting properties.
     *	@param groupName Name of group to which this belongs.
     *	@return The CacheProperties object for this class/group combination.
     *
     **/
    public CachedProperties getPropertiesForCached(String classname, String groupName) {
		Map group = getPropertiesForGroup(groupName);
		if(!group.containsKey(classname)) {
			group.put(classname,new CachedProperties());
		}
		return (CachedProperties) group.get(classname);
	}

    /**
     * 
     *  Returns a CachedProperties class for a specfic cached object class in a group.
     *	@param groupName name of caching group
     *	@param className name of class name
     *	@return See Description
     *
     **/
    public CachedProperties getCacheProperties(String groupName, String className) {
		// Unlike getPropertiesForCached, this creates nothing and returns null for an unknown
		// group or class.
		Map group = (Map)groupProps.get(groupName);
		if(group != null)
			return (CachedProperties)group.get(className);
		else
			return null;
	}

	/**
	 *
	 * Register a YFCCacheable object in the appropriate cache group/map.
	 *
	 * @param classname Name of cacheable.
	 * @param groupName Name of group to which this cacheable is to be added.
	 * @param cacher YFCCacheable object to be cached.
	 *
	 * @return void
	 *
	 **/
	public void register(String classname, String groupName, YFCCacheable cacher) {
		// A second registration under the same name replaces the cacheable. The existing
		// properties entry, including its enabled flag, is kept.
		getCachedForGroup(groupName).put(classname,cacher);
		CachedProperties cp = getPropertiesForCached(classname,groupName);
		cp.setClassName(classname);
	}

    /**
     * 
     * Refresh all of the caches in each cache group.
     *
     **/
    public void refresh() {
    	Set groupNames=getCachedGroups();
    	if( groupNames ==null)
    		return;
		Iterator gI = groupNames.iterator();
		String grp;
		while(gI.hasNext()) {
			grp = (String) gI.next();
			refreshGroup(grp);
		}
	}

    /**
     * 
     *	Simple method that returns all cached group names.
     *
     **/
    public Set getCachedGroups() {
    	return cacheGroups.keySet();
    }

    /**
     * 
     *	Refresh a specific cache group.
     *	@param groupName Name of cache group to refresh.
     *
     **/
    public void refreshGroup(String groupName) {
		// An unknown group refreshes nothing and is not created.
		Map group = getCachedForGroup(groupName,false);
		refresh(group);
	}

    /**
        *
	     *	Refresh a set of cache groups.
		 *	@param groupNameList List of group names to refresh.
	     *
	     **/

    public void refreshGroups(List groupNameList)
    	{	
    	   // groupNameList must not be null.
    	   Iterator itGroups = groupNameList.iterator();
    	   while(itGroups.hasNext())
    	   { 
    		  	String sGroupName = (String) itGroups.next();
    			refreshGroup(sGroupName);
    	   }

    	}

    /**
     * 
     *	Iterate over a Map of cacheable objects and refresh them individually. This method is
     *	the real work horse for refreshing any cache group
     *	This method does not explicitly call the init method.
     *	@param group Map of cacheable objects to refresh
     *
     **/
    public void refresh(Map group) {
		if(group != null) {
			Iterator it = group.values().iterator();
			while(it.hasNext()) {
				YFCCacheable cacheable = (YFCCacheable) it.next();
				cacheable.refresh();
			}
		}
	}

    /**
     *	Refresh a specific cached object on a specified host.  
     **/

	public void refresh(String server, String cacheName, String cacheGroupName)
	{	
			server ="http://"+server+this.refreshJSP;
			
			Map postMap = new HashMap();
			postMap.put("cacheName", cacheName);
			postMap.put("cacheGroupName", cacheGroupName);
			
			try
			{
				YFCHttpConnector.post(server,postMap);	
			}				
			catch(Exception e)
			{
				trace("Error in YFCCacheManager.refresh, URL: "+server);
				e.printStackTrace();
			}
		
		}	

	/**
	 * 
	 *	Refresh a set of cached objects everywhere.  Use the RMI circuit to
	 * broadcast this refresh call to all namespaces.
	 *	@param classNames
	 *	@param groupName
	 *
	 **/
	public void refreshEverywhere(Set classNames, String groupName){
        try {
        	// The local refresh runs before the broadcast. A null or empty set refreshes nothing
        	// locally and broadcasts nothing.
        	if(classNames != null && !classNames.isEmpty())
        	{
        		refresh(classNames,groupName);
	            YFCRemoteManager.broadcastUnRegistered(
	                    "ALL", "CacheManager", "refresh", new Class[] { Set.class, String.class },
	                    new Object[] { classNames, groupName });
	            
        	}else{
        		cat.verbose("Not broadcasting empty refresh");
        	}
        } catch(RemoteException re) {
            re.printStackTrace();
            trace("Cache refresh failed for group: "+groupName);
        }
	}
	
	/**
	 * 
	 *	Refresh a specific cached object everywhere.  Use the RMI circuit to
	 * broadcast this refresh call to all namespaces.
	 *	@param className
	 *	@param groupName
	 *
	 **/
	public void refreshEverywhere(String className, String groupName){
        try {
        	// A blank className refreshes the whole local group, yet the broadcast below is sent
        	// in every case.
        	jspRefresh(className,groupName);
            YFCRemoteManager.broadcastUnRegistered(
                    "ALL", "CacheManager", "refresh", new Class[] { String.class, String.class },
                    new Object[] { className, groupName });
        } catch(RemoteException re) {
            re.printStackTrace();
            trace("Cache refresh failed for class: "+className+", group: "+groupName);
        }
	}

	/**
	 * 
	 *
	 * Some helper methods to check for nulls and such. Used for refresh to insure correct
	 * handling of a value and simplify with minimal if/then statements.
	 *
	 * @param value Value to check.
	 *
	 * @return <code>true</code> if the value is null or blank.
	 *
	 **/
	private boolean isVoid(final String value) {
		if (value != null && !value.trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 *	Refreshes a single cache, or the whole group when no cache name is given.
	 **/
	private void jspRefresh(String cacheableName, String groupName){

		// Blank class with a group refreshes the whole group. Both present refreshes one cache.
		// Any other combination is only traced.
		if(isVoid(cacheableName) || isVoid(groupName)) {
			if(isVoid(cacheableName) && !isVoid(groupName)) {
				refreshGroup(groupName); // refresh entire group
			} else {
				trace("Invalid call to jspRefresh");
			}
		} else {
			refresh(cacheableName, groupName); // refresh single cache
		}
	}

	/*
	 * 
	 *	Return a handle to a YFCCacheable instance given a cacheable name and its
	 *	group name. Null if not found.
	 **/
	private YFCCacheable getCacheableObjectForName(String cacheableName, String groupName) {
		// Looking up an unknown group creates an empty map for it.
		return (YFCCacheable)getCachedForGroup(groupName).get(cacheableName);
	}
	
	/*
	 * 
	 *	Return a handle to a YFCCacheable instance given a cacheable name. Null if not found.
	 **/
	private YFCCacheable getCacheableObjectForName(String cacheableName) {
		// When the same name exists in several groups, the first match in HashMap iteration order
		// wins, and that order is unspecified.
		Set grp = cacheGroups.keySet();
		if (grp != null) {
			Iterator iGroup = grp.iterator();
			YFCCacheable objCacheable = null;
			while (iGroup.hasNext()) {
				objCacheable = getCacheableObjectForName(cacheableName, (String) iGroup.next());
				if (objCacheable != null)
					return objCacheable;
			}
		}
		return null;
	}
	
	/*
	 *	Refresh each named YFCCacheable object of the group.
	 *
	 *	@param sClassNames
	 *	@param groupName
	 **/
	 public void refresh(Set sClassNames, String groupName){
	 if(sClassNames != null && sClassNames.size() != 0)
	 {
		Iterator iSet = sClassNames.iterator();
		while(iSet.hasNext())
		{
			String clsName = (String)iSet.next();
			this.refresh(clsName, groupName);
		}  
	 }
	 	 	  
	}
	/*
	 *	Find handle to target YFCCacheable object, and if not null,
	 *	call its refresh() method.
	 *
	 *	@param cacheableName
	 *	@param groupName
	 **/
	public void refresh(String cacheableName, String groupName) {
		// Exceptions from a cacheable's refresh are logged and swallowed, so refresh(Set) moves on
		// to the next name.
		try {
			
			YFCCacheable cacher = getCacheableObjectForName(cacheableName, groupName);
			
			if(cacher != null) {
				cacher.refresh();
			} else {
				trace("Nothing found for: "+cacheableName+", group: "+groupName);
			}
		} catch(Exception e) {
			cat.verbose("Refresh failed", e);
			trace("YFCCacheManager.refresh()","Error: "+e.getMessage() );
		}
	}

	/**
	 * 
	 *  Returns all the cached properties through a YDO document.
	 *	@return The document is of the following form :<p>
	 *	<code>
	 *	&nbsp;&nbsp;&nbsp;&lt;CachedGroups&gt;<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;CachedGroup Name="" NumberCached="" NumberEnabled=""&gt;<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;CachedObject Enabled="" Class="" /&gt<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/CachedGroup&gt<br>
	 *	&nbsp;&nbsp;&nbsp;&lt;/CachedGroups&gt<br>
	 *	</code>
	 *	<p>
	 *
	 **/
    public String getCachedDetails() {
    	return getCachedDetails(new Boolean(false));
    }

    /**
	 * 
	 *	Returns all the cached properties through a YDO document.
	 *	@param Details - display more details 
	 *	@return The document is of the following form :<p>
	 *	<code>
	 *	&nbsp;&nbsp;&nbsp;&lt;CachedGroups&gt;<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;CachedGroup Name="" NumberCached="" NumberEnabled=""&gt;<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;CachedObject Enabled="" Class="" /&gt<br>
	 *	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/CachedGroup&gt<br>
	 *	&nbsp;&nbsp;&nbsp;&lt;/CachedGroups&gt<br>
	 *	</code>
	 *	<p>
	 *
	 **/
	 
    public String getCachedDetails(Boolean Details) {
		YFCDocument doc = YFCDocument.createDocument("CachedGroups");
		YFCElement eleRoot = doc.getDocumentElement();
		Set s = this.getCachedGroups();
		Iterator it = s.iterator();
		while(it.hasNext()) {
			YFCElement eleChild = eleRoot.createChild("CachedGroup");
			String name = (String)it.next();
			eleChild.setAttribute("Name",name);
			// This reads the number of property entries, which can differ from the number of
			// registered cacheables.
			eleChild.setAttribute("NumberCached",this.getNumberCachedForGroup(name));
			eleChild.setAttribute("NumberEnabled",this.getNumberEnabledForGroup(name));
			Map group = this.getPropertiesForGroup(name);
			Iterator obj = group.entrySet().iterator();
			while(obj.hasNext()) {
				YFCElement listChild = eleChild.createChild("CachedObject");
				Map.Entry entry = (Map.Entry)obj.next();
				CachedProperties cp = (CachedProperties)entry.getValue();
				listChild.setAttribute("Enabled",cp.isEnabled());
				listChild.setAttribute("Limit",cp.getLimitRows());
				listChild.setAttribute("Class",cp.getClassName());
				// Integer division to KB truncates: 2048 gives 2, 1500 gives 1, and the default -1
				// gives 0.
				listChild.setAttribute("SizeLimit", (cp.getLimitSize()/1024)); 
				listChild.setAttribute("isSizeBasedAlgo", cp.isSizeBasedAlgo()); 
				// Details is unboxed, so null throws NullPointerException. Extra counters are
				// added only for the "Database" group.
				if (Details && "Database".equals(name)) {
					YFCCacheable cacheableObj = getCacheableObjectForName(cp.getClassName(), name);
					setOtherCacheProperties(cacheableObj, listChild);

				}
			}
			// Children are sorted so the output order does not depend on HashMap iteration.
			eleChild.sortChildren(new String[] { "Class" });
		}
		eleRoot.sortChildren(new String[] { "Name" });
		return doc.getString();
	}

	/**
	 * @param cacheableObj
	 * @param cachedObject
	 */
	private void setOtherCacheProperties(YFCCacheable cacheableObj, YFCElement cachedObject) {
        // Physical reads are accesses minus hits, never below 0. For example, 100 accesses and 80
        // hits give 20.
        long physicalReadsCount = cacheableObj.getAccessCount() - cacheableObj.getHitCount();
        if (physicalReadsCount >= 0) {
            cachedObject.setAttribute("PhysicalReads", physicalReadsCount);
        } else {
            cachedObject.setAttribute("PhysicalReads", 0L);
        }
        cachedObject.setAttribute("CachedCount", cacheableObj.getCachedCount());
        cachedObject.setAttribute("LogicalReads", cacheableObj.getHitCount());
        cachedObject.setAttribute("HitRatio", getHitRatio(cacheableObj.getAccessCount(), cacheableObj.getHitCount()));
        cachedObject.setAttribute("CachedSize", (cacheableObj.getCachedSize()/1024L)); // display in KB
        
        try {
        	// getField finds only public fields. If a field is missing, the exception ends this
        	// block: counters already set stay and the remaining ones are skipped.
        	Hashtable cacheHash = CacheManager.getCacheHash();
        	//count for select clause
        	Field fld = cacheableObj.getClass().getField("SELECT_CACHE");
        	String cacheName = (String)fld.get(cacheableObj);
        	Entry entry = (Entry) cacheHash.get(cacheName);
        	if (entry != null) {
        		cachedObject.setAttribute("SelectClauseCount", entry.count);
        		cachedObject.setAttribute("SelectClauseSize",  (entry.objectsize/1024L)); // display in KB
        	}
        	//count for List clause
        	fld = cacheableObj.getClass().getField("LIST_CACHE");
        	cacheName = (String)fld.get(cacheableObj);
        	entry = (Entry) cacheHash.get(cacheName);
        	if (entry != null) {
        		cachedObject.setAttribute("ListClauseCount", entry.count);
        		cachedObject.setAttribute("ListClauseSize",  (entry.objectsize/1024L)); // display in KB
        	}
        	//count for count clause
        	fld = cacheableObj.getClass().getField("COUNT_CACHE");
        	cacheName = (String)fld.get(cacheableObj);
        	entry = (Entry) cacheHash.get(cacheName);
        	if (entry != null) {
        		cachedObject.setAttribute("CountClauseCount", entry.count);
        		cachedObject.setAttribute("CountClauseSize",  (entry.objectsize/1024L)); // display in KB
        	}
			fld = cacheableObj.getClass().getField("clearCacheCount");
			long aLong = fld.getLong(cacheableObj);			
			cachedObject.setAttribute("CacheClearCount", aLong);
        } catch (Exception e) {
        	// cacheables without these fields only get the basic counters
        	BaseUtil.noop();
        }
	}

	/**
	 * returning hit ratio for a cacheable.
	 * 
	 * @param accessCount
	 * @param hitCount
	 * @return
	 */
	String getHitRatio(long accessCount, long hitCount) {
		// Equal to hits divided by accesses, capped at 1.0. For example, 200 accesses and 150 hits
		// give 0.75. No accesses give 0.
		double result = 0.0;
		if (accessCount > 0)
			result = 1.0 - ((accessCount - hitCount) / (accessCount*1.0));
		else
			result = 0.0;
		if (result > 1.0)
			result = 1.0;
		return YFCCommon.stringfromDouble(result,0,2);
	}

	protected void trace(String message) {
		cat.debug(message);
    }

    protected void trace(String method, String message) {
	trace(method+" "+message);
    }

    protected void trace(Object obj, String method, String message) {
	trace(obj+" "+method+" "+message);
    }
    
    /**
     * Action Counters for a single group
     * @param groupName
     * @return
     */
    public double getHitRatioForGroup(String groupName){
	// Returned as a percentage from 0 to 100. For example, 150 hits out of 200 accesses give 75.0.
	// This lookup creates the group when it is missing.
	long accesses = 0;
	long hits = 0;
	
	Map group = getCachedForGroup(groupName);
	if (group != null) {
	    Iterator it = group.values().iterator();
	    while (it.hasNext()) {
	        YFCCacheable cacher = (YFCCacheable)it.next();
	        accesses += cacher.getAccessCount();
	        hits += cacher.getHitCount();
	    }
	}
	
	if (accesses <= 0){
		return 0;
	}
	
	if (hits > accesses) {
		return 100;
	}
	
	return (hits * 100d / accesses);	
    }
    
    /**
     * <p>Returns a percentage for each cache group.  This is a linear function and is only suitable to use
     * to give a vague indication of how
     * much of the cache is being used.  There is no interpretation of how much memory each
     * cache group takes compared to any other cache group.  Groups with more items are
     * just considered to use a bigger percentage of the cache, which is not really the case.</p>
     */
    public double getPercentUsed(String groupName){
    	
		// Measured against a fixed 100000 entries, so 25000 cached entries give 25.0. Results
		// above 100 are not capped.
		long count = 0;
		
		Map group = getCachedForGroup(groupName);
		if (group != null) {
		    Iterator it = group.values().iterator();
		    while (it.hasNext()) {
		        YFCCacheable cacher = (YFCCacheable)it.next();
		        count += cacher.getCachedCount();
		    }
		}

		// measured against a maximum of 100000 cached entries
		double percent = count * 100d / 100000.0;
		cat.debug("DB Cache Count = " + count);
		cat.debug("DB Percent calculated " + percent);
		return percent;
    }
    
    /**
     * Clear each cacheable counters for the specified cache group
     * @param groupName
     */
    public void clearCounts(String groupName){
	
	Map group = getCachedForGroup(groupName);
	if (group != null) {
	    Iterator it = group.values().iterator();
	    while (it.hasNext()) {
	        YFCCacheable cacher = (YFCCacheable)it.next();
	        cacher.clearCounts();
	    }
	}        
    }
    
	/**
	 * Handlers are keyed by cache name only; the group name is never stored.
	 */
	private static final Map<String,ICacheHandler> externalCacheHandlerMap = Collections.synchronizedMap(new HashMap<String,ICacheHandler>());
    /**
     * Registers an external cache handler for the given cache name, unless one is already registered. 
     * 
     * @param cacheName
     * @param groupName
     * @param cacher
     */
    public void registerExternalCache(String cacheName, String groupName,
			ICacheHandler cacher) {
		// Only the first registration for a name takes effect; later handlers for that name are
		// ignored.
		if (!externalCacheHandlerMap.containsKey(cacheName)) {
			externalCacheHandlerMap.put(cacheName, cacher);
		}
	}
    
    /*
	 * Internal method to get the cache handler object for the specified
	 * cachegroup and cachename.
	 */
	private ICacheHandler getCachedHandlerObject(String cacheName,
			String groupName) {
		// groupName is ignored, so the same cache name in two groups resolves to one handler.
		return externalCacheHandlerMap.get(cacheName);
	}

	/**
	 * <br>External Call
	 * <br>Handles the external cache everywhere by notifying all the namespace to change
	 * their local cache. i.e. the value passed.
	 * @param cacheHandlerList
	 */
	public void handleCacheEverywhere(List<CacheHandlerStruct> cacheHandlerList) {
		if (cacheHandlerList != null && cacheHandlerList.size() > 0) {
			// Local handlers run first and outside the try, so their exceptions reach the caller.
			// Broadcast failures are only logged.
			handleLocalCache(cacheHandlerList);
			try {
				YFCRemoteManager.broadcastUnRegistered("ALL", JNDI_NAME,
						"handleLocalCache", new Class[] { List.class },
						new Object[] { cacheHandlerList }, true);
			} catch (Exception e) {
					cat.verbose(" handleLocalCache failed", e);
				trace(" YFCCacheManager.handleLocalCache ", " Error: "
						+ e.getMessage());
			}
		} else {
				cat.verbose(" Not broadcasting empty cache handler ");
		}
	}

	/**
	 * <br>External Call
	 * <br>Handles the local cache by calling the registered cache handler
	 * for each entry of the list. 
	 * @param cacheHandlerList
	 */
	public void handleLocalCache(List<CacheHandlerStruct> cacheHandlerList) {
		cat.debug(" Invoking handleLocalCache ");
		if(cacheHandlerList!=null && cacheHandlerList.size()>0) {
			for (CacheHandlerStruct casheStruct : cacheHandlerList) {
				String cacheName = casheStruct.getCacheName();
				String groupName = casheStruct.getGroupName();
				Serializable key = casheStruct.getKey();
				Serializable value = casheStruct.getValue();
				String operation = casheStruct.getOperation();
				handleLocalCache(cacheName, groupName, key, value, operation);
			}
		}
	}

	/*
	 * 
	 * Internal method to call the cache manager to invoke the cache handler
	 * method.
	 */
	public void handleLocalCache(String cacheName, String groupName,
			Serializable key, Serializable value, String operation) {
		cat.debug(" Invoking Cache Handler ");
		ICacheHandler cacheObject = getCachedHandlerObject(cacheName, groupName);
		// A cache name with no registered handler is skipped without error.
		if (cacheObject == null) {
			cat.debug(" got null object from cache handler map ");
			return;
		}
		cacheObject.handleCache(cacheName, key, value, operation);
	}
	/**
	 * Returns whether the given class of the given group is cached.
	 * @param groupName 
	 * @param className
	 * @return the enabled flag of the cache properties, or false if none are set.
	 */
	public boolean isBeingCached(String groupName,String className) {
		// Returns false when no properties exist, and creates no entry.
		CachedProperties cp = getCacheProperties(groupName, className);
		if(cp != null)
			return cp.isEnabled();
		else
			return false;
	}
}
