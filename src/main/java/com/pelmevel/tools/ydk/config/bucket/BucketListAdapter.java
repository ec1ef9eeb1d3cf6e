/*
 * Presents a BucketList of T items as a List and BucketCollection of U values: add turns each U
 * into a BucketItem through the subclass's convert, and every read turns a stored T back into a U
 * through revert. Keyed reads, size and emptiness go straight to the delegate, and asMap wraps
 * this adapter and the same delegate in a BucketMapAdapter. Indexed reads reuse one cached
 * iterator, so they are cheapest when indexes ascend. match builds or reuses a partition of the
 * delegate against a parent table found in the context's user object, and asks that partition for
 * the matching entries. The List methods for indexed insertion, removal, search, list iterators,
 * sublists and arrays throw UnsupportedOperationException.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.config.ConfigRecordList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class BucketListAdapter<T extends BucketData,U> implements List<U>, BucketCollection<U> {
  private static final YFCLogCategory cat = YFCLogCategory.instance(BucketListAdapter.class);
  /**
   * Every read, size and key lookup goes to this list, and add hands it converted items.
   */
  private final BucketList<T> delegate;

  public BucketListAdapter(BucketList<T> list) {
    this.delegate = list;
  }

  protected BucketList<T> getDelegate() {
    return this.delegate;
  }

  /**
   * Maps a U to the item stored in the delegate; add and the partition adapters built by partition
   * rely on it.
   */
  protected abstract BucketItem<T> convert(U obj);

  /**
   * Rebuilds a U from a stored T; used by get, the iterator, BucketMapAdapter entries and match
   * results.
   */
  protected abstract U revert(T item);

  public int getBucketId(String key) {
    return this.delegate.getBucketId(key);
  }

  public Map<String,U> asMap() {
    // A new view on each call over the same delegate, so later adds show up in it, while removals
    // made through the view stay local to it.
    return new BucketMapAdapter<T,U>(this,this.delegate);
  }

  public List<U> asList() {
    return this;
  }

  public boolean containsKey(String key) {
    return this.delegate.contains(key);
  }

  public U get(String key) {
    T val = this.delegate.get(key);
    // A missing key yields null without calling revert.
    return (val == null) ? null : revert(val);
  }

  public boolean add(U o) {
    // Always reports true; what the delegate does with a duplicate key is decided inside add of
    // the delegate.
    this.delegate.add(convert(o));
    return true;
  }

  public void add(int index,U element) {
    throw new UnsupportedOperationException();
  }

  public boolean addAll(Collection<? extends U> c) {
    // Goes through add one element at a time, so an empty collection changes nothing and still
    // returns true.
    for (U obj : c)
      add(obj);
    return true;
  }

  public boolean addAll(int index,Collection<? extends U> c) {
    throw new UnsupportedOperationException();
  }

  public void clear() {
    throw new UnsupportedOperationException();
  }

  public boolean contains(Object o) {
    throw new UnsupportedOperationException();
  }

  public boolean containsAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  private Iterator<U> getIterator = null;

  /**
   * Count of elements already taken from getIterator, which is also the index the next call to
   * next returns; -1 until the first indexed read.
   */
  private int getIndex = -1;

  /**
   * Memo of the latest indexed read, so asking twice for the same index does not advance the
   * iterator.
   */
  private U lastGet = null;

  private int lastGetIndex = -1;

  // Indexed access walks a cached iterator; going backwards restarts it, going forward skips entries.
  public U get(int index) {
    if (lastGetIndex == index)
      return lastGet;
    // A fresh iterator is needed on first use or when the index is behind the cursor; after get(5)
    // getIndex is 6, so get(3) restarts at 0, skips three entries and returns the fourth.
    if (getIterator == null || index < getIndex) {
      if (getIterator != null)
        cat.warn("Resetting loop from " + getIndex + " to " + index);
      getIterator = iterator();
      getIndex = 0;
    }
    // Only reads that step up by one avoid this warning: after get(2) getIndex is 3, so get(3)
    // reads directly while get(5) skips two entries.
    if (getIndex < index)
      cat.warn("Skipping values " + getIndex + " to " + index);
    while (getIndex < index) {
      getIterator.next();
      getIndex++;
    }
    U ret = getIterator.next();
    getIndex++;
    // Recorded only after next returns, so a read that throws is not memoised.
    lastGetIndex = index;
    lastGet = ret;
    return ret;
  }

  public int indexOf(Object o) {
    throw new UnsupportedOperationException();
  }

  public boolean isEmpty() {
    return this.delegate.isEmpty();
  }

  public Iterator<U> iterator() {
    // Each call opens a new delegate iterator; remove reaches the delegate, and each next calls
    // revert.
    final Iterator<T> i = this.delegate.iterator();
    return new Iterator<U>() {
        public boolean hasNext() {
          return i.hasNext();
        }
        public U next() {
          return revert(i.next());
        }
        public void remove() {
          i.remove();
        }
      };
  }

  public int lastIndexOf(Object o) {
    throw new UnsupportedOperationException();
  }

  public ListIterator<U> listIterator() {
    throw new UnsupportedOperationException();
  }

  public ListIterator<U> listIterator(int index) {
    throw new UnsupportedOperationException();
  }

  public boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }

  public U remove(int index) {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  public U set(int index,U element) {
    throw new UnsupportedOperationException();
  }

  public int size() {
    return this.delegate.size();
  }

  public List<U> subList(int fromIndex,int toIndex) {
    throw new UnsupportedOperationException();
  }

  public Object[] toArray() {
    throw new UnsupportedOperationException();
  }

  public <Z> Z[] toArray(Z[] a) {
    throw new UnsupportedOperationException();
  }

  /**
   * Key for partitionCache built from a parent table name and the child-key set of the match
   * values; the hash is computed once when the key is built.
   */
  private static class PartitionCacheKey {
    private final int hashCode;

    private final String parentTable;

    private final Set<String> keys;

    PartitionCacheKey(String parentTable,Set<String> keys) {
      // A null table name or key set throws NullPointerException here; equal fields give equal
      // sums, which keeps hashCode consistent with equals.
      this.hashCode = parentTable.hashCode() + keys.hashCode();
      this.parentTable = parentTable;
      this.keys = keys;
    }

    public boolean equals(Object other) {
      if (!(other instanceof PartitionCacheKey))
        return false;
      PartitionCacheKey oth = (PartitionCacheKey)other;
      return (YFCCommon.equals(this.parentTable,oth.parentTable) &&
          YFCCommon.equals(this.keys,oth.keys));
    }

    public int hashCode() {
      return this.hashCode;
    }

    public String toString() {
      return this.parentTable + ": " + this.keys;
    }
  }

  /**
   * Partitions are cached by table and child-key set, not by the values, so calls with the same
   * keys but different values share one partition and only its match sees the values.
   */
  public Map<String,U> match(YFSContext ctx,String parentTable,MatchValueList values) {
    Set<String> keys = values.getChildKeySet();
    PartitionCacheKey cacheKey = new PartitionCacheKey(parentTable,keys);
    BucketCollection<U> col = this.partitionCache.get(cacheKey);
    if (col == null) {
      col = partition(ctx,parentTable,values);
      this.partitionCache.put(cacheKey,col);
    }
    return col.match(ctx,parentTable,values);
  }

  /**
   * Access-ordered map: each get moves its entry to the end, and inserting an eleventh entry
   * evicts the least recently used one.
   */
  LinkedHashMap<PartitionCacheKey,BucketCollection<U>> partitionCache = new LinkedHashMap<PartitionCacheKey,BucketCollection<U>>(10,0.75F,true) {
      private static final long serialVersionUID = 1L;
      protected boolean removeEldestEntry(Map.Entry<PartitionCacheKey,BucketCollection<U>> eldest) {
        return (size() > 10);
      }
    };

  /**
   * The context's user object must be a map that already holds the parent table's
   * ConfigRecordList; otherwise the loaded table names are logged and IllegalStateException is
   * thrown.
   */
  public final BucketCollection<U> partition(YFSContext ctx,String parentTable,MatchValueList values) {
    final BucketListAdapter<T,U> main = this;
    Map<?,?> map = (Map)ctx.getUserObject();
    ConfigRecordList list = (ConfigRecordList)map.get(parentTable);
    if (list == null) {
      cat.debug("Current table set: " + map.keySet());
      throw new IllegalStateException("Parent table not loaded: " + parentTable);
    }
    // The parent's record list must itself be a BucketListAdapter, since its delegate is what this
    // delegate partitions against.
    final BucketListAdapter<T,?> parentList = (BucketListAdapter)list.getRecordList();
    final BucketList<T> partition = this.delegate.partition(parentList.delegate,values);
    // Forwards convert and revert to this adapter and overrides match to read the partition
    // directly, so the partition's own cache is never consulted.
    return new BucketListAdapter<T,U>(partition) {
        protected final BucketItem<T> convert(U obj) {
          return main.convert(obj);
        }
        protected final U revert(T item) {
          return main.revert(item);
        }
        public final Map<String,U> match(YFSContext ctx,String parentTable,MatchValueList values) {
          Map<String,T> match = partition.matchValues(values);
          // The converter is an inner instance of main, so values are reverted by the outer
          // adapter, and the result reports main, not the partition, as its list adapter.
          BucketListAdapter.MapConverter converter = main.new MapConverter();
          ConvertingMap<String,T,U> map = new ConvertingMap<String,T,U>(converter,match);
          map.setListAdapter(main);
          return map;
        }
      };
  }

  /**
   * Lets ConvertingMap revert each match value at the moment it is read.
   */
  private class MapConverter implements ConvertingMap.Converter<U,T> {
    public U convert(T data) {
      return revert(data);
    }
  }
}
