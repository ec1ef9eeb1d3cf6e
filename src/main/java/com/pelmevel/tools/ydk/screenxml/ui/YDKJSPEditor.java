/*
 * Panel with a "JSP Code" label beside a wrapping text area whose name is the path
 * "xml:/JSP/@jsp". The text area is the same form of path used for model attributes elsewhere in
 * this package. The label and scroll pane sit in pnlMain, and a weighted filler row below takes
 * all extra space. The result is that pnlMain keeps its preferred size at the top of the panel.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class YDKJSPEditor extends YFCPanel {


	public JLabel lblJSPCode;
	public JPanel pnlMain;
	public JScrollPane scrlJSPCode;
	public JTextArea txtAreaJSPCode;
	public JPanel pnlFiller;

	public void init(Object obj) {
		initComponents();
		super.init(obj);
	}

	private void initComponents() {

		pnlMain = new JPanel();
		lblJSPCode = new JLabel();
		scrlJSPCode = new JScrollPane();
		txtAreaJSPCode = new JTextArea();
		pnlFiller = new JPanel();

		setLayout(new GridBagLayout());

		pnlMain.setLayout(new GridBagLayout());

		lblJSPCode.setText("JSP Code");
		// Anchored NORTH so the label lines up with the top of the taller scroll pane beside it.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		pnlMain.add(lblJSPCode, gridBagConstraints);

		// The scroll pane's constraints carry no weights, so this preferred size is the area it
		// actually gets.
		scrlJSPCode.setPreferredSize(new Dimension(300, 200));
		scrlJSPCode.setName("null");

		txtAreaJSPCode.setWrapStyleWord(true);
		txtAreaJSPCode.setLineWrap(true);
		txtAreaJSPCode.setName("xml:/JSP/@jsp");
		scrlJSPCode.setViewportView(txtAreaJSPCode);

		// Default RELATIVE grid positions place the scroll pane right after the label in row 0, at
		// column 1.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		pnlMain.add(scrlJSPCode, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(pnlMain, gridBagConstraints);

		// The filler at row 1 with weights 1.0 absorbs spare height and width, so pnlMain stays
		// unstretched at the top, centered horizontally.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(pnlFiller, gridBagConstraints);

	}
}
