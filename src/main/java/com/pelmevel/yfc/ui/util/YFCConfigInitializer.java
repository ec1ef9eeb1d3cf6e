package com.pelmevel.yfc.ui.util;

/**
 * A class the server names (getConfigInitializers) that the configurator runs once at start,
 * after it has loaded its resources, through its no-argument constructor.
 */
public interface YFCConfigInitializer {

	public void initialize();
}
