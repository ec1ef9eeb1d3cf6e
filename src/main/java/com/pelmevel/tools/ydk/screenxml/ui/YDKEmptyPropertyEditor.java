/*
 * Panel showing one centered label, lblPropName, that fills the whole panel with a 10-pixel
 * margin.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class YDKEmptyPropertyEditor extends YFCPanel {
	public JLabel lblPropName;

	public YDKEmptyPropertyEditor() {

	}

	/**
	 * lblPropName is null until this runs initComponents, which happens before super.init.
	 */
	public void init(Object obj) {
		initComponents();
		super.init(obj);
	}

	private void initComponents() {

		lblPropName = new JLabel();

		setLayout(new GridBagLayout());

		lblPropName.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Fill BOTH with both weights at 1 stretches the label over the panel, so the centered
		// alignment centers its text across the full width.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(lblPropName, gridBagConstraints);

	}
}
