package com.pelmevel.ycp.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.YCPUIScreenManager;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A list screen: a table of the records of the model (the children of its root), in the columns of the
 * screen's ListInfo/List (Title, AttributeName); its behaviour fills it and opens the screen's detail form.
 */
public class YCPGenericList extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTable tblList;

	public void init(Object value) {
		YCPUIScreenManager mgr = new YCPUIScreenManager(this);
		tblList = new JTable(mgr.getListTableModel());
		add(new JScrollPane(tblList), BorderLayout.CENTER);
		setTitle(mgr.getTitle());
		super.init(value);
	}

	public void setModel(YFCElement element) {
		super.setModel(element);
		((YFCXMLTableModel) tblList.getModel()).setListElement(element, null);
	}
}
