/*
 * init reads the options map once, picks the root element, sets up the shared renderer and builds
 * the tree. Each edit then changes the DOM nodes in place and calls refresh, which builds a whole
 * new DOMTreeModel instead of firing model events, and then puts the selection back. A mouse click
 * or key press on the tree recomputes the enabled actions from the selected node, and every button
 * handler acts on getCurrentNode. The listeners are read from the options again on each
 * notification, so fire and setDocument reach whatever listeners the map holds at that moment.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import com.pelmevel.ycp.ui.screens.YCPBehavior;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Edits an XML document as a tree in a YCPDOMEditor form. init takes a map of the
 * YCPDOMEditorUtils options (XMLRoot: the element to edit; ShowAttributeValue, ElementEditAllowed,
 * MarkDeleted, ElementSelectUnselectAllowed, FileChooserDisabled, LastDirectory, Title, EditorId,
 * EditListener). The tree shows elements with their attributes as leaves; the actions load,
 * paste, create and save a document and add, edit, delete, select and unselect nodes. Each edit
 * is told to the edit listener.
 */
public class YCPDOMEditorBehavior extends YCPBehavior {

	protected YCPDOMEditor myForm;
	/** The root element being edited. */
	protected YFCElement domRoot;

	/**
	 * This is the map given to init, kept by reference; setLastDirectory writes into it, so the
	 * caller's map sees the last directory. When the input is not a map, an empty map is used, so
	 * lookups never fail.
	 */
	private Map options;
	/**
	 * One renderer serves the whole life of the editor; init sets its options and every rebuilt
	 * tree reuses it.
	 */
	private YCPDOMTreeCellRenderer renderer = new YCPDOMTreeCellRenderer();

	public void init(Object input) {
		options = input instanceof Map ? (Map) input : new java.util.HashMap();
		myForm = (YCPDOMEditor) getForm();
		domRoot = (YFCElement) options.get(YCPDOMEditorUtils.XML_ROOT);
		if (domRoot == null) {
			// When no XMLRoot is given, the editor starts on a new document with an empty Root
			// element.
			domRoot = YFCDocument.createDocument("Root").getDocumentElement();
		}
		if (options.get(YCPDOMEditorUtils.OPT_TITLE) != null) {
			myForm.setTitle((String) options.get(YCPDOMEditorUtils.OPT_TITLE));
		}
		if (options.get(YCPDOMEditorUtils.OPT_LAST_DIRECTORY) != null) {
			setLastDirectory((String) options.get(YCPDOMEditorUtils.OPT_LAST_DIRECTORY));
		}
		YCPDOMTreeCellRenderer.RenderingOptions ro = renderer.getRenderingOptions();
		ro.showAttrValue = isOption(YCPDOMEditorUtils.OPT_SHOW_ATTRIBUTE_VALUE, true);
		ro.markDeleted = isOption(YCPDOMEditorUtils.OPT_MARK_DELETED, false);
		ro.elementRenderAttr = (String) options.get(YCPDOMEditorUtils.OPT_RENDER_ATTRIBUTE);
		initTree();
	}

	/**
	 * Only "Y" or Boolean.TRUE count as on, and the default applies only when the key is absent. A
	 * value "N" or the string "true" both count as off.
	 */
	private boolean isOption(String name, boolean dflt) {
		Object v = options.get(name);
		return v == null ? dflt : "Y".equals(v) || Boolean.TRUE.equals(v);
	}

	/** Shows domRoot in the tree, all of it expanded. */
	protected void initTree() {
		// Each call builds a new model. DOMTreeModel keeps no listeners, so replacing the model is
		// how the tree comes to show DOM changes.
		myForm.treMain.setModel(new DOMTreeModel(domRoot.getDOMNode()));
		myForm.treMain.setCellRenderer(renderer);
		// getRowCount grows as rows open, so the loop also reaches the rows under each newly
		// expanded one, and the whole tree ends up expanded.
		for (int i = 0; i < myForm.treMain.getRowCount(); i++) {
			myForm.treMain.expandRow(i);
		}
		// Only load, paste, new and save are enabled until a node is selected.
		enableActions(getPersistentActions());
	}

	private void refresh() {
		// The path is read before the rebuild. It holds the same Node objects that the new model
		// returns, so the same node is selected again. When a node has been removed,
		// btnDeleteActionPerformed clears the selection first, so no path to it is restored.
		TreePath sel = myForm.treMain.getSelectionPath();
		initTree();
		if (sel != null) {
			myForm.treMain.setSelectionPath(sel);
		}
	}

	public String[] getPersistentActions() {
		return new String[] { "btnLoad", "btnPasteDom", "btnNewDom", "btnSaveDom" };
	}

	/** The actions of a node: attributes may be edited and deleted; elements get children too. */
	public String[] getActionsForNode(Node selNode) {
		List l = new ArrayList();
		if (selNode.getNodeType() == Node.ELEMENT_NODE) {
			l.add("btnNewElement");
			l.add("btnNewAttribute");
			if (isOption(YCPDOMEditorUtils.OPT_ELEMENT_EDIT_ALLOWED, true)) {
				l.add("btnEditNode");
			}
			if (isOption(YCPDOMEditorUtils.OPT_ELEMENT_SELECT_UNSELECT_ALLOWED, false)) {
				l.add("btnSelect");
				l.add("btnUnSelect");
			}
		} else {
			// An attribute always gets edit; ElementEditAllowed applies to elements only.
			l.add("btnEditNode");
		}
		// The root can never be deleted. When CheckMandatoryNodes is on, a node whose value is the
		// required mark cannot be deleted either.
		if (selNode != domRoot.getDOMNode() && !isMandatory(selNode)) {
			l.add("btnDelete");
		}
		return (String[]) l.toArray(new String[0]);
	}

	private boolean isMandatory(Node n) {
		return isOption(YCPDOMEditorUtils.OPT_CHECK_MANDATORY_NODES, false)
				&& YCPDOMEditorUtils.REQUIRED_MARK.equals(YCPDOMEditorUtils.getNodeValue(n));
	}

	public com.pelmevel.yfc.ui.YFCBehavior.EventHandler[] getEventHandlers() {
		// The second name of each entry is the name of a handler method of this class.
		return new EventHandler[] { new EventHandler("treMain", "treMainMouseClicked", "mouse", "mouseClicked"),
				new EventHandler("treMain", "treMainKeyPressed", "key", "keyPressed"),
				new EventHandler("btnLoad", "btnLoadActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnPasteDom", "btnPasteDomActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnNewDom", "btnNewDomActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnSaveDom", "btnSaveDomActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnNewElement", "btnNewElementActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnNewAttribute", "btnNewAttributeActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnEditNode", "btnEditNodeActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnDelete", "btnDeleteActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnSelect", "btnSelectActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnUnSelect", "btnUnSelectActionPerformed", "action", "actionPerformed") };
	}

	/** The selected node (element or attribute), or null. */
	public Node getCurrentNode() {
		TreePath p = myForm.treMain.getSelectionPath();
		// The model's nodes are the DOM nodes themselves, so the last path component is an Element
		// or an Attr.
		return p == null ? null : (Node) p.getLastPathComponent();
	}

	public void treMainMouseClicked(MouseEvent event) {
		Node n = getCurrentNode();
		if (n == null) {
			return;
		}
		// The persistent actions plus the node's own are enabled. A popup trigger or button 3
		// shows them as a popup; a double click edits, but only when the node's actions include
		// edit.
		String[] actions = concat(getPersistentActions(), getActionsForNode(n));
		enableActions(actions);
		if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3) {
			myForm.showPopup(myForm.treMain, event.getX(), event.getY(), actions);
		} else if (event.getClickCount() == 2 && contains(getActionsForNode(n), "btnEditNode")) {
			btnEditNodeActionPerformed(null);
		}
	}

	public void treMainKeyPressed(KeyEvent event) {
		Node n = getCurrentNode();
		if (n == null) {
			return;
		}
		enableActions(concat(getPersistentActions(), getActionsForNode(n)));
		// Delete and F2 act only when the node's action list allows it, so the keyboard keeps the
		// same rules as the buttons.
		if (event.getKeyCode() == KeyEvent.VK_DELETE && contains(getActionsForNode(n), "btnDelete")) {
			btnDeleteActionPerformed(null);
		} else if (event.getKeyCode() == KeyEvent.VK_F2 && contains(getActionsForNode(n), "btnEditNode")) {
			btnEditNodeActionPerformed(null);
		}
	}

	/**
	 * For example, four persistent actions and an attribute's edit and delete give a six-entry
	 * array, with the persistent ones first.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static boolean contains(String[] a, String s) {
		for (int i = 0; i < a.length; i++) {
			if (s.equals(a[i])) {
				return true;
			}
		}
		return false;
	}

	private String getLastDirectory() {
		// When the frame has a menu bar, its property is used; otherwise the value in the options
		// map. If there is a bar but the property is not set yet, the result is null and
		// JFileChooser opens at its default directory.
		JMenuBar bar = getFrame() == null ? null : getFrame().getJMenuBar();
		return bar == null ? (String) options.get(YCPDOMEditorUtils.OPT_LAST_DIRECTORY) : (String) bar.getClientProperty("LastDirectory");
	}

	/** Kept on the frame's menu bar, so every editor of the frame starts there. */
	private void setLastDirectory(String dir) {
		JMenuBar bar = getFrame() == null ? null : getFrame().getJMenuBar();
		if (bar != null) {
			bar.putClientProperty("LastDirectory", dir);
		}
		options.put(YCPDOMEditorUtils.OPT_LAST_DIRECTORY, dir);
	}

	private File chooseFile(boolean open) {
		// With FileChooserDisabled, the typed text is taken as a path as it stands, and the last
		// directory is not changed.
		if (isOption(YCPDOMEditorUtils.OPT_FILE_CHOOSER_DISABLED, false)) {
			String name = JOptionPane.showInputDialog(myForm, getString("File_Name"));
			return YFCObject.isVoid(name) ? null : new File(name);
		}
		JFileChooser fc = new JFileChooser(getLastDirectory());
		int r = open ? fc.showOpenDialog(myForm) : fc.showSaveDialog(myForm);
		if (r != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// The chosen file's folder is remembered, so the next chooser opens there.
		setLastDirectory(fc.getSelectedFile().getParent());
		return fc.getSelectedFile();
	}

	/** Replaces the document by one read from a file. */
	public void btnLoadActionPerformed(ActionEvent event) {
		File f = chooseFile(true);
		if (f == null) {
			return;
		}
		try {
			// On a read or parse error, its message is shown and the current document stays in
			// place.
			setDocument(YFCDocument.getDocumentForXMLFile(f.getPath()).getDocumentElement());
		} catch (Exception ex) {
			showError(myForm, ex.getMessage());
		}
	}

	/** Writes the document to a file. */
	public void btnSaveDomActionPerformed(ActionEvent event) {
		File f = chooseFile(false);
		if (f == null) {
			return;
		}
		try {
			// The file is written as UTF-8 whatever the platform charset. The whole owner document
			// is written, even when XMLRoot was an inner element.
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			try {
				w.write(domRoot.getOwnerDocument().getString());
			} finally {
				w.close();
			}
		} catch (Exception ex) {
			showError(myForm, ex.getMessage());
		}
	}

	/** Replaces the document by XML the user pastes. */
	public void btnPasteDomActionPerformed(ActionEvent event) {
		YCPDOMInputDialog dlg = new YCPDOMInputDialog();
		dlg.init(null);
		dlg.setTitle(getString("Paste_XML"));
		dlg.txtLabel.setText(getString("Paste_XML"));
		getFrame().showDialog(dlg);
		// The pasted text comes back through the dialog's Input client property. Empty text or
		// none leaves the document unchanged.
		String xml = (String) dlg.getClientProperty("Input");
		if (YFCObject.isVoid(xml)) {
			return;
		}
		try {
			setDocument(YFCDocument.parse(xml).getDocumentElement());
		} catch (Exception ex) {
			showError(myForm, ex.getMessage());
		}
	}

	/** Starts a new document with the root the user names. */
	public void btnNewDomActionPerformed(ActionEvent event) {
		String name = askName("Root_Element_Name");
		if (name != null) {
			setDocument(YFCDocument.createDocument(name).getDocumentElement());
		}
	}

	private void setDocument(YFCElement root) {
		// The tree is rebuilt before listeners are told, and they receive the new DOM Document
		// rather than the root element.
		domRoot = root;
		initTree();
		for (int i = 0; i < listeners().size(); i++) {
			((YCPDOMEditListener) listeners().get(i)).onDocumentChange(getEditorId(), root.getOwnerDocument().getDocument());
		}
	}

	private String askName(String label) {
		String name = JOptionPane.showInputDialog(myForm, getString(label));
		if (YFCObject.isVoid(name)) {
			return null;
		}
		// The name is trimmed, so " Item " becomes "Item".
		name = name.trim();
		try {
			// The name is checked by asking the DOM to create an element, which is never attached.
			// createElement throws for a name that is not a valid XML name, for example "1abc" or
			// "a b", and the user then sees Invalid_Name. Attribute names go through the same
			// check.
			domRoot.getOwnerDocument().getDocument().createElement(name);
		} catch (Exception ex) {
			showError(myForm, getString("Invalid_Name") + ": " + name);
			return null;
		}
		return name;
	}

	public void btnNewElementActionPerformed(ActionEvent event) {
		Node n = getCurrentNode();
		if (n == null || n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		String name = askName("Element_Name");
		if (name != null) {
			// The new element is appended after the existing children, so it shows last among the
			// child elements.
			Node child = n.appendChild(n.getOwnerDocument().createElement(name));
			refresh();
			fire(0, child);
		}
	}

	public void btnNewAttributeActionPerformed(ActionEvent event) {
		Node n = getCurrentNode();
		if (n == null || n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		String name = askName("Attribute_Name");
		if (name != null) {
			// Cancelling the value dialog still adds the attribute, with an empty value.
			String value = JOptionPane.showInputDialog(myForm, getString("Attribute_Value"), "");
			((Element) n).setAttribute(name, value == null ? "" : value);
			refresh();
			fire(0, ((Element) n).getAttributeNode(name));
		}
	}

	/** Renames an element, or changes the value of an attribute. */
	public void btnEditNodeActionPerformed(ActionEvent event) {
		Node n = getCurrentNode();
		if (n == null) {
			return;
		}
		if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
			// The current value is offered as the default; Cancel returns null, and then nothing
			// changes.
			String value = JOptionPane.showInputDialog(myForm, n.getNodeName(), YCPDOMEditorUtils.getNodeValue(n));
			if (value != null) {
				YCPDOMEditorUtils.setNodeValue(n, isOption(YCPDOMEditorUtils.OPT_TRIM_NODE_VALUES, false) ? value.trim() : value);
				refresh();
				fire(2, n);
			}
		} else if (isOption(YCPDOMEditorUtils.OPT_ELEMENT_EDIT_ALLOWED, true) && !isMandatory(n)) {
			String name = askName("Element_Name");
			if (name != null) {
				// renameNode may return a different node that has taken the old one's place, so
				// the returned node is the one checked and reported.
				Node renamed = n.getOwnerDocument().renameNode(n, null, name);
				// When the root element itself was renamed, domRoot is read again from the
				// document so that it refers to the node now in the tree.
				if (n == domRoot.getDOMNode() && renamed == renamed.getOwnerDocument().getDocumentElement()) {
					domRoot = domRoot.getOwnerDocument().getDocumentElement();
				}
				refresh();
				fire(2, renamed);
			}
		}
	}

	/** Deletes the node, or with MarkDeleted marks it deleted. */
	public void btnDeleteActionPerformed(ActionEvent event) {
		Node n = getCurrentNode();
		// The same guards as in getActionsForNode apply here, so the Delete key cannot get round
		// them.
		if (n == null || n == domRoot.getDOMNode() || isMandatory(n)) {
			return;
		}
		if (isOption(YCPDOMEditorUtils.OPT_MARK_DELETED, false)) {
			// With MarkDeleted, the node stays in the DOM and only its value becomes the deleted
			// mark, which the renderer shows when markDeleted is on.
			YCPDOMEditorUtils.setNodeValue(n, YCPDOMEditorUtils.DELETED_MARK);
		} else if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
			((Attr) n).getOwnerElement().removeAttributeNode((Attr) n);
		} else {
			n.getParentNode().removeChild(n);
		}
		// The selection is cleared only when the node has left the DOM; a marked node stays
		// selected.
		if (!isOption(YCPDOMEditorUtils.OPT_MARK_DELETED, false)) {
			myForm.treMain.clearSelection();
		}
		refresh();
		// Listeners receive the node itself: detached when it was removed, still in place when it
		// was only marked.
		fire(1, n);
	}

	/** Takes the element (and the elements above it) back into the document. */
	public void btnSelectActionPerformed(ActionEvent event) {
		// The loop walks up from the selected element through its ancestor elements and clears the
		// deleted mark on each one. It stops at the Document node, which is not an element. For
		// example, with C selected under A/B/C, the marks on C, B and A are all cleared.
		for (Node n = getCurrentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
			if (YCPDOMEditorUtils.DELETED_MARK.equals(YCPDOMEditorUtils.getNodeValue(n))) {
				YCPDOMEditorUtils.setNodeValue(n, "");
			}
		}
		refresh();
		fire(2, getCurrentNode());
	}

	/** Marks the element deleted; extractEditedXML leaves it out. */
	public void btnUnSelectActionPerformed(ActionEvent event) {
		Node n = getCurrentNode();
		// The root cannot be marked. The action list offers this only for elements, when
		// ElementSelectUnselectAllowed is on.
		if (n != null && n != domRoot.getDOMNode()) {
			YCPDOMEditorUtils.setNodeValue(n, YCPDOMEditorUtils.DELETED_MARK);
			refresh();
			fire(2, n);
		}
	}

	public boolean isClosable() {
		return true;
	}

	private String getEditorId() {
		return (String) options.get(YCPDOMEditorUtils.EDITOR_ID);
	}

	private List listeners() {
		// The list is built anew on each call from EditListener (one listener) and EditListeners
		// (an array); both may be set, and values of any other type are ignored.
		List l = new ArrayList();
		if (options.get(YCPDOMEditorUtils.OPT_EDIT_LISTENER) instanceof YCPDOMEditListener) {
			l.add(options.get(YCPDOMEditorUtils.OPT_EDIT_LISTENER));
		}
		if (options.get(YCPDOMEditorUtils.OPT_EDIT_LISTENERS) instanceof YCPDOMEditListener[]) {
			l.addAll(java.util.Arrays.asList((YCPDOMEditListener[]) options.get(YCPDOMEditorUtils.OPT_EDIT_LISTENERS)));
		}
		return l;
	}

	/** Tells the listeners: 0 added, 1 removed, 2 changed. */
	private void fire(int kind, Node n) {
		List l = listeners();
		for (int i = 0; i < l.size(); i++) {
			YCPDOMEditListener el = (YCPDOMEditListener) l.get(i);
			if (kind == 0) {
				el.onNodeAddition(getEditorId(), n);
			} else if (kind == 1) {
				el.onNodeRemoval(getEditorId(), n);
			} else {
				el.onNodeChange(getEditorId(), n);
			}
		}
	}

	/** Elements with their attributes (first) and child elements as the children of a node. */
	static class DOMTreeModel implements TreeModel {
		private final Node root;

		DOMTreeModel(Node root) {
			this.root = root;
		}

		public Object getRoot() {
			return root;
		}

		/**
		 * The list is recomputed on every call: attributes first, in NamedNodeMap order, then
		 * child elements; text, comments and other nodes are left out. For example, <A
		 * x="1"><B/>text<C/></A> gives x, B and C at indexes 0, 1 and 2.
		 */
		private static List children(Object parent) {
			List l = new ArrayList();
			Node p = (Node) parent;
			if (p.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attrs = p.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					l.add(attrs.item(i));
				}
				for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE) {
						l.add(c);
					}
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

		/**
		 * Attributes are always leaves. An element with no attributes and no child elements is not
		 * a leaf, yet has zero children.
		 */
		public boolean isLeaf(Object node) {
			return ((Node) node).getNodeType() != Node.ELEMENT_NODE;
		}

		/**
		 * The tree's own editing does not reach the DOM; all edits go through the action handlers.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		public int getIndexOfChild(Object parent, Object child) {
			return children(parent).indexOf(child);
		}

		/**
		 * Listeners are not kept and no events are ever fired; the behavior replaces the whole
		 * model after each edit instead.
		 */
		public void addTreeModelListener(TreeModelListener l) {
		}

		public void removeTreeModelListener(TreeModelListener l) {
		}
	}
}
