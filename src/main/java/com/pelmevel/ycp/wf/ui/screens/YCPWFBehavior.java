package com.pelmevel.ycp.wf.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

import javax.swing.JOptionPane;

/**
 * Base of the workflow (process modeling) screens: asks to save unsaved changes before the screen
 * closes, tells whether the calling organization owns a record, and opens the process model of a
 * process type.
 */
public class YCPWFBehavior extends YCPBehavior {

	/** The form that shows the process model of a process type. */
	public static final String PROCESS_MODEL_FORM_ID = "YCPWF001";

	private boolean modelChanged;

	public boolean isModelChanged() {
		return modelChanged;
	}

	public void setModelChanged(boolean changed) {
		modelChanged = changed;
	}

	/** True when the screen's calling organization (CallingOrganizationCode of its input) owns the record. */
	public boolean isOwner(YFCElement elem) {
		return elem != null && getInputElement() != null
				&& YFCObject.equals(getInputElement().getAttribute("CallingOrganizationCode"), elem.getAttribute("OrganizationCode"));
	}

	protected boolean isConfirmationRequired(YFCElement elem) {
		return isModelChanged();
	}

	/** Saves the screen's changes; false when they could not be saved. */
	protected boolean saveData() {
		return true;
	}

	/**
	 * True when the screen may close: when no confirmation is needed, or the user chooses not to
	 * save, or saves successfully; false when the user cancels.
	 */
	public boolean isClosable(YFCElement elem) {
		if (!isConfirmationRequired(elem)) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(YCPUISystem.getFrame(), getString("Do_you_want_to_save_changes"),
				getString("Confirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			return saveData();
		}
		return answer == JOptionPane.NO_OPTION;
	}

	/** Opens the process model of the process type for the organization, read only when modifyFlag is "N". */
	public void showRepos(String processTypeKey, String orgCode, String modifyFlag) {
		YFCElement in = YFCDocument.createDocument("ProcessType").getDocumentElement();
		in.setAttribute("ProcessTypeKey", processTypeKey);
		in.setAttribute("CallingOrganizationCode", orgCode);
		in.setAttribute("ModifyFlag", modifyFlag);
		YFCPanel form = newForm(PROCESS_MODEL_FORM_ID, in);
		getFrame().showForm(form);
	}
}
