package com.pelmevel.ycp.hm.ui.screens.util;

/**
 * This is the listener interface for classes which respond to group change events.
 */
public interface YHMMonitorGroupChangeListener {
	
	/**
	 * This method should be used by listeners for handling monitor group change events.
	 * 
	 * @param n The event which has occurred
	 */
	void handleMonitorGroupChange(YHMMonitorGroupChangeEvent n);
}
