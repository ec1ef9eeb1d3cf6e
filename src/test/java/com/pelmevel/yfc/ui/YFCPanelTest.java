package com.pelmevel.yfc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A form and its behaviour without a window: a component named "xml:..." shows and edits the
 * model attribute, and an event handler calls the behaviour method on the component's event.
 */
public class YFCPanelTest {

	public static class Form extends YFCPanel {
		public JTextField txtName = new JTextField();
		public JButton btnClear = new JButton();

		public void init(Object obj) {
			txtName.setName("xml:/User/Contact/@Name");
			add(txtName);
			add(btnClear);
			super.init(obj);
		}
	}

	public static class Behavior extends YFCBehavior {
		public void init(Object obj) {
			getForm().setModel((YFCElement) obj);
		}

		public void clear(ActionEvent e) {
			((Form) getForm()).txtName.setText("");
		}

		public EventHandler[] getEventHandlers() {
			return new EventHandler[] { new EventHandler("btnClear", "clear", "action", "actionPerformed") };
		}
	}

	@Test
	public void boundFieldAndEventHandler() {
		YFCElement user = YFCDocument.getDocumentFor("<User><Contact Name=\"Ann\"/></User>").getDocumentElement();
		Form form = new Form();
		form.setBehavior(new Behavior());
		form.init(user);
		assertEquals("Ann", form.txtName.getText());
		form.txtName.setText("Bob");
		assertEquals("Bob", form.getModel().getChildElement("Contact").getAttribute("Name"));
		form.btnClear.doClick();
		assertEquals("", user.getChildElement("Contact").getAttribute("Name"));
	}
}
