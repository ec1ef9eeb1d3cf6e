package com.pelmevel.yfc.core;

/**
 * An object that tells its estimated size in bytes, as the size-limited caches count it.
 */
public interface IObjectSize {

	int getObjectSize();
}
