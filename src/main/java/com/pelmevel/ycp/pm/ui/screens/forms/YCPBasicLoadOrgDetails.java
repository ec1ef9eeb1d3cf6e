/*
 * Builds a one-row grid of an organization label and lookup field, with OK and Cancel beneath; the
 * lookup, named xml:/Organization@OrganizationCode, is the only named component, and the buttons
 * get no listeners in this class.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Picks the organization (or enterprise) a screen is loaded for: a lookup with OK and Cancel. */
public class YCPBasicLoadOrgDetails extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JLabel lblOrganization;
	public YCPLookupField lkpOrganization;
	public JButton btnOK;
	public JButton btnCancel;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		lblOrganization = new JLabel(getString("Organization"));
		lkpOrganization = new YCPLookupField();
		lkpOrganization.setName("xml:/Organization@OrganizationCode");
		btnOK = new JButton(getString("OK"));
		btnCancel = new JButton(getString("Cancel"));
		JPanel fields = new JPanel(new GridLayout(1, 2, 5, 5));
		fields.add(lblOrganization);
		fields.add(lkpOrganization);
		// FlowLayout.RIGHT keeps the buttons at the right edge of the south area however wide the
		// panel grows.
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		add(fields, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
		setTitle(getString("Organization"));
	}
}
