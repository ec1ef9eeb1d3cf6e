/*
 * Holds one EntityTransactionCache per cache name, creating it lazily on the first add with limits
 * from EntityTransactionCacheSizes. Lookups never create a cache, so a null result means nothing
 * is recorded, while an absent Optional means a not-found result was stored. Clearing one name's
 * where-clause results cascades to names registered with addRelatedCacheToClear.
 * syncListWithPKCache reconciles freshly read entities with instances already held by primary key.
 */
package com.pelmevel.ycp.core.cache;

import com.google.common.base.Optional;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityTransactionCaches
{
  private Map<String, EntityTransactionCache> caches = new HashMap<String, EntityTransactionCache>();
  /**
   * Maps a changing cache name to the names whose where-clause results must be cleared with it;
   * the map is created only when the first relation is added.
   */
  private Map<String, Set<String>> relatedCachesToClear = null;
  
  public Optional<YFCEntity> getEntityFromCacheWithPK(String cacheName, String pk)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    return (null == cache) ? null : cache.getEntityFromCacheWithPK(pk);
  }
  
  public void addEntityToCacheWithPK(String cacheName, String pk, YFCEntity entity)
  {
    getEntityTransactionCache(cacheName, true).addEntityToCacheWithPK(pk, entity);
  }
  
  public Optional<YFCEntity> getEntityFromCacheWithWhereClause(String cacheName, String cacheKey)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    return (null == cache) ? null : cache.getEntityFromCacheWithWhereClause(cacheKey);
  }
  
  public void addEntityToCacheWithWhereClause(String cacheName, String cacheKey, YFCEntity entity)
  {
    getEntityTransactionCache(cacheName, true).addEntityToCacheWithWhereClause(cacheKey, entity);
  }
  
  public Optional<Collection<? extends YFCEntity>> getEntityListFromCacheWithWhereClause(String cacheName, String cacheKey)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    return (null == cache) ? null : cache.getEntityListFromCacheWithWhereClause(cacheKey);
  }
  
  public void addEntityListToCacheWithWhereClause(String cacheName, String cacheKey, Collection<? extends YFCEntity> entityList)
  {
    getEntityTransactionCache(cacheName, true).addEntityListToCacheWithWhereClause(cacheKey, entityList);
  }
  
  public Integer getCountFromCacheWithWhereClause(String cacheName, String cacheKey)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    return (null == cache) ? null : cache.getCountFromCacheWithWhereClause(cacheKey);
  }
  
  public void addCountToCacheWithWhereClause(String cacheName, String cacheKey, int count)
  {
    getEntityTransactionCache(cacheName, true).addCountToCacheWithWhereClause(cacheKey, count);
  }
  
  /**
   * With create false this is a plain lookup and may return null.
   */
  private EntityTransactionCache getEntityTransactionCache(String cacheName, boolean create)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    if (create && null == cache)
    {
      // Sizes come from getCacheSizes, so every cache created under the same name gets the same
      // limits.
      cache = new EntityTransactionCache(EntityTransactionCacheSizes.getCacheSizes(cacheName));
      caches.put(cacheName, cache);
    }
    return cache;
  }
  
  
  public void clearAll()
  {
    // Drops every per-name cache but keeps the related-clear relations in relatedCachesToClear.
    caches.clear();
  }
  
  public void clear(String cacheName)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    if (cache != null)
    {
      cache.clearAll();
    }
  }
  
  public void clearPKCache(String cacheName, String pk)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    if (cache != null)
    {
      cache.clearPKCache(pk);
    }
  }
  
  public void clearWhereClauseCaches(String cacheName)
  {
    EntityTransactionCache cache = caches.get(cacheName);
    if (cache != null)
    {
      cache.clearWhereClauseCaches();
    }

    Set<String> relatedCachesToClearForTable = getRelatedCachesToClearForTable(cacheName, false);
    // Nothing related is registered (null or empty set), so the cascade stops here.
    if ( ((relatedCachesToClearForTable != null) && (relatedCachesToClearForTable.isEmpty()) ) || (relatedCachesToClearForTable == null))
    {
      return;
    }
    else
    {
      String cacheToClear = null;
      // The set is copied and then emptied before recursing, so a cycle such as A to B to A ends:
      // when A is reached again its set is already empty. Each relation therefore triggers at most
      // one cascade and must be added again to apply to a later clear.
      Iterator<String> it = new HashSet<String>(relatedCachesToClearForTable).iterator();
      relatedCachesToClearForTable.clear();
      while(it.hasNext())
      {
        cacheToClear = it.next();
        it.remove();
        clearWhereClauseCaches(cacheToClear);
      }
    }
  }
  
  private Set<String> getRelatedCachesToClearForTable(String cacheChanging, boolean create)
  {
    Set<String> tableSet = null;
    if (relatedCachesToClear != null)
    {
      tableSet = relatedCachesToClear.get(cacheChanging);
      if (null == tableSet && create)
      {
        tableSet = new HashSet<String>();
        relatedCachesToClear.put(cacheChanging, tableSet);
      }
    }
    else
    {
      if (create)
      {
        relatedCachesToClear = new HashMap<String, Set<String>>();
        tableSet = new HashSet<String>();
        relatedCachesToClear.put(cacheChanging, tableSet);
      }
    }
    return tableSet;
  }
  
  public void addRelatedCacheToClear(String cacheChanging, String cacheToClear)
  {
    getRelatedCachesToClearForTable(cacheChanging, true).add(cacheToClear);
  }
  
  /**
   * This method will take a list of "changing" entities and sync them up with entities that
   * are in memory.
   * @param cacheName
   * @param list
   */
  public void syncListWithPKCache(String cacheName, List<YFCEntity> list)
  {
    // A null or empty list leaves the caches untouched; otherwise the list must support set,
    // because elements may be replaced in place.
    if ((list != null) && (!list.isEmpty()))
    {
      EntityTransactionCache cache = caches.get(cacheName);
      if (null == cache)
      {
        // With no cache yet for this name, nothing is held in memory, so every entity is simply
        // recorded under its primary key.
        cache = new EntityTransactionCache(EntityTransactionCacheSizes.getCacheSizes(cacheName));
        caches.put(cacheName, cache);
        for (YFCEntity entity : list)
        {
          cache.addEntityToCacheWithPK(entity.getPrimaryKey(), entity);
        }
      }
      else
      {
        for (int i = 0; i < list.size(); i++)
        {
          YFCEntity entity = list.get(i);
          Optional<YFCEntity> cachedEntity = cache.getEntityFromCacheWithPK(entity.getPrimaryKey());
          // Example: if pk "K1" already maps to a present entity, position i is swapped for that
          // cached instance so callers share it; a missing entry, or one stored as not found, is
          // overwritten with the list's entity.
          if (cachedEntity != null && cachedEntity.isPresent())
          {
            list.set(i, cachedEntity.get());
          }
          else
          {
            // This will ADD the item to the transaction cache.
            cache.addEntityToCacheWithPK(entity.getPrimaryKey(), entity);
          }
        }
      }
    }
  }
}
