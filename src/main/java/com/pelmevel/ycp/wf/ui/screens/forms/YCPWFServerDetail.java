/*
 * Builds the server detail form. The name, wait time, monitor start time and terminate-on-idle
 * check box are each bound by name to an attribute of the Server element. They sit in a four-row,
 * two-column grid above an empty sub-flow panel, with a right-aligned Save button at the bottom.
 */
package com.pelmevel.ycp.wf.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Details of a server: its name, whether it terminates when idle (with the wait time and the
 * monitor start time), and the list of its sub-flows (filled by the behaviour).
 */
public class YCPWFServerDetail extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtServerName;
	public JCheckBox chklsTerminateOnIdle;
	public JTextField txtTerminateWaitTime;
	public JTextField txtMonitorStartTime;
	public JPanel pnlSubFlowList;
	public JButton btnSave;

	/**
	 * The components are created before the base init runs, so they already exist when it does.
	 */
	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtServerName = new JTextField();
		txtServerName.setName("xml:/Server/@ServerName");
		chklsTerminateOnIdle = new JCheckBox(getString("Terminate_Server_On_Idle"));
		chklsTerminateOnIdle.setName("xml:/Server/@Terminate");
		txtTerminateWaitTime = new JTextField();
		txtTerminateWaitTime.setName("xml:/Server/@WaitTime");
		txtMonitorStartTime = new JTextField();
		txtMonitorStartTime.setName("xml:/Server/@MonitorStartTime");
		// The grid fills row by row; the blank label in row two keeps the check box in the second
		// column, beside the fields above it.
		JPanel fields = new JPanel(new GridLayout(4, 2, 5, 5));
		fields.add(new JLabel(getString("Server_Name")));
		fields.add(txtServerName);
		fields.add(new JLabel());
		fields.add(chklsTerminateOnIdle);
		fields.add(new JLabel(getString("Wait_Time")));
		fields.add(txtTerminateWaitTime);
		fields.add(new JLabel(getString("Monitor_Start_Time")));
		fields.add(txtMonitorStartTime);
		// Left empty here; nothing in this class adds to it.
		pnlSubFlowList = new JPanel();
		btnSave = new JButton(getString("Save"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		add(fields, "North");
		add(pnlSubFlowList, "Center");
		add(buttons, "South");
	}
}
