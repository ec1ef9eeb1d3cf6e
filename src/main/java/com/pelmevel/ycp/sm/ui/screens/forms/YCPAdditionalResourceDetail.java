package com.pelmevel.ycp.sm.ui.screens.forms;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Details of an additional resource: its id (typed for a new one) and description. */
public class YCPAdditionalResourceDetail extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtResourceId;
	public JTextField txtResourceDesc;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtResourceId = new JTextField();
		txtResourceId.setName("xml:/Resource/@ResourceId");
		txtResourceDesc = new JTextField();
		txtResourceDesc.setName("xml:/Resource/@ResourceDesc");
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(getString("Resource_ID")));
		fields.add(txtResourceId);
		fields.add(new JLabel(getString("Description")));
		fields.add(txtResourceDesc);
		add(fields, "North");
		setTitle(getString("Resource"));
	}

	/** The id of a stored resource (one with a key) is not changed; a new one's is typed. */
	public void setModel(YFCElement element) {
		if (txtResourceId != null) {
			txtResourceId.setEditable(element == null || YFCCommon.isVoid(element.getAttribute("ResourceKey")));
		}
		super.setModel(element);
	}
}
