/*
 * Builds organization search criteria above a result table and stores itself as the panel's
 * UI_CHANGE_LISTENER client property. A change or create event replaces the table's rows with the
 * Organization children of the event's element, while a delete event changes nothing. Criteria
 * fields are named by their path in the Organization input, the role combo by
 * OrgRoleList/OrgRole@RoleKey.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.util.YCPUIChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLComboModel;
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
 * Search criteria of organizations: code, name and role (OrgRoleList/OrgRole@RoleKey). Unless its opener listens for the result, the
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

	/**
	 * A create is handled as a change, so it too replaces the whole list rather than adding a row.
	 */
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
		// the roles an organization's flags mark (YFS_OrganizationImpl.getOrgRoleMap), as the search's OrgRole RoleKey
		YFCElement roles = YFCDocument.getDocumentFor("<Roles><Role RoleKey=\"\"/><Role RoleKey=\"ENTERPRISE\"/>"
				+ "<Role RoleKey=\"NODE\"/><Role RoleKey=\"HUB\"/></Roles>").getDocumentElement();
		// The first Role has an empty RoleKey, so the list opens with a blank choice before
		// ENTERPRISE, NODE and HUB; RoleKey is passed for both attribute arguments of the combo
		// model.
		cmbRoles = new JComboBox(new YFCXMLComboModel(roles, "RoleKey", "RoleKey"));
		cmbRoles.setName("xml:/Organization/OrgRoleList/OrgRole@RoleKey");
		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel(getString("Organization_Code")));
		fields.add(txtOrganizationCode);
		fields.add(new JLabel(getString("Organization_Name")));
		fields.add(txtOrganizationName);
		fields.add(new JLabel(getString("Role")));
		fields.add(cmbRoles);
		// Headers and attribute names pair up by position: column one shows OrganizationCode and
		// column two OrganizationName, so both arrays must change together.
		tblOrganizations = new JTable(new YFCXMLTableModel(new String[] { getString("Organization_Code"),
				getString("Organization_Name") }, new String[] { "OrganizationCode", "OrganizationName" }));
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(tblOrganizations), BorderLayout.CENTER);
		setTitle(getString("Organization_Search"));
	}
}
