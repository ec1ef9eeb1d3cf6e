/*
 * Backs a transaction rules detail screen. createInputDocument requests eleven rule fields by
 * RuleSetFieldName. setDefaults first stores the form, which setupRadioButtons and
 * hideControlsBasedOnAppCode both read. It then groups the cancel-action radio buttons and sets
 * their default, converts the detail model's rules into attributes keyed on RuleSetFieldName and
 * RuleSetValue, and hides the pickup-line rules panel for some application codes.
 */
package com.pelmevel.ycp.pm.ui.screens;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.pm.ui.screens.forms.PLTTransactionRules;
import com.pelmevel.ycp.ui.screens.YCPBusinessRulesDtlBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPConfigurationObj;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import javax.swing.ButtonGroup;

public class PLTTransactionRulesBehavior extends YCPBusinessRulesDtlBehavior {
    PLTTransactionRules myForm = null;
    /**
     * The group makes radUnschedule and radCancel mutually exclusive; setupRadioButtons adds the
     * buttons to it.
     */
    ButtonGroup grpRadActionOnCancel = new ButtonGroup();
    
    public boolean isFormModelRequired() {
        return true;
    }
    
    public YFCDocument createInputDocument() {
        YFCDocument doc = YFCDocument.createDocument("RulesList");
        YFCElement elem = doc.getDocumentElement();
        YFCElement child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "INCLUDE_PRICE_INFO");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "CANCEL_ORDER");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "ACTION_ON_CANCEL_FROM_CHAINED_LINE");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "ORDER_MONITOR_RELOG");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "NEGOTIATION_MONITOR_RELOG");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "CANCEL_PARENT_AFTER_WO_COMPLETION");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "POST_VOID_SALE_CANCELLATION_WINDOW");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "SYNCHRONIZE_DATES");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "MINIMUM_RESHIP_WINDOW");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "PROPAGATE_REQ_DATE_TO_OLS");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "KEEP_REQ_AND_EXPECTED_DATES_IN_SYNC_FOR_PICKUP_LINES");
        
        return doc;
    }
    
    public void setDefaults() {
        myForm = (PLTTransactionRules)getForm();
        setupRadioButtons();
        YFCElement elem = getDetailModelElement();
        YCPDomUtils.convertElementsIntoAttributes(elem,elem,"RuleSetFieldName",false,"RuleSetValue",false);
        
        hideControlsBasedOnAppCode(elem);
    }
    
    private void setupRadioButtons(){
        grpRadActionOnCancel.add(myForm.radUnschedule);
        grpRadActionOnCancel.add(myForm.radCancel);
        
        //outside mode 1, default the action on cancel to unschedule
        if (getMode() != YCPUIChangeListener.MODE_CHANGE){
            // Sets the model attribute and selects radUnschedule together, so the model and the
            // button agree. In change mode, both are left as loaded.
            getDetailModelElement().setAttribute("ACTION_ON_CANCEL_FROM_CHAINED_LINE", "01");
            myForm.radUnschedule.setSelected(true);
        }
    }
    
    /**
     * Reads the configuration object from the form's ConfigurationObject client property. For
     * application code "omr" or "oms" it hides pnlRulesForPickupLines; for any other code the
     * panel keeps its current visibility.
     */
    private void hideControlsBasedOnAppCode(YFCElement elem){
        YCPConfigurationObj configObj = 
            (YCPConfigurationObj)myForm.getClientProperty("ConfigurationObject");
        String applicationCode = configObj.getApplicationCode();
        if (YFCCommon.equals("omr", applicationCode) || YFCCommon.equals("oms", applicationCode)){
            myForm.pnlRulesForPickupLines.setVisible(false);
        }
    }
    
}
