package com.pelmevel.ycp.hm.ui.screens.util;

import java.util.EventListener;

/**
 * Told when the state of a YHMMonitorable changes.
 */
public interface YHMStateChangeListener extends EventListener {

	void handleStateChange(YHMStateChangeEvent n);
}
