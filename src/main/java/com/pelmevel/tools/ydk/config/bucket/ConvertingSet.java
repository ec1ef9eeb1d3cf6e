package com.pelmevel.tools.ydk.config.bucket;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Set view that converts T elements to U as they are read; removal through the iterator reaches
 * the backing set, adding is unsupported.
 */
public class ConvertingSet<U,T> extends AbstractSet<U> {
  private final ConvertingMap.Converter<U,T> converter;

  private final Set<T> delegate;

  public ConvertingSet(ConvertingMap.Converter<U,T> converter,Set<T> delegate) {
    this.converter = converter;
    this.delegate = delegate;
  }

  public Iterator<U> iterator() {
    final Iterator<T> iter = this.delegate.iterator();
    return new Iterator<U>() {
        public boolean hasNext() {
          return iter.hasNext();
        }
        public U next() {
          return ConvertingSet.this.converter.convert(iter.next());
        }
        public void remove() {
          iter.remove();
        }
      };
  }

  public int size() {
    return this.delegate.size();
  }
}
