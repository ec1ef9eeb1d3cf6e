package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Search criteria of organizations: code, name and role. */
public class YCPBasicOrgSearch extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtOrganizationCode;
	public JTextField txtOrganizationName;
	public JComboBox cmbRoles;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtOrganizationCode = new JTextField();
		txtOrganizationCode.setName("xml:/Organization@OrganizationCode");
		txtOrganizationName = new JTextField();
		txtOrganizationName.setName("xml:/Organization@OrganizationName");
		cmbRoles = new JComboBox(new String[] { "", "ENTERPRISE", "SELLER", "BUYER", "NODE", "CARRIER" });
		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel(getString("Organization_Code")));
		fields.add(txtOrganizationCode);
		fields.add(new JLabel(getString("Organization_Name")));
		fields.add(txtOrganizationName);
		fields.add(new JLabel(getString("Role")));
		fields.add(cmbRoles);
		add(fields, BorderLayout.NORTH);
	}
}
