/*
 * Contract for a permit that is taken with lock() and given back with release().
 */
package com.pelmevel.ycp.core.lock;

public interface Lockable {
	public void lock();
	public void release();
}
