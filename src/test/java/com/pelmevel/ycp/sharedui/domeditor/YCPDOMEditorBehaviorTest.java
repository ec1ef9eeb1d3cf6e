package com.pelmevel.ycp.sharedui.domeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/**
 * The DOM editor without a window: its form actions reach the handler methods its event handlers
 * name (the form has no buttons of those names), the tree shows attributes under their element,
 * and with MarkDeleted a deleted or unselected node is only marked, so extractEditedXML leaves it
 * out while the editor keeps it.
 */
public class YCPDOMEditorBehaviorTest {

	private static YCPDOMEditor open(YFCElement root, String markDeleted) {
		Map opts = new HashMap();
		opts.put(YCPDOMEditorUtils.XML_ROOT, root);
		opts.put(YCPDOMEditorUtils.OPT_MARK_DELETED, markDeleted);
		opts.put(YCPDOMEditorUtils.OPT_ELEMENT_SELECT_UNSELECT_ALLOWED, "Y");
		YCPDOMEditor form = new YCPDOMEditor();
		form.setBehavior(new YCPDOMEditorBehavior());
		form.setActions(YFCDocument.getDocumentFor("<Actions><Action Name=\"btnDelete\" Description=\"Delete\"/>"
				+ "<Action Name=\"btnUnSelect\" Description=\"Unselect\"/></Actions>").getDocumentElement());
		form.init(opts);
		return form;
	}

	private static void select(YCPDOMEditor form, Node... path) {
		form.treMain.setSelectionPath(new TreePath(path));
	}

	private static void fire(YCPDOMEditor form, String name) {
		Action[] actions = form.getActions();
		for (int i = 0; i < actions.length; i++) {
			if (name.equals(actions[i].getValue(Action.ACTION_COMMAND_KEY))) {
				actions[i].actionPerformed(new ActionEvent(form, 0, name));
				return;
			}
		}
		throw new AssertionError("no action " + name);
	}

	@Test
	public void deleteMarksWithMarkDeletedAndRemovesWithout() {
		YFCElement root = YFCDocument.getDocumentFor("<Order No=\"1\" Status=\"Open\"><Line Item=\"A\"/><Note/></Order>").getDocumentElement();
		YCPDOMEditor form = open(root, "Y");
		Node order = root.getDOMNode();
		// the attributes come first under the element, then the child elements
		assertEquals(4, form.treMain.getModel().getChildCount(order));
		Node status = order.getAttributes().getNamedItem("Status");
		select(form, order, status);
		fire(form, "btnDelete");
		Node note = order.getLastChild();
		select(form, order, note);
		fire(form, "btnUnSelect");

		assertEquals(YCPDOMEditorUtils.DELETED_MARK, root.getAttribute("Status"));
		YFCElement edited = YCPDOMEditorUtils.extractEditedXML(root).getDocumentElement();
		assertFalse(edited.hasAttribute("Status"));
		assertTrue(edited.getChildElement("Line") != null);
		assertTrue(edited.getChildElement("Note") == null);

		YFCElement plain = YFCDocument.getDocumentFor("<Order No=\"1\" Status=\"Open\"/>").getDocumentElement();
		YCPDOMEditor form2 = open(plain, "N");
		select(form2, plain.getDOMNode(), plain.getDOMNode().getAttributes().getNamedItem("No"));
		fire(form2, "btnDelete");
		assertFalse(plain.hasAttribute("No"));
		assertEquals(1, form2.treMain.getModel().getChildCount(plain.getDOMNode()));
	}
}
