package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Behaviour of a tree screen: the form's tree shows the elements of a document (getData posts
 * getList with a copy of the input and the answer is the tree). A click selects a node and enables
 * the persistent actions with those of the node (getActionsForTreeElement); a double click
 * modifies it. A node that nodeCanBeDragged may be dragged onto one where nodeCanBeDropped: the
 * move goes through updateDragDropOperation and the answer takes the node's place under the target.
 * Create, modify and save-as open the screen's detail form; delete posts deleteDetails and takes
 * the node out of the tree once the server answers.
 */
public class YCPTreeBehavior extends YCPBehavior implements YCPUIChangeListener {

	private static final String[] LABEL_ATTRIBUTES = { "Name", "Username", "Loginid", "ResourceDesc", "Description", "ResourceId" };

	private JTree tree;
	private YFCDocument treeInputDoc;
	private YFCDocument treeModelDoc;
	private YFCElement dragElement;

	public void init(Object obj) {
		super.init(obj);
		tree = findTree(getForm());
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
				return super.getTreeCellRendererComponent(t, getNodeLabel((YFCElement) value), sel, exp, leaf, row, focus);
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				YFCElement e = elementAt(ev.getX(), ev.getY());
				dragElement = e != null && nodeCanBeDragged(e) ? e : null;
			}

			public void mouseReleased(MouseEvent ev) {
				YFCElement dragged = dragElement;
				dragElement = null;
				YFCElement target = elementAt(ev.getX(), ev.getY());
				if (dragged != null && target != null && target != dragged && nodeCanBeDropped(dragged, ev.getX(), ev.getY())) {
					moveNode(dragged, target);
				}
			}

			public void mouseClicked(MouseEvent ev) {
				treGenericTreeMouseClicked(ev);
			}
		};
		tree.addMouseListener(mouse);
		setUniqueKeyAndTitle();
		treeInputDoc = YFCDocument.createDocument();
		treeInputDoc.appendChild(treeInputDoc.importNode(getInputElement(), true));
		getData(treeInputDoc);
	}

	private static JTree findTree(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JTree) {
				return (JTree) children[i];
			}
			if (children[i] instanceof Container && !(children[i] instanceof YFCPanel)) {
				JTree t = findTree((Container) children[i]);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public JTree getTree() {
		return tree;
	}

	/** Posts the tree input (getList); the answer is the tree. */
	public void getData(YFCDocument inDoc) {
		inDoc.getDocumentElement().setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		setTreeModelDocument(getFrame().post(CONFIG_SERVLET, "getList", inDoc));
	}

	/** Shows the document in the tree. */
	public void setTreeModelDocument(YFCDocument doc) {
		treeModelDoc = doc;
		tree.setModel(new ElementTreeModel(doc == null ? null : doc.getDocumentElement()));
		enableActions(orEmpty(getPersistentTreeActions()));
	}

	public YFCDocument getTreeModelDocument() {
		return treeModelDoc;
	}

	/** Tells the tree that the element (and what is under it) changed. */
	public void refreshTree() {
		List expanded = new ArrayList();
		for (int i = 0; i < tree.getRowCount(); i++) {
			if (tree.isExpanded(i)) {
				expanded.add(tree.getPathForRow(i));
			}
		}
		TreePath sel = tree.getSelectionPath();
		tree.setModel(new ElementTreeModel(treeModelDoc.getDocumentElement()));
		for (Iterator i = expanded.iterator(); i.hasNext();) {
			tree.expandPath((TreePath) i.next());
		}
		tree.setSelectionPath(sel);
	}

	/** The text a node shows: its first label attribute that has a value, else its tag. */
	public String getNodeLabel(YFCElement elem) {
		for (int i = 0; i < LABEL_ATTRIBUTES.length; i++) {
			if (!YFCObject.isVoid(elem.getAttribute(LABEL_ATTRIBUTES[i]))) {
				return getString(elem.getAttribute(LABEL_ATTRIBUTES[i]));
			}
		}
		return elem.getNodeName();
	}

	private YFCElement elementAt(int x, int y) {
		TreePath p = tree.getPathForLocation(x, y);
		return p == null ? null : (YFCElement) p.getLastPathComponent();
	}

	public YFCElement getSelectedElement() {
		TreePath p = tree.getSelectionPath();
		return p == null ? null : (YFCElement) p.getLastPathComponent();
	}

	/** Actions enabled whatever node is selected (null for none). */
	public String[] getPersistentTreeActions() {
		return new String[0];
	}

	/** Actions of the node (null for none). */
	public String[] getActionsForTreeElement(YFCElement treeNodeElement) {
		return getAllowToModify() ? new String[] { "btnCreateNew", "btnModify", "btnDelete" } : new String[] { "btnModify" };
	}

	/** Enables the actions of the node clicked; a double click modifies it, a popup click shows its actions. */
	public void treGenericTreeMouseClicked(MouseEvent ev) {
		YFCElement sel = getSelectedElement();
		if (sel == null) {
			return;
		}
		String[] actions = concat(getPersistentTreeActions(), getActionsForTreeElement(sel));
		enableActions(actions);
		if (ev.isPopupTrigger() || ev.getButton() == MouseEvent.BUTTON3) {
			getForm().showPopup(tree, ev.getX(), ev.getY(), actions);
		} else if (ev.getClickCount() == 2 && contains(actions, "btnModify")) {
			doModify();
		}
	}

	private static String[] orEmpty(String[] a) {
		return a == null ? new String[0] : a;
	}

	private static String[] concat(String[] a, String[] b) {
		List l = new ArrayList();
		for (int i = 0; i < orEmpty(a).length; i++) {
			l.add(a[i]);
		}
		for (int i = 0; i < orEmpty(b).length; i++) {
			l.add(b[i]);
		}
		return (String[]) l.toArray(new String[0]);
	}

	private static boolean contains(String[] a, String s) {
		for (int i = 0; i < a.length; i++) {
			if (s.equals(a[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean nodeCanBeDragged(YFCElement treeElement) {
		return false;
	}

	public boolean nodeCanBeDropped(YFCElement droppedElement, int x, int y) {
		return false;
	}

	/** Carries out the move on the server; returns the moved element as it is now. */
	public YFCElement updateDragDropOperation(YFCElement draggedElement, YFCElement droppedIntoElement) {
		return draggedElement;
	}

	/** Lets the screen trim an element before it is put into the tree. */
	public void prepareNodeForInsertIntoTree(YFCElement element) {
	}

	private void moveNode(YFCElement dragged, YFCElement target) {
		YFCElement updated = updateDragDropOperation(dragged, target);
		if (updated == null) {
			return;
		}
		YFCElement node = treeModelDoc.importNode(updated, false);
		prepareNodeForInsertIntoTree(node);
		// what was under the dragged node moves with it
		for (Iterator i = dragged.getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			node.appendChild(treeModelDoc.importNode(child, true));
		}
		dragged.getParentElement().removeChild(dragged);
		target.appendChild(node);
		refreshTree();
	}

	/**
	 * True (after showing the message) when parent is the element itself or one of its
	 * ancestors in the tree.
	 */
	public boolean elementIsParentOfElement(YFCElement parent, YFCElement element, String msg) {
		for (YFCElement e = element; e != null; e = e.getParentElement()) {
			if (e == parent) {
				showError(getForm(), msg);
				return true;
			}
		}
		return false;
	}

	/** Titles the form after its screen. */
	public void setUniqueKeyAndTitle() {
		if (getScreenManager() != null) {
			getForm().setTitle(getScreenManager().getTitle());
		}
	}

	public void btnCreateNew() {
		doCreateNew();
	}

	public void btnModify() {
		doModify();
	}

	public void btnSaveAs() {
		doSaveAs();
	}

	public void btnDelete() {
		doDelete();
	}

	public void doCreateNew() {
		YFCDocument doc = YFCDocument.createDocument();
		doc.appendChild(doc.importNode(getInputElement(), false));
		showDetail(doc.getDocumentElement());
	}

	public void doModify() {
		YFCElement sel = getSelectedElement();
		if (sel != null) {
			YFCElement in = copyOf(sel);
			in.setAttribute("ModifyFlag", getAllowToModify());
			showDetail(in);
		}
	}

	/** Opens the detail form on a copy of the selected record without its key. */
	public void doSaveAs() {
		YFCElement sel = getSelectedElement();
		if (sel != null) {
			YFCElement in = copyOf(sel);
			String key = getScreenManager() == null ? null : getScreenManager().getPrimaryKeyAttribute();
			if (!YFCObject.isVoid(key)) {
				in.removeAttribute(key);
			}
			showDetail(in);
		}
	}

	public void doDelete() {
		YFCElement sel = getSelectedElement();
		if (sel == null || isRecordPermanent(sel) || sel == treeModelDoc.getDocumentElement()) {
			return;
		}
		YFCElement in = copyOf(sel);
		in.setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		try {
			// the server answers a delete with the record; no answer means it did not take place
			if (getFrame().post(CONFIG_SERVLET, "deleteDetails", in.getOwnerDocument()) == null) {
				return;
			}
		} catch (YFCException ex) {
			// a refused delete shows the server's error and keeps the node
			showError(ex);
			return;
		}
		sel.getParentElement().removeChild(sel);
		refreshTree();
	}

	private static YFCElement copyOf(YFCElement e) {
		YFCDocument doc = YFCDocument.createDocument();
		YFCElement c = doc.importNode(e, false);
		doc.appendChild(c);
		return c;
	}

	private void showDetail(YFCElement in) {
		YFCPanel detail = newForm(getScreenManager().getDetailFormID(), in);
		detail.putClientProperty(UI_CHANGE_LISTENER, this);
		YCPScreenUtils.showDialog(getForm(), detail);
	}

	public void handleCreate(YCPUIChangeEvent event) {
		getData(treeInputDoc);
	}

	public void handleChange(YCPUIChangeEvent event) {
		getData(treeInputDoc);
	}

	public void handleDelete(YCPUIChangeEvent event) {
		getData(treeInputDoc);
	}

	/** The elements of a document as a tree: the children of a node are its child elements. */
	static class ElementTreeModel implements TreeModel {
		private final YFCElement root;

		ElementTreeModel(YFCElement root) {
			this.root = root;
		}

		public Object getRoot() {
			return root;
		}

		private static List children(Object parent) {
			List l = new ArrayList();
			for (Iterator i = ((YFCElement) parent).getChildren(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof YFCElement) {
					l.add(o);
				}
			}
			return l;
		}

		public Object getChild(Object parent, int index) {
			return children(parent).get(index);
		}

		public int getChildCount(Object parent) {
			return children(parent).size();
		}

		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		public int getIndexOfChild(Object parent, Object child) {
			return children(parent).indexOf(child);
		}

		public void addTreeModelListener(TreeModelListener l) {
		}

		public void removeTreeModelListener(TreeModelListener l) {
		}
	}
}
