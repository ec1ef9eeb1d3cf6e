/*
 * Form for one parameter, laid out in pnlMain as six rows. Row 0 is an output delimiter field, row
 * 1 a JSP-tags checkbox, row 2 the simple-parameter radio, row 3 its name field, row 4 the
 * method-parameter radio and row 5 its name field. Each input is named with an xml:/Param/@...
 * path for the model attribute it shows. The two radio buttons share one name and one radio group,
 * so they edit the same type attribute with different values. YDKParamEditorBehavior enables only
 * the name field matching that type. A weighted filler below pnlMain keeps the form at its
 * preferred size at the top.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class YDKParamEditor extends YFCPanel {
	public JTextField txtMethodName;
	public JTextField txtDelimiter;
	public JPanel pnlMain;
	public JTextField txtVariableName;
	public JRadioButton radVariable;
	public JLabel lblMethodName;
	public JLabel lblDelimiter;
	public JLabel lblVariableName;
	public JCheckBox chkIsJSP;
	public JPanel pnlFiller;
	public JRadioButton radMethod;

	public YDKParamEditor() {

	}

	public void init(Object obj) {
		initComponents();
		super.init(obj);
	}

	private void initComponents() {

		pnlMain = new JPanel();
		radMethod = new JRadioButton();
		radVariable = new JRadioButton();
		lblMethodName = new JLabel();
		txtMethodName = new JTextField();
		txtVariableName = new JTextField();
		lblVariableName = new JLabel();
		lblDelimiter = new JLabel();
		txtDelimiter = new JTextField();
		chkIsJSP = new JCheckBox();
		pnlFiller = new JPanel();

		setLayout(new GridBagLayout());

		pnlMain.setLayout(new GridBagLayout());

		radMethod.setText("Method_Param");
		// Both radios carry this same name and the group grpParameterType; radioValue gives what
		// each writes into type.
		radMethod.setName("xml:/Param/@type");
		radMethod.putClientProperty("YFCXMLBinding.radioGroup", "grpParameterType");
		radMethod.putClientProperty("YFCXMLBinding.radioValue", "Method");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		// Only this radio has a horizontal weight, so spare width in pnlMain goes to the two
		// columns it spans.
		gridBagConstraints.weightx = 2.0;
		pnlMain.add(radMethod, gridBagConstraints);

		radVariable.setToolTipText("null");
		radVariable.setText("Simple_Param");
		radVariable.setName("xml:/Param/@type");
		radVariable.putClientProperty("YFCXMLBinding.radioGroup", "grpParameterType");
		// The simple radio's value is an empty string. YDKParamEditorBehavior treats every type
		// other than "Method" as simple.
		radVariable.putClientProperty("YFCXMLBinding.radioValue", "");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		pnlMain.add(radVariable, gridBagConstraints);

		lblMethodName.setText("Method_Name");
		lblMethodName.setToolTipText("null");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		pnlMain.add(lblMethodName, gridBagConstraints);

		// The method name is stored in the name attribute; the simple parameter's name goes in
		// variable.
		txtMethodName.setName("xml:/Param/@name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints.weightx = 1.0;
		pnlMain.add(txtMethodName, gridBagConstraints);

		// Only the variable field has a fixed preferred size; the other text fields take their
		// size from the grid.
		txtVariableName.setPreferredSize(new Dimension(121, 21));
		txtVariableName.setName("xml:/Param/@variable");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints.weightx = 1.0;
		pnlMain.add(txtVariableName, gridBagConstraints);

		lblVariableName.setText("Param_Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		pnlMain.add(lblVariableName, gridBagConstraints);

		lblDelimiter.setText("OutPut_Delimiter");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		pnlMain.add(lblDelimiter, gridBagConstraints);

		txtDelimiter.setName("xml:/Param/@outputDelim");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.weightx = 1.0;
		pnlMain.add(txtDelimiter, gridBagConstraints);

		chkIsJSP.setText("Enclose_in_JSP_Tags?");
		// The checkbox is bound to the language attribute rather than a dedicated flag attribute.
		chkIsJSP.setName("xml:/Param/@language");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// Spans both columns so the checkbox sits centered across the label and field columns.
		gridBagConstraints.gridwidth = 2;
		pnlMain.add(chkIsJSP, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(pnlMain, gridBagConstraints);

		// Same filler pattern as the other editors: row 1 with weights 1.0 takes all spare space
		// around pnlMain.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(pnlFiller, gridBagConstraints);

	}
}
