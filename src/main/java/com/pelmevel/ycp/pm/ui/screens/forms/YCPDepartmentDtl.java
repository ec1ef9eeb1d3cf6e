/*
 * Builds the Swing form for editing a department: a bordered inner grid of five label and input
 * rows (code, name, abbreviation, queue lookup, email) placed inside this panel. Each input's
 * component name is an XML path under Department, and its client properties under the
 * YFCXMLBinding keys give its data type, its label and, for the code field, that it is mandatory.
 * Nothing is built in the constructor; init must run first, and it builds every component before
 * passing value to the superclass init.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Department Detail Form.

 It holds the fields related to the department. It contains the following
 components
 <table width="70%"><tr><td><b>Label</b></td><td><b>Type</b></td><td><b>XML
 Mapping</b></td></tr> <tr><td>Department Code</td><td>JTextField</td><td>/
 Department/DepartmentCode</td></tr> <tr><td>Department Name</td><td>JTextField</td><td>/
 Department/DepartmentName</td></tr> <tr><td>Department Abbreviation</td><td>
 JTextField</td><td>/ Department/DepartmentAbbreviation</td></tr> <tr><td>Email
 ID</td><td> JTextField</td><td>/Department/EmailId</td></tr>
 * <tr>
 * <td>Queue</td>
 * <td>Lookup</td>
 * <td>/Department/DefaultQueueId/</td>
 * </tr>
 * </table>
 */
public class YCPDepartmentDtl extends YFCPanel
{

	/**
	 * All of these fields are assigned only in initComponents, so each stays null until init has
	 * run.
	 */
	public JTextField txtEmailId;

	public JTextField txtDepartmentCode;

	public JPanel pnlFields;

	public JLabel lblQueue;

	public JTextField txtDepartmentAbbreviation;

	public JLabel lblDepartmentName;

	public YCPLookupField lkpQueue;

	public JLabel lblDepartmentCode;

	public JLabel lblEmailId;

	public JLabel lblDepartmentAbbreviation;

	public JTextField txtDepartmentName;

	public YCPDepartmentDtl()
	{
		super();
	}

	/**
	 * initComponents runs before super.init so the named, bound components are already in the
	 * panel when the superclass init gets value.
	 */
	public void init(Object value)
	{
		// Sets the form containment hierarchy
		initComponents();
		super.init(value);
	}


	/** 
	 * This method is called from within the init() method to initialize the form.
	 */
	private void initComponents()
	{

		// Every component is created up front, so later steps can link a field to its label even
		// when that label is placed afterwards.
		pnlFields = new JPanel();
		lblDepartmentCode = new JLabel();
		lblDepartmentName = new JLabel();
		lblDepartmentAbbreviation = new JLabel();
		txtDepartmentCode = new JTextField();
		txtDepartmentName = new JTextField();
		txtDepartmentAbbreviation = new JTextField();
		lkpQueue = new YCPLookupField();
		lblQueue = new JLabel();
		lblEmailId = new JLabel();
		txtEmailId = new JTextField();

		setLayout(new GridBagLayout());

		// Minimum and preferred sizes are equal, 450 by 250, so layout managers above this panel
		// get no smaller size to shrink it to.
		setMinimumSize(new Dimension(450, 250));
		setPreferredSize(new Dimension(450, 250));
		pnlFields.setLayout(new GridBagLayout());

		// The inner panel holds all the rows; its 270 by 160 preferred size is what the outer grid
		// centres inside this panel.
		pnlFields.setBorder(new EtchedBorder());
		pnlFields.setMinimumSize(new Dimension(270, 160));
		pnlFields.setPreferredSize(new Dimension(270, 160));
		// Label texts come from getString with resource keys rather than literal text.
		lblDepartmentCode.setText(getString("Department_Code"));

		// Inner grid: column 0 holds labels and column 1 holds inputs, with rows 0 to 4 being
		// code, name, abbreviation, queue and email.
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 0;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		// Only row 0 has a top inset of 5; later rows use a top of 0 because the row above already
		// leaves a bottom inset of 5, so rows stay 5 pixels apart.
		gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
		pnlFields.add(lblDepartmentCode, gridBagConstraints12);

		lblDepartmentName.setText(getString("Department_Name"));

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 1;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 5, 5, 5);
		pnlFields.add(lblDepartmentName, gridBagConstraints12);

		lblDepartmentAbbreviation.setText(getString("Department_Abbreviation"));

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 2;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 5, 5, 5);
		pnlFields.add(lblDepartmentAbbreviation, gridBagConstraints12);

		// The name "xml:/Department@DepartmentCode" ties the field to the DepartmentCode
		// attribute; this is the only field marked mandatory.
		txtDepartmentCode.setName("xml:/Department@DepartmentCode");
		txtDepartmentCode.putClientProperty("YFCXMLBinding.isMandatory", "true");
		txtDepartmentCode.putClientProperty("YFCXMLBinding.dataType", "Text-20");
		txtDepartmentCode.putClientProperty("YFCXMLBinding.associatedLabel", lblDepartmentCode);

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 0;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		// A weightx of 1.0 gives column 1 all the extra width; rows 3 and 4 leave weightx at 0 but
		// still widen, because a GridBag column takes the largest weight in it.
		gridBagConstraints12.weightx = 1.0d;
		gridBagConstraints12.insets = new Insets(5, 0, 5, 5);
		pnlFields.add(txtDepartmentCode, gridBagConstraints12);

		txtDepartmentName.setName("xml:/Department@DepartmentName");
		txtDepartmentName.putClientProperty("YFCXMLBinding.dataType", "Text-100");
		txtDepartmentName.putClientProperty("YFCXMLBinding.associatedLabel", lblDepartmentName);

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 1;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.weightx = 1.0d;
		gridBagConstraints12.insets = new Insets(0, 0, 5, 5);
		pnlFields.add(txtDepartmentName, gridBagConstraints12);

		txtDepartmentAbbreviation.setName("xml:/Department@DepartmentAbbreviation");
		txtDepartmentAbbreviation.putClientProperty("YFCXMLBinding.dataType", "Text-20");
		txtDepartmentAbbreviation.putClientProperty("YFCXMLBinding.associatedLabel",
				lblDepartmentAbbreviation);

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 2;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.weightx = 1.0d;
		gridBagConstraints12.insets = new Insets(0, 0, 5, 5);
		pnlFields.add(txtDepartmentAbbreviation, gridBagConstraints12);

		// Queue lookup setup: action and form ids for creating a new queue and for searching, plus
		// create and search elements whose DynamicAttributes pass OwnerKey from @OrganizationCode.
		lkpQueue.setCreateNewActionId("YCPPM011A01");
		lkpQueue.setCreateNewFormId("YCPPM012");
		lkpQueue
				.setLookupCreateElement("<CreateElement>\n   <DynamicAttributes OwnerKey=\"@OrganizationCode\"/>\n</CreateElement>\n\n");
		lkpQueue
				.setLookupSearchElement("<SearchElement>\n   <DynamicAttributes OwnerKey=\"@OrganizationCode\"/>\n</SearchElement>");
		// Binds the lookup to DefaultQueueId: QueueId is the stored code, QueueName the shown
		// description, and the choices come from the Queues list under Department MasterData.
		lkpQueue.setName("xml:/Department@DefaultQueueId");
		lkpQueue.putClientProperty("YFCXMLBinding.codeAttribute", "QueueId");
		lkpQueue.putClientProperty("YFCXMLBinding.listName", "xml:/Department/MasterData/Queues@Queue");
		lkpQueue.putClientProperty("YFCXMLBinding.associatedLabel", lblQueue);
		lkpQueue.putClientProperty("YFCXMLBinding.dataType", "ID-40");
		lkpQueue.putClientProperty("YFCXMLBinding.descriptionAttribute", "QueueName");
		lkpQueue.setSearchActionId("YCPPM010");
		lkpQueue.setSearchFormId("YCPPM010");
		// The lookup is added before its label; order of adding does not matter here because each
		// constraint gives an explicit gridx and gridy.
		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 0, 5, 5);
		pnlFields.add(lkpQueue, gridBagConstraints12);

		// lblQueue was already linked as the lookup's associated label; setting its text now
		// changes the same object.
		lblQueue.setText(getString("Queue"));

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 5, 5, 5);
		pnlFields.add(lblQueue, gridBagConstraints12);

		lblEmailId.setText(getString("Email_Id"));

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 4;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 5, 5, 5);
		pnlFields.add(lblEmailId, gridBagConstraints12);

		txtEmailId.setName("xml:/Department@EmailId");
		// The email field gets the EMailID data type and, like the name and abbreviation fields,
		// is not marked mandatory.
		txtEmailId.putClientProperty("YFCXMLBinding.dataType", "EMailID");
		txtEmailId.putClientProperty("YFCXMLBinding.associatedLabel", lblEmailId);

		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 4;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(0, 0, 5, 5);
		pnlFields.add(txtEmailId, gridBagConstraints12);

		// The outer cell has 17-pixel insets and weightx 1 but weighty 0, so with 450 by 250 the
		// inner panel gets 416 pixels of width, while its 160 height plus 34 in insets (194 < 250)
		// leaves it vertically centred.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.insets = new Insets(17, 17, 17, 17);
		add(pnlFields, gridBagConstraints);
	}

}
