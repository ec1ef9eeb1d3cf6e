/*
 * Resolves the three entry limits for a named cache's count, single-entity and list where-clause
 * maps. It first reads the per-name properties, then the global properties, then falls back to
 * 10000. The result is memoized as one instance per cache name in a shared concurrent map, so
 * configuration is read once per name.
 */
package com.pelmevel.ycp.core.cache;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityTransactionCacheSizes
{
  /**
   * Keyed by cache name; entries are never removed, so a configuration change is not picked up for
   * a name already resolved.
   */
  private static Map<String, EntityTransactionCacheSizes> cacheSizes = new ConcurrentHashMap<String, EntityTransactionCacheSizes>();
  
  private static final int defaultCountCacheSize  = YFCConfigurator.getInstance().getIntProperty("entity.transactioncache.count.size",  10000);
  private static final int defaultSelectCacheSize = YFCConfigurator.getInstance().getIntProperty("entity.transactioncache.select.size", 10000);
  private static final int defaultListCacheSize   = YFCConfigurator.getInstance().getIntProperty("entity.transactioncache.list.size",   10000);

  public final int countSize;
  public final int selectSize;
  public final int listSize;
  
  public EntityTransactionCacheSizes(int countSize, int selectSize, int listSize)
  {
    this.countSize  = countSize;
    this.selectSize = selectSize;
    this.listSize   = listSize;
  }
  
  protected static EntityTransactionCacheSizes getCacheSizes(String cacheName)
  {
    EntityTransactionCacheSizes sizes = cacheSizes.get(cacheName);
    if (null == sizes)
    {
      // Example: the name "order" reads "order.entity.transactioncache.count.size"; if that is
      // unset it uses defaultCountCacheSize, which is 10000 unless the global key is set.
      String countSizeProperty  = cacheName + ".entity.transactioncache.count.size";
      String selectSizeProperty = cacheName + ".entity.transactioncache.select.size";
      String listSizeProperty   = cacheName + ".entity.transactioncache.list.size";
      int countSize  = YFCConfigurator.getInstance().getIntProperty(countSizeProperty,  defaultCountCacheSize);
      int selectSize = YFCConfigurator.getInstance().getIntProperty(selectSizeProperty, defaultSelectCacheSize);
      int listSize   = YFCConfigurator.getInstance().getIntProperty(listSizeProperty,   defaultListCacheSize);
      sizes = new EntityTransactionCacheSizes(countSize,  selectSize, listSize);
      cacheSizes.put(cacheName, sizes);
    }
    return sizes;
  }
}
