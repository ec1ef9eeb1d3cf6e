package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.util.YCPUIChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Search criteria of organizations: code, name and role. Unless its opener listens for the result, the
 * form lists the organizations found below the criteria.
 */
public class YCPBasicOrgSearch extends YFCPanel implements YCPUIChangeListener {

	private static final long serialVersionUID = 1L;

	public JTextField txtOrganizationCode;
	public JTextField txtOrganizationName;
	public JComboBox cmbRoles;
	public JTable tblOrganizations;

	public void init(Object value) {
		initComponents();
		super.init(value);
		putClientProperty(UI_CHANGE_LISTENER, this);
	}

	/** Shows the organizations of the search's answer. */
	public void handleChange(YCPUIChangeEvent event) {
		((YFCXMLTableModel) tblOrganizations.getModel()).setListElement(event.getElement(), "Organization");
	}

	public void handleCreate(YCPUIChangeEvent event) {
		handleChange(event);
	}

	public void handleDelete(YCPUIChangeEvent event) {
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
		tblOrganizations = new JTable(new YFCXMLTableModel(new String[] { getString("Organization_Code"),
				getString("Organization_Name") }, new String[] { "OrganizationCode", "OrganizationName" }));
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(tblOrganizations), BorderLayout.CENTER);
		setTitle(getString("Organization_Search"));
	}
}
