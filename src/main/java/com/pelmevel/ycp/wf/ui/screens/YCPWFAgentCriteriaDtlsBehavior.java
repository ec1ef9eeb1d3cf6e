/*
 * Drives a details form for agent criteria. It loads two inner panels, criteria parameters and JMS
 * security parameters, into the form and merges their models into the document being saved. It
 * keeps checkboxes, tabs and text fields enabled or disabled to match the RunTime element of the
 * detail model. Trigger scheduling is either a plain minute interval or an advanced schedule whose
 * five combo options evaluateCronExpr turns into a Quartz cron expression stored as
 * AdvancedSchedulingCronExpr. Before saving, hasError checks that expression and compares the
 * shortest trigger interval with the server's WaitTime fetched from the backend. init must run
 * first, since it caches the form and detail model that most other methods read.
 */
package com.pelmevel.ycp.wf.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.ycp.wf.ui.screens.forms.YCPWFAgentCriteriaDtls;
import com.pelmevel.ycp.wf.ui.screens.util.YCPUIConsts;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.quartz.CronExpression;

public class YCPWFAgentCriteriaDtlsBehavior extends YCPDetailsBehavior implements YCPUIConsts{

	/**
	 * Key of the transaction the criteria belongs to, read from the detail model and sent to the
	 * inner panels.
	 */
	private String transactionKey = null;
	/**
	 * Criteria id sent to the inner panels; replaced by a placeholder when blank and updated from
	 * the saved model after a save.
	 */
	private String agentCriteriaId = null;

	/**
	 * Detail model element cached by setDefaultKeyValues; it stays null until then, which is why
	 * the validation methods return early when it is null.
	 */
	YFCElement modelElement;
	
	/**
	 * Form cast to its concrete type so its named checkboxes, text fields and tabs can be reached;
	 * null until setDefaultKeyValues runs.
	 */
	YCPWFAgentCriteriaDtls myForm = null;
	/**
	 * Inner criteria panel added by loadInnerPanel; its model is imported into the saved document
	 * in beforeSaveActions.
	 */
	YFCPanel agentCriteriaPanel;
	YFCDocument agentCriteriaModelDoc;
	YFCElement agentCriteriaModelElem;
	/**
	 * Inner JMS security panel, built from the same input document as the criteria panel and
	 * imported on save the same way.
	 */
	YFCPanel agentJmsSecurityParametersPanel;

	public void init(Object obj) {
		super.init(obj);
		// setDefaultKeyValues must run before loadInnerPanel, because the panel input document is
		// built from the keys and the form it caches.
		setDefaultKeyValues();
		loadInnerPanel();

		/* Enable/Disable "Schedule Trigger Messages ..." check-box */
		boolean isMessageTrigger = YFCCommon.isVoid(getDetailModelElement().getChildElement("RunTime").getAttribute("ScheduleTrigger")) ? false : getDetailModelElement().getChildElement("RunTime").getBooleanAttribute("ScheduleTrigger");
		// The flag above treats a blank ScheduleTrigger attribute as false; only a non-blank value
		// is read as a boolean.
		if (isMessageTrigger) {
			enableAdvancedSchedulingBox(true);

			// The stored advanced flag decides which schedule input is live: with it set, the
			// plain interval field is disabled.
			boolean isAdvancedSchedulingEnabled = YFCCommon.isVoid(getDetailModelElement().getChildElement("RunTime").getAttribute("EnableAdvancedScheduling")) ? false : getDetailModelElement().getChildElement("RunTime").getBooleanAttribute("EnableAdvancedScheduling");
			enableScheduleTriggerMessageInterval(!isAdvancedSchedulingEnabled);

			if (isAdvancedSchedulingEnabled) {
				/* Enable/Disable the option value fields */
				for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
					// Each call passes a plain field name, which the String overload matches by
					// substring just as it matches combo names such as cmbHourOption.
					cmbOptionPerformed(time);
				}
			}
		} else {
			// With no scheduled trigger both the advanced checkbox and the interval field are
			// turned off, which also blanks their model values.
			enableAdvancedSchedulingBox(false);
			enableScheduleTriggerMessageInterval(false);
		}

		/* Enable/Disable "Agent JMS Security Parameters" tab */
		boolean isJmsSecurityEnabled = YFCCommon.isVoid(getDetailModelElement().getChildElement("RunTime").getAttribute("EnableJmsSecurity")) ? false : getDetailModelElement().getChildElement("RunTime").getBooleanAttribute("EnableJmsSecurity");
		// Same blank-means-false rule as the schedule flag, applied to the JMS security tab.
		enableJmsSecurity(isJmsSecurityEnabled);
	}

	public YFCDocument massageInputDocument(YFCDocument tDoc) {
		return tDoc;
	}

	public boolean hasError() {
		boolean hasError = super.hasError();

		/* Returning after the super call will display all errors on current tab first */
		if (hasError)
			return hasError;

		// The checks are joined with ||, so when the cron check fails the server wait-time check
		// is skipped and only one error dialog appears.
		if (validateAdvancedSchedulingValues() || validateTriggerInterval()){
			hasError = true;
		}
		return hasError;
	}

	/**
	 * Returns true after showing an error when the schedule could fire no later than the server's
	 * WaitTime. For each server element from getServerDetailList whose ServerKey equals the
	 * model's and whose Terminate is Y, the minimum trigger interval in minutes must be strictly
	 * greater than WaitTime. Example: WaitTime 10 with an interval of 15 passes; an interval of 10
	 * fails.
	 */
	public boolean validateTriggerInterval() {
		if (modelElement != null) {
			String serverKey = modelElement.getAttribute("ServerKey");
			YFCElement runtimeElement = modelElement.getChildElement("RunTime"); 
			String trigger = runtimeElement.getAttribute("ScheduleTrigger");

			// Only a ScheduleTrigger of exactly Y is checked; any other value returns false
			// without calling the backend.
			if (trigger != null && trigger.equals("Y")) {
				
				YFCDocument apiInputDoc = YFCDocument.createDocument("Server"); 
				apiInputDoc.getDocumentElement().setAttribute("ServerKey", serverKey); 
				String servletName = YCPUISystem.getFrame().getBaseURL() + "com.pelmevel.ycp.wf.ui.backend." + "YCPWFRepositoryAPI";
				YFCDocument serverListDoc = getForm().getFrame().post(servletName, "getServerDetailList", apiInputDoc);
				
				Iterator myIter = serverListDoc.getDocumentElement().getChildren();
				
				while (myIter.hasNext()) {
					
					YFCElement nextServerElement = (YFCElement) myIter.next();
					String serverShouldTerminate = nextServerElement.getAttribute("Terminate");
					
					if (serverKey != null 
							&& serverKey.equals(nextServerElement.getAttribute("ServerKey")) 
							&& serverShouldTerminate != null 
							&& serverShouldTerminate.equals("Y")) {
						// Any exception in this block, including a NumberFormatException from a
						// blank or non-numeric WaitTime or interval, is rethrown wrapped in
						// YFCException.
						try {
							String serverWaitTime = nextServerElement.getAttribute("WaitTime"); 
							long serverWaitMinutes = Long.parseLong(serverWaitTime);
							long minTriggerInterval = 0 ;
	
							String advancedSchedulingEnabled = runtimeElement.getAttribute("EnableAdvancedScheduling");
							
							if (advancedSchedulingEnabled != null && advancedSchedulingEnabled.equals("Y")) {
								String cron = modelElement.getChildElement("RunTime").getAttribute("AdvancedSchedulingCronExpr");
								try {
									// For advanced scheduling the interval is the smallest gap
									// between consecutive cron fire times, for example 4 for
									// minutes 2,15,21,25,31 of each hour.
									minTriggerInterval = getMinimumTriggerIntervalMinutes(cron);
								} catch (ParseException e) {
									// After this error minTriggerInterval stays 0, so the
									// comparison below also reports the wait-time mismatch unless
									// WaitTime is negative.
									showError(getForm(), getString("Enter_Proper_Custom_Value") + ". " + getString("Invalid_Cron_Expression") + ": " + cron);
								}
							}else{
								// Plain schedules use the interval text stored in the model, taken
								// as minutes.
								minTriggerInterval = Long.parseLong(runtimeElement.getAttribute("ScheduleTriggerTimeInterval"));
							}
							// Only a strictly greater interval passes; continue moves on to the
							// next server element, while an equal or smaller interval ends the
							// check with an error.
							if (minTriggerInterval > serverWaitMinutes) {
								continue;
							}else{
								showError(getForm(), YFCFrame.getString("WAIT_TIME_TRIGGER_INTERVAL_MISMATCH"));
								return true;
							}
						}catch (Exception e1) {
							throw new YFCException(e1);
						}
							
					}
				}
			}
		}
		return false;
	}

	/**
	 * Estimates the smallest gap, in whole minutes, between consecutive fire times of a Quartz
	 * cron expression. Simple every-minute patterns return at once; otherwise it walks fire times
	 * from the first one after now until the chosen calendar field (lowBound) changes, keeping the
	 * smallest positive difference. Throws ParseException for an invalid expression or one with no
	 * future fire time.
	 */
	public static Long getMinimumTriggerIntervalMinutes(String cron) throws ParseException {
		long mindiff = 0;
		int count = 0;
		Calendar calendar = Calendar.getInstance();
	    CronExpression cr = new CronExpression(cron);
	    Date start = cr.getNextValidTimeAfter(new Date());  	    
	    if (start == null) {
	    	throw new ParseException("No future fire time for expression: " + cron, 0);
	    }
	    calendar.setTime(start);
	    // Tokens are stored by position: 0 seconds, 1 minutes, 2 hours, 3 day of month, 4 month, 5
	    // day of week, 6 year.
	    String []crons = new String[7];
	    
	    StringTokenizer cronTokens = new StringTokenizer(cron, " ", false);
	    while (cronTokens.hasMoreTokens()) {
	    	String cronToken = cronTokens.nextToken();
	    	crons[count]= cronToken.trim();
	    	count++;
 	    }	 
	    
	    //This is to reduce loop count
	    
	    int lowBound = Calendar.YEAR; //To get minimum difference
	    // A wildcard month narrows the walk from a calendar year to the month of the first fire
	    // time; a wildcard day field narrows it to one day, and a wildcard hour to one hour.
	    if ("*".equals(crons[4])) {
	    	lowBound = Calendar.MONTH;
	    	boolean day = true;
	    	
	    	if ("*".equals(crons[5])) {	    		
	    		lowBound = Calendar.DAY_OF_WEEK;
	    	}else if ("*".equals(crons[3])) {
	    		lowBound = Calendar.DAY_OF_MONTH;
	    	}else{
	    		// When neither day field is a wildcard, the walk stays at one month.
	    		day = false;
	    	}
	    	
	    	if (day) {
	    		if ("*".equals(crons[2])) {
	    			lowBound = Calendar.HOUR_OF_DAY;
	    			if ("*".equals(crons[1])) {
	    				return 1L;
	    			}else if (crons[1].startsWith("*/")) {
	    				return Long.parseLong(crons[1].substring(2));
	    			}
	    		}
	    	}
	    }
	    
	    int starttime = calendar.get(lowBound);
	    
	    // The check runs on the fire time just fetched, so the last gap measured is the one that
	    // crosses out of the window.
	    while ((calendar.get(lowBound) == starttime)) {  
	    	long minutes = calendar.getTimeInMillis()/60000;    	
		    Date next = cr.getNextValidTimeAfter(start);
		    calendar.setTime(next);
		    long diff = calendar.getTimeInMillis()/60000 - minutes;
		    // mindiff 0 means not yet set, so the first positive gap seeds it; later gaps replace
		    // it only when smaller.
		    if ((mindiff == 0) && (diff > 0)) {
		    	mindiff = diff;
		    }
		    if (diff < mindiff) {
		    	mindiff = diff;
		    }
		    start = next;  
	    }
	    return mindiff;
	}
	
	/**
	 * In create mode FlowKey is dropped from the document before the inner panel models are
	 * imported.
	 */
	public void beforeSaveActions(YFCElement modelDoc) {

		if (getMode() == YCPUIChangeListener.MODE_CREATE) {
			if (modelDoc.hasAttribute("FlowKey"))
				modelDoc.removeAttribute("FlowKey");			
		}

		YFCElement agentCriteriaElement = agentCriteriaPanel.getModel();

		// Their return values are not used; the calls show any error dialog and, through
		// evaluateCronExpr, store the rebuilt AdvancedSchedulingCronExpr on the detail model.
		validateAdvancedSchedulingValues();
		validateTriggerInterval();
		// The criteria panel model and then the JMS security model are added under the saved
		// element.
		modelDoc.importNode(agentCriteriaElement);

		YFCElement agentJmsSecurityParametersModelElem = agentJmsSecurityParametersPanel.getModel();
		modelDoc.importNode(agentJmsSecurityParametersModelElem);
	}

	/**
	 * Keeps the id the save produced, so a later loadInnerPanel sends the saved id instead of the
	 * placeholder.
	 */
	public void afterSaveActions(YFCElement modelDoc) {
		/* set the loaded primary Key */
		agentCriteriaId = modelDoc.getAttribute("AgentCriteriaId");
	}

	/**
	 * Caches the form and detail model element and reads the three keys sent to the inner panels;
	 * must run before loadInnerPanel and before any handler touches myForm.
	 */
	public void setDefaultKeyValues() {
		myForm = (YCPWFAgentCriteriaDtls) getForm();
		modelElement = getDetailModelElement();

		agentCriteriaId = modelElement.getAttribute("AgentCriteriaId");
		transactionKey = modelElement.getAttribute("TransactionKey");
		transactionType = modelElement.getAttribute("Trantype");

	}
	/**
	 * Transaction type (Trantype) from the detail model; SYSTEM selects the YCPWF033 criteria
	 * panel.
	 */
	String transactionType;
	/**
	 * Rebuilds both inner panels from one AgentCriteria input document holding the transaction
	 * key, criteria id, Trantype and BaseTransactionKey. Old panels are removed first, so calling
	 * it again replaces them rather than stacking them.
	 */
	public void loadInnerPanel() {

		if (YFCCommon.isVoid(agentCriteriaId)) {
			// A blank id is replaced by this fixed placeholder, so the inner panels always receive
			// a non-blank AgentCriteriaId.
			agentCriteriaId = "A-LONG-NEVER-EXISTING-DUMMY-XYZ";
		}

		// Load the Agent Criteria inner panel into the criteria parameters panel
		YFCDocument inDocForAgentCriteria = YFCDocument.createDocument("AgentCriteria");
		YFCElement elem = inDocForAgentCriteria.getDocumentElement();

		elem.setAttribute("TransactionKey", transactionKey);
		elem.setAttribute("AgentCriteriaId", agentCriteriaId);
		elem.setAttribute("Trantype", transactionType);
		elem.setAttribute("BaseTransactionKey", getDetailModelElement().getAttribute("BaseTransactionKey"));

		//remove previously set Panel
		if(agentCriteriaPanel!=null){
			getForm().remove(agentCriteriaPanel);
		}
		// Example: Trantype system in any letter case, or any non-blank BaseTransactionKey,
		// selects YCPWF033; otherwise YCPWF035 is used.
		if ("SYSTEM".equalsIgnoreCase(transactionType) || ! YFCCommon.isVoid(getDetailModelElement().getAttribute("BaseTransactionKey"))) {
			
			agentCriteriaPanel = YCPScreenUtils.addInnerPanelListToForm(
				"YCPWF033",
				myForm.pnlCriteriaParameters,
				getForm(),
				inDocForAgentCriteria);
		}
		else {		
			agentCriteriaPanel = YCPScreenUtils.addInnerPanelListToForm(
					"YCPWF035",
					myForm.pnlCriteriaParameters,
					getForm(),
					inDocForAgentCriteria);
		}
		agentCriteriaModelElem = agentCriteriaPanel.getModel();

		if(agentJmsSecurityParametersPanel!=null){
			getForm().remove(agentJmsSecurityParametersPanel);
		}
		// Load the Agent JMS Security Parameters into the JMS security parameters panel
		agentJmsSecurityParametersPanel = YCPScreenUtils.addInnerPanelListToForm(
															"YCPWF040",
															myForm.pnlJmsSecurityParameters,
															getForm(),
															inDocForAgentCriteria);
	}

	
	/**
	 * Copies OwnerKey from the input element into the detail model, then passes each option's
	 * OptionDescription in MasterData through getString so the combos show localized text; the
	 * stored description serves as the resource key.
	 */
	public void setDefaults() {

		getDetailModelElement().setAttribute("OwnerKey", getInputElement().getAttribute("OwnerKey"));

		for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
			for (YFCElement elem : getDetailModelElement().getChildElement("MasterData").getElementsByTagName(time + "Option")) {
				elem.setAttribute("OptionDescription", getString(elem.getAttribute("OptionDescription")));
			}
		}
	}

	
	/******************************************************
	 * This method returns the event handlers for the form
	 * 
	 * @return
	 */
	public YFCBehavior.EventHandler[] getEventHandlers() {

		// Binds controls to handler methods by name. All five option combos share
		// cmbOptionPerformed, which works out the time field from the combo's name.
		return	new YFCBehavior.EventHandler[] { 
						new YFCBehavior.EventHandler("btnSave", "btnSaveActionPerformed","action","actionPerformed",true),
						new YFCBehavior.EventHandler("chkScheduleTriggerMsg", "chkScheduleTriggerMsgPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("chkEnableJmsSecurity", "chkEnableJmsSecurityPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("chkEnableAdvancedScheduling", "chkEnableAdvancedSchedulingPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("cmbMinuteOption", "cmbOptionPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("cmbHourOption", "cmbOptionPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("cmbDotmOption", "cmbOptionPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("cmbMonthOption", "cmbOptionPerformed", "action","actionPerformed"),
						new YFCBehavior.EventHandler("cmbDotwOption", "cmbOptionPerformed", "action","actionPerformed")
			   		};
	}
	
	/*****************************************************
	 * Clicking the "Schedule Trigger Messages" check-box
	 * @param ev
	 */
	public void chkScheduleTriggerMsgPerformed(ActionEvent ev) {
		// Checking turns on the advanced checkbox and the interval field; if the stored advanced
		// flag is already Y the advanced tab opens too, while the interval field still ends up
		// enabled.
		JCheckBox box = null;
		box = (JCheckBox) ev.getSource();

		if (box.isSelected()) {
			enableAdvancedSchedulingBox(true);
			enableScheduleTriggerMessageInterval(true);
		} else {
			// Unchecking blanks EnableAdvancedScheduling, all advanced options and values, the
			// cron expression and the interval value in the model.
			enableAdvancedSchedulingBox(false); 
			enableScheduleTriggerMessageInterval(false);
		}
	}
	
	/*********************************************************************
	 * Enabling/Disabling the Schedule Trigger Message Interval text-field
	 * @param enable
	 */
	private void enableScheduleTriggerMessageInterval(boolean enable) {
		myForm.txtScheduleTriggerMsgInterval.setEditable(enable);
		
		if (enable) {
			myForm.txtScheduleTriggerMsgInterval.setEnabled(true);
			myForm.txtScheduleTriggerMsgInterval.putClientProperty("YFCXMLBinding.isMandatory", "true");
		} else {
			// Disabling also clears the mandatory and error markers and the stored interval, so
			// the locked field does not fail validation. It also resets the label to the
			// checkbox's foreground color and records that color as the label's original.
			myForm.txtScheduleTriggerMsgInterval.setEnabled(false);
			myForm.txtScheduleTriggerMsgInterval.putClientProperty("YFCXMLBinding.isMandatory", "false");
			myForm.txtScheduleTriggerMsgInterval.putClientProperty("YFC.HasError", Boolean.FALSE);
			getDetailModelElement().getChildElement("RunTime").setAttribute("ScheduleTriggerTimeInterval", "");

			myForm.lblScheduleTriggerMsgInterval.putClientProperty("YFC.OriginalColor", myForm.chkScheduleTriggerMsg.getForeground());
			myForm.lblScheduleTriggerMsgInterval.setForeground(myForm.chkScheduleTriggerMsg.getForeground());
		}
	}
	
	/****************************************************************************
	 * Clicking the "Enable JMS Security for Monitoring and Stopping the Agent" checkbox
	 * @param ev
	 */
	public void chkEnableJmsSecurityPerformed(ActionEvent ev) {
		JCheckBox box = null;
		box = (JCheckBox) ev.getSource();

		if (box.isSelected()) {
			enableJmsSecurity(true);
		} else {
			enableJmsSecurity(false);
		}
	}
	
	/*********************************************************************
	 * Enabling/Disabling the Agent JMS Security Parameters tab
	 * @param enable
	 */
	private void enableJmsSecurity(boolean enable) {
		
		if (enable) {
			// The tab is found by its localized title, so indexOfTab depends on that title
			// matching the Agent_JMS_Security_Parameters resource text.
			myForm.tabMain.setEnabledAt(myForm.tabMain.indexOfTab(getString("Agent_JMS_Security_Parameters")), true);
		} else {
			myForm.tabMain.setEnabledAt(myForm.tabMain.indexOfTab(getString("Agent_JMS_Security_Parameters")), false);
		}
	}

	/***************************************************************
	 * Clicking the "Enable Advanced Scheduling" check-box
	 * 
	 * @param ev
	 */
	public void chkEnableAdvancedSchedulingPerformed(ActionEvent ev) {
		JCheckBox box = (JCheckBox) ev.getSource();

		// Advanced scheduling and the plain interval are mutually exclusive: turning one on turns
		// the other off.
		if (box.isSelected()) {
			enableAdvancedScheduling(true);
			enableScheduleTriggerMessageInterval(false);
		} else {
			enableAdvancedScheduling(false);
			enableScheduleTriggerMessageInterval(true);
		}
	}
	
	/*******************************************************************************
	 * Enabling/Disabling the "Enable Advanced Scheduling" chechbox
	 * @param enable
	 */
	private void enableAdvancedSchedulingBox(boolean enable) {
		
		// Enabling only unlocks the checkbox; the advanced tab itself follows the stored
		// EnableAdvancedScheduling flag.
		if (enable) {
			myForm.chkEnableAdvancedScheduling.setEnabled(true);

			boolean isAdvancedSchedulingEnabled = YFCCommon.isVoid(getDetailModelElement().getChildElement("RunTime").getAttribute("EnableAdvancedScheduling")) ? false : getDetailModelElement().getChildElement("RunTime").getBooleanAttribute("EnableAdvancedScheduling");

			if (isAdvancedSchedulingEnabled) {
				enableAdvancedScheduling(true);
			} else {
				enableAdvancedScheduling(false);
			}
		} else {
			// Disabling clears the flag too, then blanks every advanced option and value through
			// enableAdvancedScheduling(false).
			myForm.chkEnableAdvancedScheduling.setEnabled(false);
			getDetailModelElement().getChildElement("RunTime").setAttribute("EnableAdvancedScheduling", "");
			enableAdvancedScheduling(false);
		}
	}

	/******************************************************************
	 * Enabling/Disabling the Advanced Scheduling tab
	 * 
	 * @param enable
	 */
	private void enableAdvancedScheduling(boolean enable) {
		
		// Order matters: field states are refreshed from the current options, defaults then fill
		// any blank options, and finally the cron expression is rebuilt and stored, with an error
		// shown if it is invalid.
		if (enable) {
			myForm.tabMain.setEnabledAt(myForm.tabMain.indexOfTab(getString("Advanced_Scheduling")), true);

			/* Enable all fields with set options */
			for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
				cmbOptionPerformed(time);
			}

			defaultAdvancedSchedulingOptionValues();
			evaluateCronExpr();
			
		} else {
			myForm.tabMain.setEnabledAt(myForm.tabMain.indexOfTab(getString("Advanced_Scheduling")), false);

			/* Blank out all options/values */
			for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
				// Blank options make evaluateCronExpr fall back to its built-in per-field
				// defaults.
				getDetailModelElement().getChildElement("RunTime").setAttribute(time + "Option", "");
				getDetailModelElement().getChildElement("RunTime").setAttribute(time + "Value", "");
			}

			modelElement.getChildElement("RunTime").setAttribute("AdvancedSchedulingCronExpr", "");
		}
	}

	/**************************************************************************
	 * Setting default values for the Advanced Scheduling Sub-Tab for options
	 * that are not set yet.
	 */
	private void defaultAdvancedSchedulingOptionValues() {
		
		// Defaults are Minute Zero, Dotw NA and Every for the rest, which gives 0 0 * * * ? *,
		// once an hour at minute 0. Only blank options are filled.
		for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
			String value = "Every";
			if ("Minute".equals(time))
				value = "Zero";
			if ("Dotw".equals(time))
				value = "NA";
			
			if (YFCCommon.isVoid(getDetailModelElement().getChildElement("RunTime").getAttribute(time + "Option"))) {
				getDetailModelElement().getChildElement("RunTime").setAttribute(time + "Option", value);
			}
		}
	}

	/*******************************************************************************
	 * Selecting Minute, Hour, Day of the month/week, Month, Day of the week options
	 * from their respective combo-boxes
	 * 
	 * @param ev
	 */
	public void cmbOptionPerformed(ActionEvent ev) {
		// Combo events can arrive before init has cached the form; the handlers below dereference
		// myForm, so they are skipped until then.
		if (myForm == null) {
			return;
		}
		
		JComboBox box = (JComboBox) ev.getSource();
		cmbOptionPerformed(box.getName());
	}
	
	/*******************************************************************
	 * Enabling/Disabling the non-set options
	 * 
	 * @param name
	 */
	private void cmbOptionPerformed(String name) {
		
		// The first of the five field names found inside name wins; for example cmbDotwOption
		// gives Dotw.
		String timeOption = "";
		for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
			if (name.indexOf(time) != -1) {
				timeOption = time;
				break;
			}
		}

		String option = getDetailModelElement().getChildElement("RunTime").getAttribute(timeOption + "Option");

		/*
		 * Enable/Disable the relevant fields depending on the Minute, Hour, Day of the month/week, Month, Day of the week
		 */
		if ("EveryN".equals(option) || "Custom".equals(option)) {
			
			// EveryN and Custom need a typed value, so the matching text field becomes editable
			// and mandatory.
			switch (timeOption) {
			case "Minute":
				myForm.txtMinuteOption.setEnabled(true);
				myForm.txtMinuteOption.setEditable(true);
				myForm.txtMinuteOption.putClientProperty("YFCXMLBinding.isMandatory", "true");
				break;
			case "Hour":
				myForm.txtHourOption.setEnabled(true);
				myForm.txtHourOption.setEditable(true);
				myForm.txtHourOption.putClientProperty("YFCXMLBinding.isMandatory", "true");
				break;
			case "Dotm":
				myForm.txtDotmOption.setEnabled(true);
				myForm.txtDotmOption.setEditable(true);
				myForm.txtDotmOption.putClientProperty("YFCXMLBinding.isMandatory", "true");
				break;
			case "Month":
				myForm.txtMonthOption.setEnabled(true);
				myForm.txtMonthOption.setEditable(true);
				myForm.txtMonthOption.putClientProperty("YFCXMLBinding.isMandatory", "true");
				break;
			case "Dotw":
				myForm.txtDotwOption.setEnabled(true);
				myForm.txtDotwOption.setEditable(true);
				myForm.txtDotwOption.putClientProperty("YFCXMLBinding.isMandatory", "true");
				break;
			default:
				break;
			}

		} else {
			// Any other option needs no value: the field is locked, its mandatory and error
			// markers are cleared and its Value attribute is blanked.
			switch (timeOption) {
			case "Minute":
				myForm.txtMinuteOption.setEnabled(false);
				myForm.txtMinuteOption.setEditable(false);
				myForm.txtMinuteOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtMinuteOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			case "Hour":
				myForm.txtHourOption.setEnabled(false);
				myForm.txtHourOption.setEditable(false);
				myForm.txtHourOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtHourOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			case "Dotm":
				myForm.txtDotmOption.setEnabled(false);
				myForm.txtDotmOption.setEditable(false);
				myForm.txtDotmOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtDotmOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			case "Month":
				myForm.txtMonthOption.setEnabled(false);
				myForm.txtMonthOption.setEditable(false);
				myForm.txtMonthOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtMonthOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			case "Dotw":
				myForm.txtDotwOption.setEnabled(false);
				myForm.txtDotwOption.setEditable(false);
				myForm.txtDotwOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtDotwOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			default:
				break;
			}

			getDetailModelElement().getChildElement("RunTime").setAttribute(timeOption + "Value", "");
		}

		// Day of month and day of week are kept exclusive, since a Quartz expression needs ? in
		// one of them. A real option in one forces the other to NA, and NA in both turns the other
		// back to Every. Example: DotwOption Custom sets DotmOption to NA and locks its field.
		if ("NA".equals(option)) {
			switch (timeOption) {
			case "Dotm":
				if ("NA".equals(getDetailModelElement().getChildElement("RunTime").getAttribute("DotwOption"))) {
					getDetailModelElement().getChildElement("RunTime").setAttribute("DotwOption", "Every");
					myForm.txtDotwOption.setEnabled(false);
					myForm.txtDotwOption.setEditable(false);
					myForm.txtDotwOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
					myForm.txtDotwOption.putClientProperty("YFC.HasError", Boolean.FALSE);

				}
				break;
			case "Dotw":
				if ("NA".equals(getDetailModelElement().getChildElement("RunTime").getAttribute("DotmOption"))) {
					getDetailModelElement().getChildElement("RunTime").setAttribute("DotmOption", "Every");
					myForm.txtDotmOption.setEnabled(false);
					myForm.txtDotmOption.setEditable(false);
					myForm.txtDotmOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
					myForm.txtDotmOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				}
				break;
			default:
				break;
			}
		} else {
			switch (timeOption) {
			case "Dotm":
				getDetailModelElement().getChildElement("RunTime").setAttribute("DotwOption", "NA");
				myForm.txtDotwOption.setEnabled(false);
				myForm.txtDotwOption.setEditable(false);
				myForm.txtDotwOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtDotwOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			case "Dotw":
				getDetailModelElement().getChildElement("RunTime").setAttribute("DotmOption", "NA");
				myForm.txtDotmOption.setEnabled(false);
				myForm.txtDotmOption.setEditable(false);
				myForm.txtDotmOption.putClientProperty("YFCXMLBinding.isMandatory", "false");
				myForm.txtDotmOption.putClientProperty("YFC.HasError", Boolean.FALSE);
				break;
			default:
				break;
			}
		}
	}

	/**************************************************************
	 * Check if Advanced Scheduling values are all valid
	 * 
	 * @return
	 */
	private boolean validateAdvancedSchedulingValues() {
		
		// Before init has cached the model there is nothing to validate.
		if (modelElement == null) {
			return false;
		}

		YFCElement runtimeElement = modelElement.getChildElement("RunTime"); 
		String trigger = runtimeElement.getAttribute("ScheduleTrigger");
		String advancedSchedulingEnabled = runtimeElement.getAttribute("EnableAdvancedScheduling");
		
		// Only checked when both flags are exactly Y; evaluateCronExpr returns true when it has
		// shown an error.
		if (trigger != null && trigger.equals("Y") && advancedSchedulingEnabled != null && advancedSchedulingEnabled.equals("Y")) {
			return evaluateCronExpr();
		}
		return false;
	}

	/********************************************************************
	 * Evaluate the cron expression combining the various fields
	 * 
	 * @return Error Status
	 */
	private boolean evaluateCronExpr() {
		
		// Builds a seven-field Quartz expression: seconds fixed at 0, then minute, hour, day of
		// month, month and day of week from the options, then year *. Returns true after showing
		// an error, or false after storing the expression as AdvancedSchedulingCronExpr.
		String cronStr = "0 ";
		String sampleCron = "* * * * * ? *";
		// count is the position of the current field in sampleCron, 1 for minute through 5 for day
		// of week, used to splice custom values in for checking.
		int count = 1;

		for (String time : new String[] { "Minute", "Hour", "Dotm", "Month", "Dotw" }) {
			String option = modelElement.getChildElement("RunTime").getAttribute(time + "Option");
			String value = modelElement.getChildElement("RunTime").getAttribute(time + "Value");

			// A blank option falls back to a per-field default; count is advanced here because
			// continue skips the increment at the end of the loop.
			if (option == null || "".equals(option)) {
				switch (time) {
				case "Minute":
					cronStr += "0 ";
					break;
				case "Hour":
					cronStr += "* ";
					break;
				case "Dotm":
					cronStr += "* ";
					break;
				case "Month":
					cronStr += "* ";
					break;
				case "Dotw":
					cronStr += "? ";
					break;
				default:
					break;
				}
				count++;
				continue;
			}

			// NA gives ?, Zero gives 0 and Every gives *, without reading the Value attribute.
			if ("NA".equals(option)) {
				cronStr += "? ";
			} else if ("Zero".equals(option))
				cronStr += "0 ";
			else if ("Every".equals(option))
				cronStr += "* ";
			else {
				if (YFCCommon.isVoid(value)) {
					showError(getForm(), getString("Option" + time) + ": " + getString("Enter_Proper_Value"));
					return true;
				}
				if ("EveryN".equals(option)) {
					int num = 0;
					int low = 0;
					int high = 0;
					try {
						num = Integer.parseInt(value);
					} catch (Exception e) {
						showError(getForm(), getString("Option" + time) + ": " + getString("Enter_Proper_Numerical_Value_For_N"));
						return true;
					}

					switch (time) {
					case "Minute":
						low = 1;
						high = 60;
						break;
					case "Hour":
						low = 1;
						high = 24;
						break;
					case "Dotm":
						low = 1;
						high = 31;
						break;
					case "Month":
						low = 1;
						high = 12;
						break;
					case "Dotw":
						low = 1;
						high = 7;
						break;
					default:
						break;
					}
					if (num < low || num > high) {
						showError(getForm(), getString("Option" + time) + ": " + getString("Enter_Value_Of_N_Between") + " " + low + "-" + high);
						return true;
					}

					cronStr += "*/" + value + " ";

				} else if ("Custom".equals(option)) {
					cronStr += value + " ";
					// Validate the token
					String allowedValues = "";
					
					switch (time) {
					case "Minute":
						allowedValues = "0-59 , -";
						break;
					case "Hour":
						allowedValues = "0-23 , -";
						break;
					case "Dotm":
						allowedValues = "1-31 L W , -";
						break;
					case "Month":
						allowedValues = "1-12 JAN-DEC , -";
						break;
					case "Dotw":
						allowedValues = "1-7 SUN-SAT L # , -";
						break;
					default:
						break;
					}
					// The custom value is checked alone by putting it into sampleCron at its
					// field's spot, two characters per field. Example: Hour (count 2) with 8-17
					// gives * * 8-17 * * ? *.
					String testCron = sampleCron.substring(0, 2 * count) + value + sampleCron.substring(2 * count + 1);
					// For day of week, sampleCron holds * in the day-of-month spot at index 6,
					// which is switched to ?, because Quartz rejects values in both day fields.
					if (count == 5) {
						testCron = testCron.substring(0, 6) + "?" + testCron.substring(7);
					}
					if (!CronExpression.isValidExpression(testCron)) {
						showError(getForm(), getString("Option" + time) + ": " + getString("Enter_Proper_Custom_Value") + ". \n" + getString("Allowed_Tokens_Or_Characters") + ": "
								+ allowedValues);
						return true;
					}
				}

			}
			count++;
		}

		cronStr += "*";
		// The whole expression is validated too, since the NA, Zero and Every options are not
		// checked field by field.
		if (CronExpression.isValidExpression(cronStr)) {
			modelElement.getChildElement("RunTime").setAttribute("AdvancedSchedulingCronExpr", cronStr);
		} else {
			showError(getForm(), getString("Enter_Proper_Custom_Value") + ". " + getString("Invalid_Cron_Expression") + ": " + cronStr);
			return true;
		}
		return false;
	}
	
	public static void main(String[] args) throws Exception   {
		System.out.println(getMinimumTriggerIntervalMinutes("0 2,15,21,25,31 */1 */1 */1 ? *"));
	}

}
