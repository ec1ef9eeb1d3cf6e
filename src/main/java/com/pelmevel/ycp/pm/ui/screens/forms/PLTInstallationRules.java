/*
 * Builds a form of four labelled text fields for the e-mail server rules, laid out as a four-row
 * grid of label then field, so the add order pairs each label with its field; init creates them
 * before handing the value to the panel's own init.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Installation rules: the e-mail server (name, address, protocol, port). */
public class PLTInstallationRules extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtEmailServerName;
	public JTextField txtEmailServerIP;
	public JTextField txtEmailProtocol;
	public JTextField txtEmailServerPort;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtEmailServerName = field("EMAIL_SERVER_NAME");
		txtEmailServerIP = field("EMAIL_SERVER_IP");
		txtEmailProtocol = field("EMAIL_PROTOCOL");
		txtEmailServerPort = field("EMAIL_SERVER_PORT");
		JPanel fields = new JPanel(new GridLayout(4, 2, 5, 5));
		fields.add(new JLabel(getString("Email_Server_Name")));
		fields.add(txtEmailServerName);
		fields.add(new JLabel(getString("Email_Server_IP")));
		fields.add(txtEmailServerIP);
		fields.add(new JLabel(getString("Email_Protocol")));
		fields.add(txtEmailProtocol);
		fields.add(new JLabel(getString("Email_Server_Port")));
		fields.add(txtEmailServerPort);
		add(fields, BorderLayout.NORTH);
		setTitle(getString("Installation_Rules"));
	}

	/**
	 * Names each field after its rule, e.g. EMAIL_SERVER_PORT gives
	 * xml:/RulesList@EMAIL_SERVER_PORT; changing a rule name here changes the attribute the field
	 * stands for.
	 */
	private static JTextField field(String rule) {
		JTextField f = new JTextField();
		f.setName("xml:/RulesList@" + rule);
		return f;
	}
}
