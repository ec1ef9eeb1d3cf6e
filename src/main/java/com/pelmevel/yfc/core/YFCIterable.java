/*
 * Merges Iterator and Iterable into one type and adds getTotalCount.
 */
package com.pelmevel.yfc.core;

import java.util.Iterator;

public interface YFCIterable<T> extends Iterator<T>, Iterable<T>{
    public int getTotalCount();
}
