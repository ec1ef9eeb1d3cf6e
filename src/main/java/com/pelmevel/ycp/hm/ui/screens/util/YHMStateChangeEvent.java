package com.pelmevel.ycp.hm.ui.screens.util;

import java.util.EventObject;

/**
 * A change of state of a YHMMonitorable, its source.
 */
public class YHMStateChangeEvent extends EventObject {

	public YHMStateChangeEvent(Object source) {
		super(source);
	}
}
