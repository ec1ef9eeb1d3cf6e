/*
 * Map view keyed by unique id over the same BucketList that a BucketListAdapter wraps, with
 * lookups passed to that adapter and values rebuilt by its revert. Removal only records the key in
 * a local set of hidden keys; get, containsKey and size consult that set, the entry iterator is
 * handed it, and nothing is taken out of the list. put, putAll, keySet, values, containsValue and
 * clear throw UnsupportedOperationException.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BucketMapAdapter<T extends BucketData,U> implements Map<String,U> {
  private static final YFCLogCategory cat = YFCLogCategory.instance(BucketMapAdapter.class);

  private final BucketListAdapter<T,U> adapter;

  private final BucketList<T> delegate;

  public BucketMapAdapter(BucketListAdapter<T,U> adapter,BucketList<T> list) {
    this.adapter = adapter;
    this.delegate = list;
  }

  /**
   * Keys hidden by remove; lives as long as this view and is never emptied.
   */
  private Set<String> removedKeys = new HashSet<String>();

  public BucketListAdapter<T,U> getListAdapter() {
    return this.adapter;
  }

  public void clear() {
    throw new UnsupportedOperationException();
  }

  public boolean containsKey(Object key) {
    assert (key == null || key instanceof String);
    // The key must be in the list and not hidden; the assert fires only with assertions enabled,
    // and otherwise a non-String key fails the cast.
    return (this.adapter.containsKey((String)key) && !this.removedKeys.contains(key));
  }

  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  public Set<Map.Entry<String,U>> entrySet() {
    return new AbstractSet<Map.Entry<String,U>>() {
        public Iterator<Map.Entry<String,U>> iterator() {
          Iterator<Map.Entry<String,U>> ret = new Iterator<Map.Entry<String,U>>() {
              // Walks the delegate's items rather than the adapter's iterator, so each entry can
              // report the item's unique id as its key.
              Iterator<BucketItem<T>> iter = BucketMapAdapter.this.delegate.itemIterator();
              public boolean hasNext() {
                return this.iter.hasNext();
              }
              public Map.Entry<String,U> next() {
                final BucketItem<T> item = this.iter.next();
                return new Map.Entry<String,U>() {
                    public String getKey() {
                      return item.getUniqueId();
                    }
                    // Reverts again on every getValue call instead of once per entry.
                    public U getValue() {
                      return BucketMapAdapter.this.adapter.revert(item.getData());
                    }
                    public U setValue(U value) {
                      throw new UnsupportedOperationException();
                    }
                  };
              }
              public void remove() {
                // This raw remove deletes from the delegate itself, unlike the map's remove, which
                // only hides the key.
                this.iter.remove();
              }
            };
          return new LookAheadIterator<String,U>(ret,BucketMapAdapter.this.removedKeys);
        }
        public int size() {
          return BucketMapAdapter.this.size();
        }
      };
  }

  public U get(Object key) {
    assert (key instanceof String);
    // Returns null for a hidden key even when the list still holds it.
    if (this.removedKeys.contains(key)) {
      return null;
    }
    return this.adapter.get((String)key);
  }

  public boolean isEmpty() {
    return (size() == 0);
  }

  public Set<String> keySet() {
    throw new UnsupportedOperationException();
  }

  public U put(String key,U value) {
    throw new UnsupportedOperationException();
  }

  public void putAll(Map<? extends String,? extends U> t) {
    throw new UnsupportedOperationException();
  }

  public U remove(Object key) {
    // Only keys the list holds are recorded, so size is not lowered by unknown keys, and removing
    // a key twice records it once because removedKeys is a set.
    if (this.adapter.containsKey((String)key)) {
      this.removedKeys.add((String)key);
    }
    return null;
  }

  public int size() {
    // A list of 5 items with 2 hidden keys reports 3.
    return this.adapter.size() - this.removedKeys.size();
  }

  public Collection<U> values() {
    throw new UnsupportedOperationException();
  }
}
