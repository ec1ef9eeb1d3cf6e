/*
 * Drives a server detail screen. init sets which termination fields are editable from the model,
 * fills defaults for a new server and embeds a sub-flow list panel filtered by the server key. The
 * checkbox handler toggles those fields and, when checked, sets both model values to "1". Before
 * saving and in hasError, validateTriggerInterval fetches the server's flows from the backend and
 * rejects a wait time that is not strictly below every positive flow trigger interval.
 */
package com.pelmevel.ycp.wf.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.ycp.wf.ui.screens.forms.YCPWFServerDetail;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Iterator;

import javax.swing.JCheckBox;

public class YCPWFServerDetailBehavior extends YCPDetailsBehavior {
	
	/**
	 * Assigned in init; the event handlers and validation use it, so init must run before them.
	 */
	YCPWFServerDetail myForm;
	YFCPanel subFlowListPanel;
	
	public void init(final Object obj) {
		super.init(obj);
		myForm = (YCPWFServerDetail) getForm();
		myForm.txtTerminateWaitTime.setEditable(false);		
		myForm.txtMonitorStartTime.setEditable(false);		
		// init can run more than once on the same behavior, so the earlier panel is removed to
		// keep a single sub-flow list on the form.
		if(subFlowListPanel!=null) {
			getForm().remove(subFlowListPanel);
		}
		YFCDocument inDocForServerSubFlowList  = YFCDocument.createDocument("Server");
		String serverKey = (String) myForm.getModel().getAttribute("ServerKey");
		
		// A non-empty key means an existing server: its name is locked, and the termination fields
		// are editable only when Terminate is "Y".
		if(serverKey!=null && !serverKey.equals("")) {
			inDocForServerSubFlowList.getDocumentElement().setAttribute("ServerKey", serverKey);
			
			String terminateIsSetup = (String) myForm.getModel().getAttribute("Terminate");
			if(terminateIsSetup!=null && terminateIsSetup.equals("Y")){
				myForm.txtTerminateWaitTime.setEditable(true);
				myForm.txtMonitorStartTime.setEditable(true);
			}
			myForm.txtServerName.setEditable(false);
			myForm.chklsTerminateOnIdle.grabFocus();
		}
		else {
			myForm.txtServerName.grabFocus();
			// With no key yet, the list query still gets a ServerKey, a fixed string instead of a
			// real key.
			inDocForServerSubFlowList.getDocumentElement().setAttribute("ServerKey", "A-LONG_NEVER-EXISTING_DU");
			// A new server starts with both the wait time and the monitor start time set to "1".
			String value = "1";
			myForm.txtTerminateWaitTime.setText(value);
			myForm.txtMonitorStartTime.setText(value);
		}
		
		// The returned panel is kept so the next init can remove it.
		subFlowListPanel = YCPScreenUtils.addInnerPanelListToForm("YCPPM708", myForm.pnlSubFlowList, getForm(), inDocForServerSubFlowList);
	}
	
	public YFCBehavior.EventHandler[] getEventHandlers() {
		return new YFCBehavior.EventHandler[] { 
				new YFCBehavior.EventHandler("btnSave","btnSaveActionPerformed","action","actionPerformed",true),
				new YFCBehavior.EventHandler("chklsTerminateOnIdle", "chklsTerminateOnIdlePerformed", "action", "actionPerformed")};
	}

	public void chklsTerminateOnIdlePerformed(ActionEvent ev) {
		JCheckBox box = null;
		box = (JCheckBox) ev.getSource();

		// Checking the box sets WaitTime and MonitorStartTime in the model to "1" again.
		// Unchecking only locks the fields and leaves the model values as they are.
		if (box.isSelected()) {
			myForm.txtTerminateWaitTime.setEditable(true);
			myForm.txtMonitorStartTime.setEditable(true);
			getDetailModelElement().setAttribute("WaitTime", "1");	
			getDetailModelElement().setAttribute("MonitorStartTime", "1");	
		} else {
			myForm.txtTerminateWaitTime.setEditable(false);
			myForm.txtMonitorStartTime.setEditable(false);
		}

	}

	public void beforeSaveActions(YFCElement modelDoc){
		// Runs the same check that hasError runs, against the model element it is given.
		validateTriggerInterval(modelDoc);		
	}

	
	/**
	 * Returns true only after an error message has been shown. The check applies only when
	 * ServerType is "01" and Terminate is neither null nor "N". A WaitTime that does not parse as
	 * a long shows an error message. A flow fails when its interval is above 0 and
	 * at or below the wait time. With a wait time of 10, an interval of 10 fails and 11 passes.
	 */
	public boolean validateTriggerInterval(YFCElement modelDoc){
		
		String serverType = modelDoc.getAttribute("ServerType");
		if(serverType !=null && serverType.equals("01")){
			String terminateServerOnIdle = modelDoc.getAttribute("Terminate");
			if(terminateServerOnIdle ==null || terminateServerOnIdle.equals("N"))
				return false;
			long terminationMonitorInterval;
			try {
				// A missing WaitTime also throws NumberFormatException, so it takes the error path
				// too.
				terminationMonitorInterval = Long.parseLong(modelDoc.getAttribute("WaitTime"));
			} catch (NumberFormatException e) {
				showError(getForm(), YFCFrame.getString("WAIT_TIME_TRIGGER_INTERVAL_MISMATCH"));
				return true;
			}
			String serverKey = modelDoc.getAttribute("ServerKey");
			// With no ServerKey there are no stored flows to compare, so the check passes.
			if(serverKey !=null){
				YFCDocument apiInputDoc = YFCDocument.createDocument("AgentCriteria");
				apiInputDoc.getDocumentElement().setAttribute("ServerKey", serverKey);
				//call another api to get the list of flows that need to be executed on this server
				String servletName = YCPUISystem.getFrame().getBaseURL()+"com.pelmevel.ycp.wf.ui.backend."+"YCPWFRepositoryAPI";
				// Each child of the returned root is one flow that runs on this server.
				YFCDocument subFlowListDoc = getForm().getFrame().post(servletName, "getFlowListForServer", apiInputDoc);
				Iterator subFlowIter = subFlowListDoc.getDocumentElement().getChildren();
				while(subFlowIter.hasNext()){
					YFCElement nextSubFlowElement = (YFCElement)subFlowIter.next();
					String triggerinterval= null;
					String cron=null;
					long minTriggerInterval = 0;
					triggerinterval	= nextSubFlowElement.getAttribute("TriggerInterval");
					cron	= nextSubFlowElement.getAttribute("TriggerIntervalCron");
					// TriggerInterval takes precedence over the cron expression. A flow with
					// neither keeps 0, and 0 never fails the comparison below.
					if(triggerinterval !=null){
						
						minTriggerInterval = Long.parseLong(triggerinterval);
					}
					else if(cron !=null){
						try {
							// The cron expression is reduced to its minimum interval in minutes.
							// An unparsable expression shows an error and ends the check.
							minTriggerInterval = YCPWFAgentCriteriaDtlsBehavior.getMinimumTriggerIntervalMinutes(cron);
						} catch (ParseException e) {
							showError(getForm(), getString("Invalid_Cron_Expression") + ": " +cron );
							return true;
						}
					}
					// The first conflicting flow ends the loop, so only one error message is
					// shown.
					if(minTriggerInterval >0 && minTriggerInterval <= terminationMonitorInterval){
						showError(getForm(), YFCFrame.getString("WAIT_TIME_TRIGGER_INTERVAL_MISMATCH"));
						return true;
					}
				}
			}	
				
			
		}
		return false;
	}
	
	public boolean hasError() {
		// When the base validation already fails, the backend flow lookup is skipped.
		boolean hasError = super.hasError();
		//if super has error , then dont bother validating more
		if (hasError)
			return hasError;
		//Add specific hasError here
		if(validateTriggerInterval(getDetailModelElement())){
			hasError = true;
		}
		//end adding specific hasError
		return hasError;
	}

	
}
