package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;
import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Behaviour of a list screen: init keeps a copy of the input as the list input (getListInputDoc)
 * and runs getData, which posts getList and shows the answer (the list data) in the form's table.
 * Create and modify open the screen's detail form (DetailFormID of the screen) with a new or the
 * selected record and take its save back into the list; delete posts deleteDetails for the
 * selected record when canElementBeDeleted allows it.
 */
public class YCPGenericListBehavior extends YCPBehavior implements YCPUIChangeListener {

	private YFCDocument listInputDoc;
	private YFCDocument listData;

	public void init(Object obj) {
		super.init(obj);
		listInputDoc = YFCDocument.createDocument();
		listInputDoc.appendChild(listInputDoc.importNode(getInputElement(), true));
		getData(listInputDoc);
		JTable table = getTable();
		if (table != null) {
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						tableSelectionChanged();
					}
				}
			});
		}
	}

	public YFCDocument getListInputDoc() {
		return listInputDoc;
	}

	/** Posts the list input (getList) and shows the answer. */
	public void getData(YFCDocument inputDoc) {
		processAllowToModify(inputDoc);
		YFCDocument in = YFCDocument.createDocument();
		in.appendChild(in.importNode(inputDoc.getDocumentElement(), true));
		in.getDocumentElement().setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		YFCDocument out = getFrame().post(CONFIG_SERVLET, "getList", in);
		if (out == null || out.getDocumentElement() == null) {
			out = YFCDocument.createDocument(inputDoc.getDocumentElement().getNodeName() + "List");
		}
		setListDataDocument(out);
		setModel(out.getDocumentElement());
		updateTableData();
	}

	/** The list is read only when its input says ModifyFlag="N". */
	public void processAllowToModify(YFCDocument inputDoc) {
		if (inputDoc != null && inputDoc.getDocumentElement() != null && inputDoc.getDocumentElement().hasAttribute("ModifyFlag")) {
			setAllowToModify(inputDoc.getDocumentElement().getBooleanAttribute("ModifyFlag", true));
		}
	}

	public YFCDocument getListData() {
		return listData;
	}

	public void setListDataDocument(YFCDocument doc) {
		listData = doc;
	}

	public void setModel(YFCElement elem) {
		getForm().setModel(elem);
	}

	/** The table of the form, or null. */
	public JTable getTable() {
		return findTable(getForm());
	}

	private static JTable findTable(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JTable && ((JTable) children[i]).getModel() instanceof YFCXMLTableModel) {
				return (JTable) children[i];
			}
			if (children[i] instanceof Container && !(children[i] instanceof YFCPanel)) {
				JTable t = findTable((Container) children[i]);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Reads the rows again from the list and enables the actions for no selection. */
	public void updateTableData() {
		JTable table = getTable();
		if (table != null) {
			((YFCXMLTableModel) table.getModel()).reload();
		}
		enableActions(getAllowToModify() ? new String[] { "btnCreateNew" } : new String[0]);
	}

	/** The record of the selected row, or null. */
	public YFCElement getTableSelectedElement() {
		JTable table = getTable();
		if (table == null || table.getSelectedRow() < 0) {
			return null;
		}
		return ((YFCXMLTableModel) table.getModel()).getRow(table.convertRowIndexToModel(table.getSelectedRow()));
	}

	/** False when the record may not be deleted. */
	public boolean canElementBeDeleted(YFCElement inElement) {
		return inElement != null && !isRecordPermanent(inElement);
	}

	/** Actions offered for a selected row of a read-only list. */
	public String[] getReadOnlyTableRowSelectedActions() {
		return new String[0];
	}

	/** The actions of the list when a row is selected. */
	public String[] getTableRowSelectedActions(YFCElement row) {
		if (!getAllowToModify()) {
			return getReadOnlyTableRowSelectedActions();
		}
		return canElementBeDeleted(row) ? new String[] { "btnCreateNew", "btnModify", "btnDelete" }
				: new String[] { "btnCreateNew", "btnModify" };
	}

	/** Enables the actions for the row now selected. */
	public void tableSelectionChanged() {
		YFCElement row = getTableSelectedElement();
		if (row == null) {
			updateTableData();
		} else {
			enableActions(getTableRowSelectedActions(row));
		}
	}

	public void btnCreateNew() {
		doCreateNew();
	}

	public void btnModify() {
		doModify();
	}

	public void btnDelete() {
		doDelete();
	}

	/**
	 * Opens the detail form for a new record: the list input on a root named as the screen's entity,
	 * the root its bindings name.
	 */
	public void doCreateNew() {
		YFCElement in = YFCDocument.createDocument(getScreenManager().getEntityName()).getDocumentElement();
		in.setAttributes(listInputDoc.getDocumentElement().getAttributes());
		in.removeAttribute("ModifyFlag");
		for (Iterator i = listInputDoc.getDocumentElement().getChildren(); i.hasNext();) {
			in.importNode((YFCElement) i.next());
		}
		showDetail(in);
	}

	/** Opens the detail form on the selected record, for the caller's organization of the list input. */
	public void doModify() {
		YFCElement sel = getTableSelectedElement();
		if (sel == null) {
			return;
		}
		YFCDocument doc = YFCDocument.createDocument();
		YFCElement in = doc.importNode(sel, true);
		doc.appendChild(in);
		if (listInputDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) {
			in.setAttribute("CallingOrganizationCode", listInputDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
		}
		in.setAttribute("ModifyFlag", getAllowToModify());
		showDetail(in);
	}

	private void showDetail(YFCElement in) {
		YFCPanel detail = newForm(getScreenManager().getDetailFormID(), in);
		detail.putClientProperty(UI_CHANGE_LISTENER, this);
		YCPScreenUtils.showDialog(getForm(), detail);
	}

	/** Deletes the selected record (after the user agrees) and takes it out of the list once the server answers. */
	public void doDelete() {
		YFCElement sel = getTableSelectedElement();
		if (!canElementBeDeleted(sel)) {
			return;
		}
		if (JOptionPane.showConfirmDialog(getForm(), getString("Delete_Confirmation"), getString("Delete"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		YFCDocument doc = YFCDocument.createDocument();
		doc.appendChild(doc.importNode(sel, true));
		doc.getDocumentElement().setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		try {
			// the server answers a delete with the record; no answer means it did not take place
			if (getFrame().post(CONFIG_SERVLET, "deleteDetails", doc) == null) {
				return;
			}
		} catch (YFCException ex) {
			// a refused delete shows the server's error and keeps the row
			showError(ex);
			return;
		}
		sel.getParentElement().removeChild(sel);
		updateTableData();
		YCPScreenUtils.fireUIChange(this, sel, MODE_DELETE);
	}

	/** A new record saved in the detail form joins the list. */
	public void handleCreate(YCPUIChangeEvent event) {
		YFCElement root = listData.getDocumentElement();
		root.appendChild(listData.importNode(event.getElement(), true));
		updateTableData();
	}

	/** A record changed in the detail form replaces its row: the row of its key, else the selected row. */
	public void handleChange(YCPUIChangeEvent event) {
		String key = getScreenManager() == null ? null : getScreenManager().getPrimaryKeyAttribute();
		YFCElement sel = YFCObject.isVoid(key) || YFCObject.isVoid(event.getElement().getAttribute(key)) ? null
				: YCPDomUtils.getMatchingElement(listData.getDocumentElement(), key, event.getElement().getAttribute(key),
						event.getElement().getTagName());
		if (sel == null) {
			sel = getTableSelectedElement();
		}
		if (sel == null) {
			handleCreate(event);
			return;
		}
		YFCElement changed = listData.importNode(event.getElement(), true);
		sel.getParentElement().getDOMNode().replaceChild(changed.getDOMNode(), sel.getDOMNode());
		updateTableData();
	}

	public void handleDelete(YCPUIChangeEvent event) {
		getData(listInputDoc);
	}
}
