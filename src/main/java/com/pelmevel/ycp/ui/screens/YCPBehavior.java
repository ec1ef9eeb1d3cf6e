package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Base of the configurator screen behaviours: keeps the element the screen was opened with
 * (an element, or a map whose "Document" holds it), its mode (YCPUIChangeListener.MODE_CREATE or
 * MODE_CHANGE) and the screen manager of the form.
 */
public class YCPBehavior extends YFCBehavior {

	static final String CONFIG_SERVLET = "com.pelmevel.app.config.YantraConfigServlet";

	private YFCElement inputElement;
	private int mode = YCPUIChangeListener.MODE_CREATE;
	private YCPUIScreenManager screenManager;
	private Boolean allowToModify;

	public void init(Object obj) {
		if (obj instanceof YFCElement) {
			inputElement = (YFCElement) obj;
		} else if (obj instanceof Map && ((Map) obj).get("Document") instanceof YFCDocument) {
			inputElement = ((YFCDocument) ((Map) obj).get("Document")).getDocumentElement();
		} else {
			inputElement = YFCDocument.createDocument("Input").getDocumentElement();
		}
	}

	public YFCElement getInputElement() {
		return inputElement;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** False when the screen was opened read only (ModifyFlag="N" on the input). */
	public boolean getAllowToModify() {
		if (allowToModify != null) {
			return allowToModify.booleanValue();
		}
		return inputElement == null || inputElement.getBooleanAttribute("ModifyFlag", true);
	}

	/** Makes the screen read only (false) or modifiable, whatever the input said. */
	public void setAllowToModify(boolean allow) {
		allowToModify = Boolean.valueOf(allow);
	}

	/** True when the screen marks the record as one that may not be deleted. */
	public boolean isRecordPermanent(YFCElement record) {
		return getScreenManager() != null && getScreenManager().isRecordPermanent(record);
	}

	/** Shows the message as an error over the component. */
	public void showError(Component c, String msg) {
		JOptionPane.showMessageDialog(c, msg, getString("Error"), JOptionPane.ERROR_MESSAGE);
	}

	/** Shows a call the server refused over the form: its error code, and its description where that differs. */
	public void showError(YFCException ex) {
		String code = ex.getLastErrorCode();
		String desc = ex.getAttribute(YFCException.ERROR_DESCRIPTION);
		showError(getForm(), YFCObject.isVoid(desc) || desc.equals(code) ? code : code + ": " + desc);
	}

	/**
	 * In config automation (yfs.configautomation.enabled=Y) counts this form as loaded (when
	 * setCount) and tells when no form is left loading.
	 */
	public void checkAllFormsLoaded(boolean setCount) {
		if (!"Y".equals(YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled"))) {
			return;
		}
		YFCFrame frame = YCPUISystem.getFrame();
		if (setCount && frame.getFormCount() > 0) {
			frame.decrementFormCount();
		}
		if (frame.getFormCount() == 0) {
			frame.setMessage(getString("All_Forms_Loaded"));
		}
	}

	/** The screen manager of the form, or null when the form is not a managed screen. */
	public YCPUIScreenManager getScreenManager() {
		if (screenManager == null && YCPUIScreenManager.doesFormExist((String) getForm().getClientProperty("TRACEID"))) {
			screenManager = new YCPUIScreenManager(getForm());
		}
		return screenManager;
	}

	/** The form that holds the component. */
	public YFCPanel getParentYFCPanel(Component c) {
		return YFCUIUtils.getParentYFCPanel(c);
	}

	public void trace(String msg) {
		YCPUISystem.trace(this, msg);
	}

	/** True when the lookup holds a valid value; else tells the user and returns false. */
	public boolean validateSingleLookup(YCPLookupField lookup) {
		if (lookup.isValueValid()) {
			lookup.updateModel(getForm().getModel());
			return true;
		}
		JOptionPane.showMessageDialog(getForm(), getString("Invalid_Value"), getString("Error"), JOptionPane.ERROR_MESSAGE);
		lookup.requestFocus();
		return false;
	}
}
