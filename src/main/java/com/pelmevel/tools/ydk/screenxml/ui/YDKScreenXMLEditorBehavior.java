package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.tools.ydk.screenxml.YDKScreenXmlProperty;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Behaviour of the screen XML editor (YDKScreenXMLEditor). Load asks for a screen XML file (from the folder of
 * the preference JspGen/ScreenXmlDir) and shows its elements in the tree. A selected element lists its attributes
 * as its properties, and its editor shows below them: the code of a JSP element (JSPEditor), the kind and names of
 * a Param (ParamEditor), else the element's name (EmptyPropertyEditor); a selected property is edited in a
 * SimplePropertyEditor. The edits go into the document; the JSP Source tab shows the code of its JSP elements in
 * document order, and Save writes it back to its file. The editors are made off the event thread, as their
 * behaviours fill them through invokeAndWait.
 */
public class YDKScreenXMLEditorBehavior extends YFCBehavior {

	private YDKScreenXMLEditor myForm;
	private YFCElement root;
	private File file;
	private YFCElement selected;
	private int editorRequest;

	public void init(Object obj) {
		myForm = (YDKScreenXMLEditor) getForm();
		myForm.setTitle(getString("Screen_XML_Editor"));
		myForm.treXmlTree.setModel(new DefaultTreeModel(null));
		myForm.treXmlTree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf,
					int row, boolean focus) {
				return super.getTreeCellRendererComponent(t, getNodeLabel(value), sel, exp, leaf, row, focus);
			}
		});
		myForm.treXmlTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				select(e.getNewLeadSelectionPath() == null ? null
						: (YFCElement) ((DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject());
			}
		});
		myForm.tblPropList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					selectProperty(myForm.tblPropList.getSelectedRow());
				}
			}
		});
		myForm.tabEditor.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				showJspSource();
			}
		});
		myForm.editJspSource.setEditable(false);
		// the editor of the selection sits under the property list
		myForm.spltPropEditor.setBottomComponent(myForm.pnlSpecialPropertyDisplay);
		myForm.spltPropEditor.setDividerLocation(200);
	}

	public EventHandler[] getEventHandlers() {
		return new EventHandler[] { new EventHandler("btnLoad", "btnLoadActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnSave", "btnSaveActionPerformed", "action", "actionPerformed") };
	}

	public void btnLoadActionPerformed(ActionEvent ev) {
		YFCElement dir = YDKConfig.getInstance().getPref("JspGen", "ScreenXmlDir");
		File f = YDKConfig.getInstance().getFileFromUser(new JFileChooser(dir.getNodeValue()), false, false,
				getString("Screen_XML_Files"));
		if (f != null) {
			load(f);
			dir.setNodeValue(f.getAbsoluteFile().getParent());
		}
	}

	public void btnSaveActionPerformed(ActionEvent ev) {
		if (root == null) {
			return;
		}
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				w.write(root.getOwnerDocument().getString());
			} finally {
				w.close();
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/** Shows the screen XML of the file. */
	public void load(File f) {
		root = YFCDocument.getDocumentFor(f).getDocumentElement();
		file = f;
		myForm.treXmlTree.setModel(new DefaultTreeModel(treeNode(root)));
		for (int i = 0; i < myForm.treXmlTree.getRowCount(); i++) {
			myForm.treXmlTree.expandRow(i);
		}
		myForm.setTitle(getString("Screen_XML_Editor") + " - " + f.getName());
		select(null);
		showJspSource();
	}

	private static DefaultMutableTreeNode treeNode(YFCElement elem) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(elem);
		for (Iterator i = elem.getChildren(); i.hasNext();) {
			node.add(treeNode((YFCElement) i.next()));
		}
		return node;
	}

	/** A node shows its element's tag with its Name, name, ID or id. */
	private static String getNodeLabel(Object value) {
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (!(o instanceof YFCElement)) {
			return "";
		}
		YFCElement e = (YFCElement) o;
		String[] names = { "Name", "name", "ID", "id" };
		for (int i = 0; i < names.length; i++) {
			if (e.getAttribute(names[i]) != null && e.getAttribute(names[i]).length() > 0) {
				return e.getNodeName() + " " + e.getAttribute(names[i]);
			}
		}
		return e.getNodeName();
	}

	/** Lists the element's attributes as its properties and shows its editor. */
	void select(YFCElement elem) {
		selected = elem;
		DefaultTableModel props = (DefaultTableModel) myForm.tblPropList.getModel();
		props.setRowCount(0);
		if (elem != null) {
			TreeMap attrs = new TreeMap(elem.getAttributes());
			for (Iterator i = attrs.keySet().iterator(); i.hasNext();) {
				String name = (String) i.next();
				props.addRow(new Object[] { name, attrs.get(name) });
			}
		}
		String tag = elem == null ? null : elem.getNodeName();
		showEditor("JSP".equals(tag) ? "JSPEditor" : "Param".equals(tag) ? "ParamEditor" : "EmptyPropertyEditor", elem, null);
	}

	void selectProperty(int row) {
		if (selected != null && row >= 0) {
			String attr = (String) myForm.tblPropList.getModel().getValueAt(row, 0);
			showEditor("SimplePropertyEditor", selected, new YDKScreenXmlProperty(attr, "", attr, null, false, false));
		}
	}

	private void showEditor(final String formId, final YFCElement elem, final YDKScreenXmlProperty property) {
		final int request = ++editorRequest;
		new Thread(new Runnable() {
			public void run() {
				final YFCPanel editor = newForm(formId, elem);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (request != editorRequest) {
							return;
						}
						if (property != null) {
							((YDKScreenXmlPropertyEditor) editor).resetProperty(elem, property);
							listValueEdits((YDKSimplePropertyEditor) editor, property.getPropertyXmlAttr());
						} else if (editor instanceof YDKEmptyPropertyEditor) {
							((YDKEmptyPropertyEditor) editor).lblPropName.setText(elem == null ? "" : elem.getNodeName());
						}
						GridBagConstraints c = new GridBagConstraints();
						c.fill = GridBagConstraints.BOTH;
						c.weightx = 1.0;
						c.weighty = 1.0;
						myForm.pnlSpecialPropertyDisplay.removeAll();
						myForm.pnlSpecialPropertyDisplay.add(editor, c);
						myForm.pnlSpecialPropertyDisplay.revalidate();
						myForm.pnlSpecialPropertyDisplay.repaint();
					}
				});
			}
		}).start();
	}

	/** Shows the edits of the value in the property list too. */
	private void listValueEdits(final YDKSimplePropertyEditor editor, final String attr) {
		editor.txtPropValue.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				DefaultTableModel props = (DefaultTableModel) myForm.tblPropList.getModel();
				for (int i = 0; i < props.getRowCount(); i++) {
					if (attr.equals(props.getValueAt(i, 0))) {
						props.setValueAt(editor.txtPropValue.getText(), i, 1);
					}
				}
			}
		});
	}

	/** The code of the JSP elements in document order. */
	private void showJspSource() {
		StringBuffer sb = new StringBuffer();
		if (root != null) {
			for (Iterator i = root.getElementsByTagName("JSP").iterator(); i.hasNext();) {
				sb.append(((YFCElement) i.next()).getAttribute("jsp")).append('\n');
			}
		}
		myForm.editJspSource.setText(sb.toString());
	}
}
