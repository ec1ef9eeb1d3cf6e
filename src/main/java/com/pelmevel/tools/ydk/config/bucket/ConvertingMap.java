/*
 * Read view of a Map<K,T> that shows its values as U, calling the Converter every time a value is
 * read instead of storing converted copies. Entry sets are wrapped in a ConvertingSet whose
 * entries convert on getValue, while clear, containsKey, isEmpty, size and remove go to the
 * backing map. BucketListAdapter.match builds one of these and records its adapter through
 * setListAdapter.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ConvertingMap<K,T,U> implements Map<K,U> {
  private final Map<K,T> delegate;

  private final Converter<U,T> converter;

  public static interface Converter<U,T> {
    public U convert(T data);
  }

  public ConvertingMap(Converter<U,T> converter,Map<K,T> delegate) {
    this.converter = converter;
    this.delegate = delegate;
  }

  /**
   * Stays null unless package code calls setListAdapter.
   */
  private BucketListAdapter<?,?> adapter = null;

  void setListAdapter(BucketListAdapter<?,?> listAdapter) {
    this.adapter = listAdapter;
  }

  public BucketListAdapter<?,?> getListAdapter() {
    return this.adapter;
  }

  public void clear() {
    this.delegate.clear();
  }

  public boolean containsKey(Object key) {
    return this.delegate.containsKey(key);
  }

  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  public Set<Map.Entry<K,U>> entrySet() {
    Converter<Map.Entry<K,U>,Map.Entry<K,T>> entryConverter = new Converter<Map.Entry<K,U>,Map.Entry<K,T>>() {
        public Map.Entry<K,U> convert(final Map.Entry<K,T> data) {
          return new Map.Entry<K,U>() {
              public K getKey() {
                return data.getKey();
              }
              public U getValue() {
                return ConvertingMap.this.converter.convert(data.getValue());
              }
              public U setValue(U value) {
                throw new UnsupportedOperationException();
              }
            };
        }
      };
    // The entry converter is built on each call; setValue on a converted entry throws.
    return new ConvertingSet<Map.Entry<K,U>,Map.Entry<K,T>>(entryConverter,this.delegate.entrySet());
  }

  public U get(Object key) {
    // The converter runs even when the key is absent, so it is then passed null.
    return this.converter.convert(this.delegate.get(key));
  }

  public boolean isEmpty() {
    return this.delegate.isEmpty();
  }

  public Set<K> keySet() {
    throw new UnsupportedOperationException();
  }

  public U put(K key,U value) {
    throw new UnsupportedOperationException();
  }

  public void putAll(Map<? extends K,? extends U> t) {
    throw new UnsupportedOperationException();
  }

  public U remove(Object key) {
    // Removal changes the backing map, and the removed value is converted the same way as in get.
    return this.converter.convert(this.delegate.remove(key));
  }

  public int size() {
    return this.delegate.size();
  }

  public Collection<U> values() {
    throw new UnsupportedOperationException();
  }
}
