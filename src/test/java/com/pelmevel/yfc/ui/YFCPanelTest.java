package com.pelmevel.yfc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.icu.text.MessageFormat;
import com.pelmevel.ycp.pm.ui.screens.forms.YCPDepartmentDtl;
import com.pelmevel.ycp.wf.ui.screens.forms.YCPWFAgentCriteriaDtls;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;

import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A form and its behaviour without a window: a component named "xml:..." shows and edits the
 * model attribute, and an event handler calls the behaviour method on the component's event; an empty
 * mandatory field is an error whose message names the field by its label.
 */
public class YFCPanelTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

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

	@Test
	public void emptyMandatoryFieldIsAnErrorThatNamesItsLabel() throws Exception {
		YCPDepartmentDtl form = new YCPDepartmentDtl();
		form.init(null);
		form.setModel(YFCDocument.getDocumentFor("<Department DepartmentName=\"Sales\"/>").getDocumentElement());
		// on the event thread the message is shown at once: a dialog, which a headless VM refuses
		SwingUtilities.invokeAndWait(() -> assertThrows(HeadlessException.class, form::hasError));
		assertEquals(Boolean.TRUE, form.txtDepartmentCode.getClientProperty("YFC.MandatoryError"));
		// the message is the configurator's text of the key (its frame's bundles) with the field's label
		JLabel label = YFCTextXMLBinder.getComponentLabel(form.txtDepartmentCode);
		assertEquals("Enter a value for Department code.", MessageFormat.format(YFCFrame.getString("Mandatory_ErrorMessage"), label.getText()));
		form.txtDepartmentCode.setText("SALES");
		assertFalse(form.hasError());
	}

	@Test
	public void aFormInADialogNamesItsEmptyFieldByTheLabelForIt() throws Exception {
		YCPWFAgentCriteriaDtls form = new YCPWFAgentCriteriaDtls();
		form.init(null);
		form.setModel(YFCDocument.getDocumentFor("<AgentCriteria><MasterData><Servers><Server ServerKey=\"S1\" ServerName=\"AGENT\"/>"
				+ "</Servers></MasterData></AgentCriteria>").getDocumentElement());
		// a dialog's root pane: the dialog's parent is its owner, whose components do not hold it
		JPanel owner = new JPanel();
		new JRootPane() {
			public Container getParent() {
				return owner;
			}
		}.getContentPane().add(form);
		SwingUtilities.invokeAndWait(() -> assertThrows(HeadlessException.class, form::hasError));
		assertEquals(Boolean.TRUE, form.txtAgentCriteriaId.getClientProperty("YFC.MandatoryError"));
		JLabel label = YFCTextXMLBinder.getComponentLabel(form.txtAgentCriteriaId);
		assertEquals("Enter a value for Flow name.", MessageFormat.format(YFCFrame.getString("Mandatory_ErrorMessage"), label.getText()));
		// the server is named next, and picking one clears its error
		form.txtAgentCriteriaId.setText("MYAGENT");
		SwingUtilities.invokeAndWait(() -> assertThrows(HeadlessException.class, form::hasError));
		assertEquals(Boolean.TRUE, form.cmbServer.getClientProperty("YFC.MandatoryError"));
		assertEquals("Server", YFCTextXMLBinder.getComponentLabel(form.cmbServer).getText());
		form.cmbServer.setSelectedIndex(0);
		assertFalse(form.hasError());
	}
}
