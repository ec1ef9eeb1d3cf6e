package com.pelmevel.ycp.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Two lists side by side: the records one may subscribe (left) and the ones subscribed (right), with buttons to move between them. */
public class YCPSubscriptionPanel extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTable tblLeft;
	public JTable tblRight;
	public JButton btnMoveRight;
	public JButton btnMoveLeft;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		tblLeft = new JTable();
		tblRight = new JTable();
		btnMoveRight = new JButton(">>");
		btnMoveLeft = new JButton("<<");
		JPanel buttons = new JPanel(new GridLayout(2, 1, 5, 5));
		buttons.add(btnMoveRight);
		buttons.add(btnMoveLeft);
		JPanel lists = new JPanel(new GridLayout(1, 2, 5, 5));
		lists.add(new JScrollPane(tblLeft));
		lists.add(new JScrollPane(tblRight));
		add(lists, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}
}
