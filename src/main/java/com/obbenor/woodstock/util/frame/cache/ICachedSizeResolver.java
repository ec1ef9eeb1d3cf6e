package com.obbenor.woodstock.util.frame.cache;

/**
 * A cache loader that tells the size in bytes of the value it loaded last.
 */
public interface ICachedSizeResolver {

	long getLastObjectSize();
}
