package com.pelmevel.ycp.hm.ui.screens.renderers;

import com.pelmevel.ycp.hm.ui.screens.util.YHMMonitorable;
import com.pelmevel.ycp.hm.ui.screens.util.YHMStateChangeEvent;
import com.pelmevel.ycp.hm.ui.screens.util.YHMStateChangeListener;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the state of a YHMMonitorable as a progress bar of its percentage on a panel. Subclasses
 * create and decorate the panel and lay the bar out on it; the layout is built again after
 * setMustBuildPanel(true).
 */
public abstract class YHMStateRenderer implements YHMStateChangeListener {
	private JPanel statePanel = null;
	private JProgressBar stateBar = new JProgressBar(0, 100);
	private boolean mustBuildPanel = true;

	protected abstract void decoratePanel();

	protected abstract void buildPanel();

	/**
	 * @return the panel showing the monitorable's percentage
	 */
	public JPanel getRenderedPanel(YHMMonitorable monitorable) {
		stateBar.setValue(monitorable.getPercentage());
		decoratePanel();
		if (mustBuildPanel) {
			buildPanel();
			mustBuildPanel = false;
		}
		return statePanel;
	}

	public void handleStateChange(YHMStateChangeEvent n) {
		stateBar.setValue(((YHMMonitorable) n.getSource()).getPercentage());
		if (statePanel != null)
			statePanel.repaint();
	}

	public JPanel getStatePanel() {
		return statePanel;
	}
	public void setStatePanel(JPanel statePanel) {
		this.statePanel = statePanel;
	}
	public JProgressBar getStateBar() {
		return stateBar;
	}
	public void setMustBuildPanel(boolean mustBuildPanel) {
		this.mustBuildPanel = mustBuildPanel;
	}
}
