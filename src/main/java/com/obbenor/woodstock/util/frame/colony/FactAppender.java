/*
 * A sink for name/value facts; PoolNameResolver extends it to steer the choice of pool.
 */
package com.obbenor.woodstock.util.frame.colony;

public interface FactAppender {
	public void addFact(String name, String value);
}
