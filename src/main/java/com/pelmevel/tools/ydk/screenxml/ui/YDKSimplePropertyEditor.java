/*
 * A Swing panel that edits one screen XML property. It stacks a name label, a single-line value
 * field and a wrapped description area in one GridBag column. init must run before resetProperty,
 * because initComponents creates the three components that resetProperty fills. For each property,
 * resetProperty sets the texts, editability and binding client properties, then passes the control
 * element to setModel.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.tools.ydk.screenxml.YDKScreenXmlProperty;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class YDKSimplePropertyEditor extends YFCPanel implements
		YDKScreenXmlPropertyEditor {

	public YDKSimplePropertyEditor() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.yfc.ui.YFCPanel#init(java.lang.Object)
	 */
	public void init(Object global) {
		// The components are created and laid out before super.init is called, so they already
		// exist when the base panel initializes.
		initComponents();
		super.init(global);
	}

	/**
	 * These stay null until init runs initComponents, so calling resetProperty before init throws
	 * a NullPointerException.
	 */
	public JTextField txtPropValue;
	public JTextArea txtPropDesc;
	public JLabel lblPropName;

	private void initComponents() {
		lblPropName = new JLabel();
		txtPropDesc = new JTextArea();
		txtPropValue = new JTextField();

		setLayout(new GridBagLayout());

		// The label sets no gridx or gridy, so it takes the first cell (row 0); the value field
		// sits in row 1 and the description in row 2.
		lblPropName.setText("jLabel1");
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		add(lblPropName, gridBagConstraints);

		txtPropDesc.setWrapStyleWord(true);
		txtPropDesc.setToolTipText("null");
		txtPropDesc.setLineWrap(true);
		txtPropDesc.setBorder(null);
		txtPropDesc.setRequestFocusEnabled(false);
		txtPropDesc.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 10, 10, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The description is added before the value field, but gridy 2 places it below it; as the
		// only component with weighty, it takes all extra height.
		add(txtPropDesc, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 0, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		add(txtPropValue, gridBagConstraints);

	}

	/* (non-Javadoc)
	 * @see com.pelmevel.tools.ydk.screenxml.ui.YDKScreenXmlPropertyEditor#resetProperty(com.pelmevel.yfc.dom.YFCElement, com.pelmevel.tools.ydk.screenxml.YDKScreenXmlProperty)
	 */
	public void resetProperty(YFCElement controlEle, YDKScreenXmlProperty newProperty) {

		lblPropName.setText(getString(newProperty.getPropertyName()));
		txtPropDesc.setText(getString(newProperty.getPropertyDesc()));
		// The description is forced read-only on every reset; with no border and no opacity it
		// looks like plain wrapped text.
		txtPropDesc.setEditable(false);
		// The field name is an attribute path, e.g. the XML attribute "Width" gives the name
		// "/@Width".
		txtPropValue.setName("/@" + newProperty.getPropertyXmlAttr());
		// Editability is set both ways on every reset, so a read-only property does not leave the
		// field locked for the next one.
		if (newProperty.isReadOnly())
			txtPropValue.setEditable(false);
		else
			txtPropValue.setEditable(true);

		txtPropValue.putClientProperty(
				"YFCXMLBinding.associatedLabel",
				lblPropName);
		// Storing null removes the client property in Swing, so a data type left over from the
		// previous property is cleared.
		if (YFCObject.isVoid(newProperty.getPropertyType()))
			txtPropValue.putClientProperty(
					"YFCXMLBinding.dataType", null);
		else
			txtPropValue.putClientProperty(
					"YFCXMLBinding.dataType",newProperty.getPropertyType());
		
		// The mandatory flag is stored as the string "true" or "false", not as a Boolean.
		if(newProperty.isMandatory())
			txtPropValue.putClientProperty(
					"YFCXMLBinding.isMandatory", "true");
		else
			txtPropValue.putClientProperty(
					"YFCXMLBinding.isMandatory", "false");

		// This runs last, after the field's name and client properties for the new property are in
		// place.
		setModel(controlEle);
	}

}
