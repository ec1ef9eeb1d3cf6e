package com.pelmevel.ycp.hm.ui.screens;

/**
 * The behavior of the monitor's top level tab, which the main frame asks to refresh its data and to
 * lay its components out again.
 */
public interface YHMTopLevelBehavior {

	void performUpdate();

	void revalidateAllComponents();
}
