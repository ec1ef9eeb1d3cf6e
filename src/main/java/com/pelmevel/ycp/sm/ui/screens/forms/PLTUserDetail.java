/*
 * Builds the user detail form on first init, with a five-row grid of labels and inputs at the top
 * and a tabbed pane of four empty panels below. Other code reaches the parts through the public
 * fields. The component name of each input carries a path to an attribute of a User element.
 */
package com.pelmevel.ycp.sm.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Details of a user: login id, name, password, organization and active flag, with tabs for the
 * contact and billing addresses and the group and queue subscriptions (filled by the behaviour).
 */
public class PLTUserDetail extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtLoginid;
	public JTextField txtUsername;
	public JPasswordField txtPassword;
	public JTextField txtOrganizationKey;
	public JCheckBox chkActive;
	public JTabbedPane tabMain;
	public JPanel pnlContact;
	public JPanel pnlBilling;
	public JPanel pnlGroupSubscriptions;
	public JPanel pnlQueueLists;

	public void init(Object value) {
		// Components are created before the base panel's init receives the value, so the fields
		// already exist when that init runs.
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtLoginid = new JTextField();
		txtLoginid.setName("xml:/User/@Loginid");
		txtUsername = new JTextField();
		txtUsername.setName("xml:/User/@Username");
		txtPassword = new JPasswordField();
		txtPassword.setName("xml:/User/@Password");
		txtOrganizationKey = new JTextField();
		txtOrganizationKey.setName("xml:/User/@OrganizationKey");
		chkActive = new JCheckBox(getString("Active"));
		chkActive.setName("xml:/User/@Activateflag");
		// Five rows of label and input in two columns, with gaps of 5 pixels both ways.
		JPanel fields = new JPanel(new GridLayout(5, 2, 5, 5));
		fields.add(new JLabel(getString("Login_ID")));
		fields.add(txtLoginid);
		fields.add(new JLabel(getString("User_Name")));
		fields.add(txtUsername);
		fields.add(new JLabel(getString("Password")));
		fields.add(txtPassword);
		fields.add(new JLabel(getString("Organization")));
		fields.add(txtOrganizationKey);
		// An empty label fills the left cell, so the check box lands in the right column of the
		// fifth row and the grid stays at two columns.
		fields.add(new JLabel());
		fields.add(chkActive);
		// The four tab panels start empty with a grid-bag layout for whatever is added to them
		// later.
		pnlContact = new JPanel(new GridBagLayout());
		pnlBilling = new JPanel(new GridBagLayout());
		pnlGroupSubscriptions = new JPanel(new GridBagLayout());
		pnlQueueLists = new JPanel(new GridBagLayout());
		tabMain = new JTabbedPane();
		tabMain.addTab(getString("Contact_Address"), pnlContact);
		tabMain.addTab(getString("Billing_Address"), pnlBilling);
		tabMain.addTab(getString("User_Groups"), pnlGroupSubscriptions);
		tabMain.addTab(getString("Queues"), pnlQueueLists);
		add(fields, "North");
		add(tabMain, "Center");
	}
}
