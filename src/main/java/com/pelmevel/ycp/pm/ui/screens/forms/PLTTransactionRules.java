/*
 * Builds the transaction rules form: a grid with the chained-line cancel choice and two window
 * fields, above a panel of two pickup-line check boxes. The text fields and check boxes are named
 * by their RulesList attribute, while the two radio buttons carry no name and are tied to
 * ACTION_ON_CANCEL_FROM_CHAINED_LINE in code both ways: init reads the model into them and a
 * listener writes clicks back.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Transaction rules. The action on cancel of a chained line is one of two radio buttons
 * (01 unschedule, 02 cancel) kept in ACTION_ON_CANCEL_FROM_CHAINED_LINE; the rules of pickup
 * lines sit in their own panel.
 */
public class PLTTransactionRules extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JRadioButton radUnschedule;
	public JRadioButton radCancel;
	public JPanel pnlRulesForPickupLines;
	public JTextField txtMinimumReshipWindow;
	public JTextField txtPostVoidSaleCancellationWindow;

	public void init(Object value) {
		initComponents();
		super.init(value);
		// Runs after super.init(value) and reads the value through getModel(); 01 selects
		// Unschedule, 02 selects Cancel, and anything else, blank or missing included, leaves both
		// clear. setSelected fires no action event, so this step does not write the model back.
		radUnschedule.setSelected("01".equals(getModel().getAttribute("ACTION_ON_CANCEL_FROM_CHAINED_LINE")));
		radCancel.setSelected("02".equals(getModel().getAttribute("ACTION_ON_CANCEL_FROM_CHAINED_LINE")));
	}

	private void initComponents() {
		radUnschedule = new JRadioButton(getString("Unschedule"));
		radCancel = new JRadioButton(getString("Cancel"));
		ButtonGroup grpOnCancel = new ButtonGroup();
		grpOnCancel.add(radUnschedule);
		grpOnCancel.add(radCancel);
		// One listener serves both buttons: a click on Cancel stores 02 and a click from any other
		// source, here only Unschedule, stores 01. The ButtonGroup keeps at most one of the two
		// selected.
		ActionListener onCancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getModel().setAttribute("ACTION_ON_CANCEL_FROM_CHAINED_LINE", e.getSource() == radCancel ? "02" : "01");
			}
		};
		radUnschedule.addActionListener(onCancel);
		radCancel.addActionListener(onCancel);
		txtMinimumReshipWindow = new JTextField();
		txtMinimumReshipWindow.setName("xml:/RulesList@MINIMUM_RESHIP_WINDOW");
		txtPostVoidSaleCancellationWindow = new JTextField();
		txtPostVoidSaleCancellationWindow.setName("xml:/RulesList@POST_VOID_SALE_CANCELLATION_WINDOW");
		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel(getString("Action_On_Cancel_From_Chained_Line")));
		JPanel radios = new JPanel();
		radios.add(radUnschedule);
		radios.add(radCancel);
		fields.add(radios);
		fields.add(new JLabel(getString("Minimum_Reship_Window")));
		fields.add(txtMinimumReshipWindow);
		fields.add(new JLabel(getString("Post_Void_Sale_Cancellation_Window")));
		fields.add(txtPostVoidSaleCancellationWindow);
		pnlRulesForPickupLines = new JPanel(new GridLayout(2, 1));
		pnlRulesForPickupLines.add(check("PROPAGATE_REQ_DATE_TO_OLS", "Propagate_Req_Date_To_Ols"));
		pnlRulesForPickupLines.add(check("KEEP_REQ_AND_EXPECTED_DATES_IN_SYNC_FOR_PICKUP_LINES", "Keep_Req_And_Expected_Dates_In_Sync"));
		add(fields, BorderLayout.NORTH);
		add(pnlRulesForPickupLines, BorderLayout.CENTER);
		setTitle(getString("Transaction_Rules"));
	}

	private javax.swing.JCheckBox check(String rule, String key) {
		javax.swing.JCheckBox c = new javax.swing.JCheckBox(getString(key));
		c.setName("xml:/RulesList@" + rule);
		return c;
	}
}
