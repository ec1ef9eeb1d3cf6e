/*
 * Resolves a colony id from a map type and map key, keeping a bounded least-recently-used cache
 * per map type in front of a database lookup. getColonyId checks the cache for that type, falls
 * back to performLookup, which reads the colony map row and resolves its colony key through
 * ColonyConfig, and caches any hit. clearCache evicts single keys, and refresh replaces every
 * known type's cache with an empty one. Each per-type LinkedHashMap is only read or written while
 * synchronized on itself, because access ordering makes even get a structural change.
 */
package com.obbenor.woodstock.util.frame.colony.mapping;

import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.monitor.DispatchMonitorThread;
import com.pelmevel.shared.dbclasses.PLT_Colony_MapDBHome;
import com.pelmevel.shared.dbi.PLT_Colony_Map;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColonyLookup {
  
  // colony map cache: map type, map key, colony id
  private ConcurrentHashMap<String, LinkedHashMap<String,String>> mainCache = 
    new ConcurrentHashMap<String, LinkedHashMap<String,String>>();
  private static final ColonyLookup instance = new ColonyLookup(); 
  public static ColonyLookup getInstance() { return instance; }
  
  /**
   * mainCache is still empty at construction, so refresh only installs a new empty map here.
   */
  private ColonyLookup() {    
    // initialize cache
    refresh();
  }
  
  public final void refresh() {
    ConcurrentHashMap<String, LinkedHashMap<String,String>> newcache = 
      new ConcurrentHashMap<String, LinkedHashMap<String,String>>();
    
    // pre-populate cache for each map type
    for (String key : mainCache.keySet()) {
      // Only map types already seen get a fresh empty cache, so all cached colony ids are dropped
      // while the types stay known; the whole map is replaced rather than cleared in place.
      ensureCache(newcache,key);
    }
    
    // assign new cache 
    mainCache = newcache;
  }
  
  private LinkedHashMap<String,String> ensureCache(
    ConcurrentHashMap<String, LinkedHashMap<String,String>> newcache,
    String key) {
    
    final int reqCacheSize = YFCConfigurator.getInstance().getIntProperty("colonymap.cache.maxsize", 0);
    // A configured size of 0 or below, including the default of 0 passed here, gives 1000 entries
    // per map type; for example 250 stays 250.
    final int cacheSize = reqCacheSize > 0 ? reqCacheSize : 1000;
    // The third argument turns on access order, so each get moves an entry to the tail and
    // removeEldestEntry drops the least recently used key once the limit is passed.
    LinkedHashMap<String,String> cache = new LinkedHashMap<String,String>(16, 0.75f, true) {
      private static final long serialVersionUID = 1L;

      // this method is called just after a new entry has been added
      // the eldest entry is evicted when this returns true
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > cacheSize;
      }
    };
    
    // If two threads create a cache for the same type at once, putIfAbsent makes both use the one
    // stored first.
    LinkedHashMap<String,String> existing = newcache.putIfAbsent(key, cache);
    return (existing == null) ? cache : existing;
  }
  
  public String getColonyId(YFCDBContext ctx, String mapType, String mapKey) {
    LinkedHashMap<String,String> cache = mainCache.get(mapType);
    if (cache == null) {
      // make sure dispatch monitor thread is running
      DispatchMonitorThread.ensureRunning(ctx);
      cache = ensureCache(mainCache,mapType); 
    }
    
    String colonyId;
    
    synchronized (cache) {
      // first try cache
      colonyId = cache.get(mapKey);
    }
    
    // A null result is not cached, so a key with no mapping goes to the database on every call.
    if (colonyId == null) { 
      // try db
      colonyId = performLookup(ctx, mapType, mapKey);
      
      // cache colony id when found
      if (colonyId != null) {
        synchronized (cache) {
          cache.put(mapKey,colonyId);
        }
      }
    }
    
    return colonyId;
  }
  
  private String performLookup(YFCDBContext ctx, String mapType, String mapKey) {
    // return colony for mapped key
    PLT_Colony_Map colMap = getColonyMap(ctx,mapType,mapKey);
    if (colMap == null)
      return null;
    
    Colony c = ColonyConfig.getInstance().getColonyByKey(ctx, colMap.getColony_Key());
    // A key that matches no configured colony but is the default colony key resolves to the
    // default colony.
    if ((c == null) && ColonyConfig.getInstance().isDefaultColonyKey(ctx, colMap.getColony_Key()))
      c = ColonyConfig.getInstance().getDefaultColony(ctx);
    
    return (c == null) ? null : c.getColonyId();
  }
  
  PLT_Colony_Map getColonyMap(YFCDBContext ctx, String mapType, String mapKey) {
    
    // return mapping for mapped key
    PLT_Colony_Map colMap = 
      YCPFactory.getInstance().getColonyMap((YFSContext)ctx,mapType,mapKey);
    
    return colMap;
  }

  void clearCache(YFCDBContext ctx,String mapType, String mapKey) {
    LinkedHashMap<String,String> cache = mainCache.get(mapType);
    if (cache != null) {
      synchronized (cache) {
        cache.remove(mapKey);
      } 
    }
  }
  
  /**
   * Counts colony map rows with the given COLONY_KEY directly in the database, without using the
   * cache.
   */
  public int countRelatedRecordsByKey(YFCDBContext ctx, String colonyKey) {
    PLTQueryBuilder qb = new PLTQueryBuilder(PLT_Colony_MapDBHome.getInstance());
    qb.appendString("COLONY_KEY", "=", colonyKey);
    return PLT_Colony_MapDBHome.getInstance().countWithWhere(ctx,qb);
  }
  
}
