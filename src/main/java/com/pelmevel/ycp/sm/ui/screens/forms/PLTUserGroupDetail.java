/*
 * Builds the user group form on first init, with id and name inputs at the top, a grid-bag
 * permissions panel in the middle and a right-aligned save button at the bottom. The permissions
 * labels and buttons are placed through addCell by column and row. A filler spanning all four
 * columns is added directly in row 2, below them.
 */
package com.pelmevel.ycp.sm.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Details of a user group: id and name, and a permissions panel whose rows are a label (with the
 * granted or revoked icon) and a button per application: platform and cross application in row
 * 0, API security in row 1 (the behaviour adds the module rows below and a filler).
 */
public class PLTUserGroupDetail extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtUsergroupId;
	public JTextField txtUsergroupName;
	public JPanel pnlPermissions;
	public JPanel pnlPermissionFiller;
	public JLabel lblPlatform;
	public JLabel lblCrossApplication;
	public JLabel lblAPISecurity;
	public JButton btnPlatform;
	public JButton btnCrossApplication;
	public JButton btnAPISecurity;
	public JButton btnSave;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtUsergroupId = new JTextField();
		txtUsergroupId.setName("xml:/UserGroup/@UsergroupId");
		txtUsergroupName = new JTextField();
		txtUsergroupName.setName("xml:/UserGroup/@UsergroupName");
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(getString("User_Group_ID")));
		fields.add(txtUsergroupId);
		fields.add(new JLabel(getString("User_Group_Name")));
		fields.add(txtUsergroupName);

		pnlPermissions = new JPanel(new GridBagLayout());
		lblPlatform = new JLabel(getString("Platform"));
		lblCrossApplication = new JLabel(getString("Cross_Application"));
		lblAPISecurity = new JLabel(getString("API_Security"));
		btnPlatform = new JButton(getString("Permission..."));
		btnCrossApplication = new JButton(getString("Permission..."));
		btnAPISecurity = new JButton(getString("Permission..."));
		// Row 0 uses all four columns as two label and button pairs, while row 1 uses only columns
		// 0 and 1.
		addCell(lblPlatform, 0, 0);
		addCell(btnPlatform, 1, 0);
		addCell(lblCrossApplication, 2, 0);
		addCell(btnCrossApplication, 3, 0);
		addCell(lblAPISecurity, 0, 1);
		addCell(btnAPISecurity, 1, 1);
		pnlPermissionFiller = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 4;
		// The filler is the only cell with a vertical weight, so it takes all the spare height and
		// keeps the permission rows packed at the top.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		pnlPermissions.add(pnlPermissionFiller, c);

		btnSave = new JButton(getString("Save"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		add(fields, "North");
		add(pnlPermissions, "Center");
		add(buttons, "South");
	}

	private void addCell(java.awt.Component comp, int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// Every cell gets 5 pixels above and to the left, and only column 3, the rightmost, also
		// gets 5 on the right. So cell (3, 0) gets insets 5, 5, 0, 5, and cell (1, 1) gets 5, 5,
		// 0, 0.
		c.insets = new Insets(5, 5, 0, x == 3 ? 5 : 0);
		pnlPermissions.add(comp, c);
	}
}
