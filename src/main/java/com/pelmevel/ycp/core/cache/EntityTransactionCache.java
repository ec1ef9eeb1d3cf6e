package com.pelmevel.ycp.core.cache;

import com.google.common.base.Optional;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class maintains a per entity transaction caches
 */
public class EntityTransactionCache
{
  /**
   * This cache will track an entity by its primary key.
   * It also tracks if the entity was not found.
   * 
   * Entities looked up by other filters only exist in the
   *    {@link #whereClauseEntityCache} or {@link #whereClauseListCache}.
   * 
   * There is no counterpart "getEntityListFromCacheWithPK"/"addEntityListToCacheWithPK" method.
   */
  private Map<String, Optional<YFCEntity>> pkCache = null;
  
  /**
   *  This cache will track entities by their "where clause" value.
   */
  private Map<String, Optional<Collection<? extends YFCEntity>>> whereClauseListCache = null;

  /**
   * This cache will track an entity by its "where clause" value.
   */
  private Map<String, Optional<YFCEntity>> whereClauseEntityCache = null;

  /**
   * This cache will track a "count" by its "where clause" value.
   */
  private Map<String, Integer> whereClauseCountCache = null;

  /**
   * Limits for the three where-clause maps only; pkCache is a plain HashMap with no size limit.
   */
  private EntityTransactionCacheSizes sizes = null;
  
  protected EntityTransactionCache(EntityTransactionCacheSizes sizes)
  {
    this.sizes = sizes;
  }
  
  /**
   * Returns null when nothing was cached for pk, and an absent Optional when pk was cached as not
   * found. Callers must tell the two apart.
   */
  protected Optional<YFCEntity> getEntityFromCacheWithPK(String pk)
  {
    return (null == pkCache) ? null : pkCache.get(pk);
  }

  /**
   * A null entity is stored as absent, which records that the row does not exist.
   */
  protected void addEntityToCacheWithPK(String pk, YFCEntity entity)
  {
    if (null == pkCache)
    {
      pkCache = new HashMap<String, Optional<YFCEntity>>();
    }
    pkCache.put(pk, Optional.fromNullable(entity));
  }
  
  protected Optional<YFCEntity> getEntityFromCacheWithWhereClause(String cacheKey)
  {
    return (null == whereClauseEntityCache) ? null : whereClauseEntityCache.get(cacheKey);
  }

  protected void addEntityToCacheWithWhereClause(String cacheKey, YFCEntity entity)
  {
    if (null == whereClauseEntityCache)
    {
      whereClauseEntityCache = createMap(sizes.selectSize);
    }
    whereClauseEntityCache.put(cacheKey, Optional.fromNullable(entity));
  }
  
  protected Optional<Collection<? extends YFCEntity>> getEntityListFromCacheWithWhereClause(String cacheKey)
  {
    return (null == whereClauseListCache) ? null : whereClauseListCache.get(cacheKey);
  }
  
  protected void addEntityListToCacheWithWhereClause(String cacheKey, Collection<? extends YFCEntity> entityList)
  {
    if (null == whereClauseListCache)
    {
      whereClauseListCache = createMap(sizes.listSize);
    }
    whereClauseListCache.put(cacheKey, Optional.fromNullable(entityList));
  }
  
  protected Integer getCountFromCacheWithWhereClause(String cacheKey)
  {
    return (null == whereClauseCountCache) ? null : whereClauseCountCache.get(cacheKey);
  }
  
  protected void addCountToCacheWithWhereClause(String cacheKey, int count)
  {
    if (null == whereClauseCountCache)
    {
      whereClauseCountCache = createMap(sizes.countSize);
    }
    whereClauseCountCache.put(cacheKey, Integer.valueOf(count));
  }
  
  protected void clearAll() 
  {
    if (pkCache != null)
    {
      pkCache.clear();
    }

    clearWhereClauseCaches();
  }
  
  /**
   * Removes only this key. Where-clause results that may hold the same entity stay cached.
   */
  protected void clearPKCache(String pk) 
  {
    if (pkCache != null)
    {
      pkCache.remove(pk);
    }
  }
  
  protected void clearWhereClauseCaches()
  {
    if (whereClauseListCache != null)
    {
      whereClauseListCache.clear();
    }
    if (whereClauseEntityCache != null)
    {
      whereClauseEntityCache.clear();
    }
    if (whereClauseCountCache != null)
    {
      whereClauseCountCache.clear();
    }
  }
  
  /**
   * Builds an LRU map holding at most maxSize entries. Access order is on, so get() also moves an
   * entry to the young end, and each put past maxSize evicts the least recently used one. A
   * capacity of maxSize*10/7 with load factor 0.7 keeps maxSize entries under the resize
   * threshold; for example, 10000 gives 14285. With maxSize 0, every entry is evicted as soon as
   * it is put.
   */
  public static <K, V> Map<K, V> createMap(final int maxSize)
  {
    return new LinkedHashMap<K, V>(maxSize*10/7, 0.7f, true)
    {
      @Override
      protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest)
      {
        return size() > maxSize;
      }
    };
  }
}
