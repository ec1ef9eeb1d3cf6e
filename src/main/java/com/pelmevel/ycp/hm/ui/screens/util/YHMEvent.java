package com.pelmevel.ycp.hm.ui.screens.util;

import java.util.EventObject;

/**
 * This is the custom event class which is used by YCPMonitorable 
 * 
 *
 */
public class YHMEvent extends EventObject {

	
	/**
	 * False until the setter is called.
	 */
	boolean isSingleDataPointCollection;
	/**
	 * @param source The event source
	 */
	public YHMEvent(Object source) {
		super(source);
	}


	
	public boolean isSingleDataPointCollection() {
		return isSingleDataPointCollection;
	}
	public void setSingleDataPointCollection(boolean isSingleDataPointCollection) {
		this.isSingleDataPointCollection = isSingleDataPointCollection;
	}
	
	
}
