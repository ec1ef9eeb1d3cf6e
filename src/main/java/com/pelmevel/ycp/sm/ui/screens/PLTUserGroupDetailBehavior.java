/*
 * Drives the user group detail screen. setData sets granted or revoked icons on the Platform,
 * Cross Application and API Security labels, adds a label and button row for each PCA module in
 * the model, then enables the permission panel only in change mode and never for the SYSTEM group.
 * Each permission button opens a dialog built from a ConfigurationManagement element. After the
 * dialog, a ResourcePermission list query refreshes that label's icon and the HasPermissionRecords
 * flag in master data. The myForm field is set in setData and read by most helpers, so those
 * helpers rely on setData having run. getData, afterSaveActions and massageInputDocument adjust
 * the modify permission, the master data and the outgoing input.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.app.config.YantraConfigMain;
import com.pelmevel.ycp.sm.ui.screens.forms.PLTUserGroupDetail;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PLTUserGroupDetailBehavior extends YCPDetailsBehavior {
	/**
	 * Set by setData and by getPCAModuleLabelFromApplication. Helpers that dereference it without
	 * a check need setData to have run first.
	 */
	PLTUserGroupDetail myForm = null;
	
	/**
	 * Binds each named button's action event to the handler method named in the second argument.
	 * btnSave passes an extra true argument that the other entries omit.
	 */
	public YFCBehavior.EventHandler[] getEventHandlers() {
        return new YFCBehavior.EventHandler[] {
            new com.pelmevel.yfc.ui.YFCBehavior.EventHandler("btnSave", "btnSaveActionPerformed", "action", "actionPerformed", true),
            new com.pelmevel.yfc.ui.YFCBehavior.EventHandler("btnPlatform", "btnPlatformActionPerformed", "action", "actionPerformed"),
            new com.pelmevel.yfc.ui.YFCBehavior.EventHandler("btnCrossApplication", "btnCrossApplicationActionPerformed", "action", "actionPerformed"),
            new com.pelmevel.yfc.ui.YFCBehavior.EventHandler("btnAPISecurity", "btnApiSecurityActionPerformed", "action", "actionPerformed")
        };
    }   

	public void btnPlatformActionPerformed(ActionEvent ev) { 
		// The codes "ycp", "cmn" and "api" must match those in selectLabelComponentForApplication,
		// so that the refresh after the dialog finds the right label.
		showPermissionDetails("ycp");
	}
	
	public void btnCrossApplicationActionPerformed(ActionEvent ev) { 
		showPermissionDetails("cmn");
	}
	
	public void btnApiSecurityActionPerformed(ActionEvent ev) {
		showApiPermissionDetails ("api");
	}
	 
	public void setData() {
		super.setData();
		myForm = (PLTUserGroupDetail) getForm();
		boolean setPermissionEnable = true;
		String userGroupKey = getDetailModelElement().getAttribute("UsergroupKey");
		if (!YFCObject.isVoid(userGroupKey)) {
			// The SYSTEM group stays locked whatever the mode.
			if (YFCObject.equals(userGroupKey, "SYSTEM")) {
				setPermissionEnable = false;
			}
		}
		// permissions are editable only in mode 1
		if (getMode() != YCPUIChangeListener.MODE_CHANGE) {
			setPermissionEnable = false;
		}
		
		// Icons are set before the PCA rows are added. On a first load, PCA labels are not found
		// here and take their icon from HasPermission in createPCAButton. Enabling runs last so
		// that the new PCA rows are enabled or disabled as well.
		setLabelIcons();		
		handlePCAModules ();
		setEnablePermissionsComponents(setPermissionEnable);
	}

	private void handlePCAModules () {
		YFCElement elemPCAButtons = getDetailModelElement().getChildElement("PCAButtons");
		if (!YFCCommon.isVoid(elemPCAButtons)) {
			loadPCAButtons (elemPCAButtons);
		}
	}  		
		
	private void loadPCAButtons (YFCElement elemPCAButtons) {
		// Does nothing when the PCAButtons element has no child element or the form is not yet
		// cached.
		if(!YFCCommon.isVoid(elemPCAButtons.getFirstChildElement()) && myForm != null) {
			// The counter starts at 2, so the first module gets index 3 and lands in row 1, column
			// 0. Indices 3 and 4 share row 1, 5 and 6 share row 2, and so on.
			int iNoOfExistingGrids = 2;

			YFCElement  elemPCAButton = null;
			for (Iterator itrFst = elemPCAButtons.getChildren(); itrFst.hasNext(); ) {
				elemPCAButton = (YFCElement) itrFst.next();
				createPCAButton (myForm.pnlPermissions, elemPCAButton, ++iNoOfExistingGrids);
			}
			
			// Passes the last index used, so the filler goes below the last PCA row.
			align(iNoOfExistingGrids);
		}
	}

	/**
	 * Keeps the filler added by the previous call so the next call can remove it first.
	 */
	JPanel pnlPermissionFiller = null;
	/**
	 * Removes the form's own filler and any earlier one, then adds a full-weight filler at row
	 * iGridY/2+1 to take up the spare space below the rows. For a last index of 5, which sits in
	 * row 2, the filler goes in row 3.
	 */
	private void align(int iGridY) {
		if (myForm.pnlPermissionFiller != null) {
			myForm.pnlPermissions.remove(myForm.pnlPermissionFiller);
		}
		if (pnlPermissionFiller != null) {
			myForm.pnlPermissions.remove(pnlPermissionFiller);
		}
		pnlPermissionFiller = new JPanel();
		pnlPermissionFiller.setLayout(new GridBagLayout());		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = (iGridY / 2) + 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5,5,5,5);
		myForm.pnlPermissions.add(pnlPermissionFiller, gridBagConstraints);
	}
	
	/**
	 * Finds a PCA label by the PCAModuleCode client property set in createPCAButton. It returns
	 * null when no label matches, and it also refreshes myForm.
	 */
	private JLabel getPCAModuleLabelFromApplication (String sApplicationCode) {
		myForm = (PLTUserGroupDetail) getForm();
		if (myForm != null && myForm.pnlPermissions != null) {
			Component[] comps = myForm.pnlPermissions.getComponents();
			if (comps != null) {
				for (int i=0;i<comps.length;i++) {
					if (comps[i] instanceof JLabel) {
						JLabel lbl = (JLabel) comps[i];
						if (YFCCommon.equals(sApplicationCode , (String)lbl.getClientProperty("PCAModuleCode"))) {
							return lbl;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * An odd index puts the label and button in columns 0 and 1 of row index/2. An even index uses
	 * columns 2 and 3 of row index/2-1. Index 3 gives row 1 on the left, 4 gives row 1 on the
	 * right, and 5 gives row 2 on the left.
	 */
	private void createPCAButton (JPanel pnlPCAModules, YFCElement elemPCAButton, int iNoOfPCAModules) {		
		// Declared final so the listener below can capture it. True is passed as the fallback when
		// IsPCA is absent.
		final boolean isActualPCA = elemPCAButton.getBooleanAttribute("IsPCA", true); 
		JLabel lblPCAButton = new JLabel();
		lblPCAButton.setText(getString(elemPCAButton.getAttribute("ModuleName")));
		// This tag is the only link between a label and its module code, and
		// getPCAModuleLabelFromApplication relies on it.
		lblPCAButton.putClientProperty("PCAModuleCode", elemPCAButton.getAttribute("ModuleCode"));
		String icon = selectIcon(elemPCAButton.getBooleanAttribute("HasPermission"));
		lblPCAButton.setIcon(myForm.getFrame().getIcon(icon));
			
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);			
		gridBagConstraints.gridx = iNoOfPCAModules % 2 == 0 ? 2 : 0;
		gridBagConstraints.gridy = iNoOfPCAModules % 2 == 0 ? (iNoOfPCAModules / 2) - 1 : iNoOfPCAModules / 2;
		gridBagConstraints.weightx = 1.0;
		pnlPCAModules.add(lblPCAButton, gridBagConstraints);

		JButton btnPCAButton = new JButton();
		btnPCAButton.setText(getString("Permission..."));
		// The module code travels as the action command. btnPCAButtonActionPerformed reads it back
		// as the application code.
		btnPCAButton.setActionCommand(elemPCAButton.getAttribute("ModuleCode"));
		btnPCAButton.setMinimumSize(new java.awt.Dimension(100, 27));
		btnPCAButton.setPreferredSize(new java.awt.Dimension(100, 27));

		gridBagConstraints = new java.awt.GridBagConstraints();			
		gridBagConstraints.gridx = iNoOfPCAModules % 2 == 0 ? 3 : 1;
		gridBagConstraints.gridy = iNoOfPCAModules % 2 == 0 ? (iNoOfPCAModules / 2) - 1 : iNoOfPCAModules / 2;
		gridBagConstraints.weightx = 1.0;
		// Only a right-hand button gets a right inset of 5, which keeps a gap between it and the
		// panel edge.
		if (iNoOfPCAModules % 2 == 0) {
			gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);	
		} else {
			gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
		}
		pnlPCAModules.add(btnPCAButton, gridBagConstraints);
		
		btnPCAButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnPCAButtonActionPerformed(evt, isActualPCA);
			} 
		});
	}
	
    private void btnPCAButtonActionPerformed(java.awt.event.ActionEvent evt, boolean isPCA) {
        showPermissionDetails(evt.getActionCommand(), isPCA);
    }
	
	private void setEnablePermissionsComponents(boolean isEnabled) {
		YCPScreenUtils.setEnableCompletePanel(myForm.pnlPermissions, isEnabled);
	}
	/**
	 * Expects master data to hold an ApplicationCodeList. Each entry's HasPermissionRecords flag
	 * picks the icon for the label matching its ApplicationCode.
	 */
	private void setLabelIcons() {
		YFCElement applicationCodeListElem = (YFCElement)getMasterDataElement().getChildElement("ApplicationCodeList");
		String applicationCode = "";
		YFCElement childElem = null;    	
		for(Iterator i=applicationCodeListElem.getChildren(); i.hasNext();) {
	    	childElem = (YFCElement) i.next();
            applicationCode = childElem.getAttribute("ApplicationCode");
            boolean hasPermissionRecords = childElem.getBooleanAttribute("HasPermissionRecords");
            setLabelAndIconForApplication(hasPermissionRecords, applicationCode);
		}	
	}
	
	private void setLabelAndIconForApplication(boolean hasPermissionRecords, String applicationCode) {
		JLabel lbl = selectLabelComponentForApplication(applicationCode);
		String icon = selectIcon(hasPermissionRecords);
		// A code with no matching label is skipped without effect.
		if (lbl != null) {
			lbl.setIcon(myForm.getFrame().getIcon(icon));
		}
	}
	
	/**
	 * The three fixed codes map to the form's own labels. Any other code is looked up among the
	 * PCA labels and may yield null.
	 */
	private JLabel selectLabelComponentForApplication(String applicationCode) {
		JLabel lbl = null;
		if (YFCCommon.equals(applicationCode,"ycp")) {
			lbl = myForm.lblPlatform;
		} else if (YFCCommon.equals(applicationCode,"cmn")) {
			lbl = myForm.lblCrossApplication;
		} else if (YFCCommon.equals(applicationCode,"api")) {
			lbl = myForm.lblAPISecurity;
		} else {
			lbl = getPCAModuleLabelFromApplication(applicationCode);
		}
		return lbl;
	}
	private String selectIcon(boolean hasPermissionRecords) {
		String imageLocation = "";
		if (hasPermissionRecords) {
			imageLocation = "/com/pelmevel/ycp/ui/icons/applicationpermissiongranted.gif";
		} else {
			imageLocation = "/com/pelmevel/ycp/ui/icons/applicationpermissionrevoked.gif";
		}
		return imageLocation;
	}
	/**
	 * This overload treats the code as a non-PCA application.
	 */
	public void showPermissionDetails(String applicationCode){
		showPermissionDetails(applicationCode, false);
	}
	
	/**
	 * The dialog gets the group key, the code, the PCA flag and ModifyFlag. Once showDialog
	 * returns, setDefaults runs and the permission query refreshes the icon for this code.
	 */
	public void showPermissionDetails(String applicationCode, boolean isPCAModule){
		YFCDocument doc = YFCDocument.createDocument("ConfigurationManagement");
		YFCElement elem = doc.getDocumentElement();
		elem.setAttribute("ApplicationCode", applicationCode);
		elem.setAttribute("UsergroupKey", getDetailModelElement().getAttribute("UsergroupKey"));
		// ModifyFlag passes on getAllowToModify, which getData turns off for groups owned by
		// another organization.
		elem.setAttribute("ModifyFlag", getAllowToModify());
		elem.setAttribute("IsPCAModule", isPCAModule);
		YFCPanel form = newForm("YCPPM461", elem);    	
		getForm().getFrame().showDialog(form);
		setDefaults();
		processComponentUpdate(elem, isPCAModule);
	}
	
	/**
	 * Works like showPermissionDetails but opens form YCPPM462 and always marks the code as
	 * non-PCA.
	 */
	public void showApiPermissionDetails(String applicationCode) {
		YFCDocument doc = YFCDocument.createDocument("ConfigurationManagement");
		YFCElement elem = doc.getDocumentElement();
		elem.setAttribute("ApplicationCode", applicationCode);
		elem.setAttribute("UsergroupKey", getDetailModelElement().getAttribute("UsergroupKey"));
		elem.setAttribute("ModifyFlag", getAllowToModify());
		elem.setAttribute("IsPCAModule", false);
		YFCPanel form = newForm("YCPPM462", elem);    	
		getForm().getFrame().showDialog(form);
		setDefaults();
		processComponentUpdate(elem, false);
	}	
	
	public void getData() throws YFCException {		
		super.getData();
		YFCElement elem = getDetailModelElement();
		// Any mismatch between OwnerKey and CallingOrganizationCode, including one of them
		// missing, makes the group read-only.
		if(!YFCCommon.equals(elem.getAttribute("OwnerKey"),elem.getAttribute("CallingOrganizationCode"))){
			setAllowToModify(false);
		}
	}
	
	/**
	 * Imports the returned MasterData into a new document so that master data no longer shares
	 * nodes with the save output. Without MasterData, the old master data is kept.
	 */
	public void afterSaveActions(YFCElement elem) {
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement mstrDataElem = elem.getChildElement("MasterData");		
		if(mstrDataElem != null){
			outDoc.appendChild(outDoc.importNode(mstrDataElem, true)); 
			setMasterDataElement(outDoc.getDocumentElement());
		}
	}
	
	private void processComponentUpdate(YFCElement inElem, boolean isPCAModule) {
		String applicationCode = inElem.getAttribute("ApplicationCode");
		
        YFCDocument doc = YFCDocument.createDocument("ResourcePermission");
		YFCElement elem = doc.getDocumentElement();
		elem.setAttribute("UsergroupKey", getDetailModelElement().getAttribute("UsergroupKey"));		
		// One record is enough, because only whether any permission exists matters.
		elem.setAttribute("MaximumRecords", "1");

		// For PCA modules, no application filter is set, so any permission record of the group
		// counts as granted.
		if (!isPCAModule) {
			elem.setAttribute("ApplicationCode", applicationCode);
			YFCElement childElem = elem.createChild("Resource");
			childElem.setAttribute("ApplicationCode", applicationCode);
		}
		
		YFCDocument outDoc = (YFCDocument) getForm().getFrame().post("/yantra/entities/ResourcePermission/list", "", doc);
		boolean needsUpdate = false;
		// Any child in the result means permissions exist, which gives the granted icon and a true
		// flag.
		if (outDoc.getDocumentElement().getChildNodes().getLength() > 0) {
			needsUpdate = true;
		}
		setLabelAndIconForApplication(needsUpdate, applicationCode);	
		updateHasPermissionFlag(needsUpdate, applicationCode);
	}
	
	/**
	 * Updates only the first entry with this code, so later setLabelIcons runs show the refreshed
	 * state. With no ApplicationCodeList, nothing changes.
	 */
	private void updateHasPermissionFlag(boolean hasPermissionRecords, String applicationCode) {
		YFCElement applicationCodeListElem = (YFCElement)getMasterDataElement().getChildElement("ApplicationCodeList"); 
		if (applicationCodeListElem != null) {
			YFCElement childElem = null;   
			for(Iterator i=applicationCodeListElem.getChildren(); i.hasNext();) {
		    	childElem = (YFCElement) i.next();
				if(YFCCommon.equals(applicationCode, childElem.getAttribute("ApplicationCode"))) {
					childElem.setAttribute("HasPermissionRecords", hasPermissionRecords);
					break;
				}
			}
		}
	}

	/**
	 * Stamps the frame's PCAModuleCode onto the root of every outgoing input document. The cast
	 * requires the frame to be a YantraConfigMain.
	 */
	public YFCDocument massageInputDocument(YFCDocument tDoc) {
		String pcaModuleCode = ((YantraConfigMain)((PLTUserGroupDetail)getForm()).getFrame()).getPCAModuleCode();
		tDoc.getDocumentElement().setAttribute("PCAModuleCode", pcaModuleCode); 
		return tDoc;
	}
}
