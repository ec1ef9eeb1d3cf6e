/*
 * Configures a DOM editor for app XML files and keeps its last-used directory in the
 * "JspGen"/"AppXmlDir" preference. The editor starts from that directory, and the menu bar's
 * "LastDirectory" client property is written back to the preference after each load and whenever
 * closability is checked. It also turns the editor's tree into a drag source. A move gesture drags
 * an "xml:/..." path string built from the selected node, while the other drag callbacks do
 * nothing.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.ycp.sharedui.domeditor.YCPDOMEditor;
import com.pelmevel.ycp.sharedui.domeditor.YCPDOMEditorBehavior;
import com.pelmevel.yfc.core.YFCObject;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.JTree;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class YDKAppXmlExplorerBehavior extends YCPDOMEditorBehavior implements
		DragGestureListener, DragSourceListener {

	DragSource dragSource = null;

	public void init(Object obj) {
		Map editorProps = new HashMap();
		editorProps.put("EditorId", "AppXmlEditor");
		// LastDirectory is added only when the preference holds a non-void value, so an empty
		// preference leaves the key out of the props passed to super.init.
		editorProps.put("Title", getString("App_XML_Editor"));
		String appXmlDir = YDKConfig.getInstance().getPref("JspGen",
				"AppXmlDir").getNodeValue();
		if (!YFCObject.isVoid(appXmlDir)) {
			editorProps.put("LastDirectory", appXmlDir);
		}
		super.init(editorProps);
	}

	protected void initTree() {
		super.initTree();
		JTree tree = ((YCPDOMEditor) getForm()).treMain;
		// dragGestureRecognized calls startDrag on this field, so it must be set here before any
		// gesture on the tree can arrive.
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(tree,
				DnDConstants.ACTION_MOVE, this);
	}

	public void dragDropEnd(DragSourceDropEvent arg0) {

	}

	public void dragEnter(DragSourceDragEvent arg0) {

	}

	public void dragExit(DragSourceEvent arg0) {

	}

	public void dragGestureRecognized(DragGestureEvent arg0) {
		// With no current node no drag starts, so the gesture is dropped.
		Node dragNode = getCurrentNode();
		if (dragNode != null) {
			dragSource.startDrag(arg0, DragSource.DefaultMoveDrop,
					getXmlPath(dragNode), this);
		}
	}

	/**
	 * Builds an "xml:/..." binding path for the given element or attribute
	 * node, relative to its document element.
	 */
	private StringSelection getXmlPath(Node dragNode) {
		Node parent = null;
		String path = "";
		if (dragNode instanceof Attr) {
			parent = ((Attr) dragNode).getOwnerElement();
			path = "@" + dragNode.getNodeName();
		} else {
			parent = dragNode;
			path = "";
		}
		// Walks up from the owner element (for an attribute) or the node itself, prefixing each
		// name until it reaches the document element. For example, attribute id on Row under Rows
		// under root Screen gives "@id", "Row/@id", "Rows/Row/@id". If the chain ends in null
		// first, the path keeps no "xml:/" prefix.
		while (parent != null
				&& parent != dragNode.getOwnerDocument().getDocumentElement()) {
			path = parent.getNodeName() + "/" + path;
			parent = parent.getParentNode();
		}
		if (parent == dragNode.getOwnerDocument().getDocumentElement()) {
			path = "xml:/"
					+ dragNode.getOwnerDocument().getDocumentElement()
							.getNodeName() + "/" + path;
			// Elements leave a trailing slash from the loop, so it is cut. Row gives
			// "xml:/Screen/Rows/Row/" and then "xml:/Screen/Rows/Row". The root itself gives
			// "xml:/Screen".
			if (!(dragNode instanceof Attr)) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return new StringSelection(path);
	}

	public void dragOver(DragSourceDragEvent arg0) {
	}

	public void dropActionChanged(DragSourceDragEvent arg0) {

	}

	public void btnLoadActionPerformed(ActionEvent e) {
		super.btnLoadActionPerformed(e);
		setLastDir();
	}

	private void setLastDir() {
		JMenuBar mnuBar = getForm().getFrame().getJMenuBar();
		// A frame without a menu bar, or a void property, leaves the stored preference unchanged.
		if (null != mnuBar) {
			String prevDir = (String) mnuBar
					.getClientProperty("LastDirectory");
			if (!YFCObject.isVoid(prevDir)) {
				YDKConfig.getInstance().getPref("JspGen", "AppXmlDir")
						.setNodeValue(prevDir);
			}
		}
	}

	public boolean isClosable() {
		// The directory is saved before super decides, so it is stored even when closing is
		// refused.
		setLastDir();
		return super.isClosable();
	}

}
