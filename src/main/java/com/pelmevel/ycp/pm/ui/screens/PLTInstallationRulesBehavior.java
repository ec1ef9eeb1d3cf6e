/*
 * Backs an installation rules detail screen. createInputDocument requests four email server rules
 * by RuleSetFieldName. setDefaults then calls convertElementsIntoAttributes with the detail model
 * element as both source and target, keyed on RuleSetFieldName and RuleSetValue, so that the
 * screen works from attributes instead of Rules child elements.
 */
package com.pelmevel.ycp.pm.ui.screens;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.pm.ui.screens.forms.PLTInstallationRules;
import com.pelmevel.ycp.ui.screens.YCPBusinessRulesDtlBehavior;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class PLTInstallationRulesBehavior extends YCPBusinessRulesDtlBehavior {
    
    PLTInstallationRules myForm = null;
    
    public boolean isFormModelRequired() {
        return true;
    }
    
    public YFCDocument createInputDocument() {
        // Each Rules child names one rule to fetch; the four names must match the fields the
        // screen later reads as attributes.
        YFCDocument doc = YFCDocument.createDocument("RulesList");
        YFCElement elem = doc.getDocumentElement();
        YFCElement child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "EMAIL_SERVER_NAME");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "EMAIL_SERVER_IP");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "EMAIL_PROTOCOL");
        child = elem.createChild("Rules");
        child.setAttribute("RuleSetFieldName", "EMAIL_SERVER_PORT");
        
        return doc;
        
    }
    
    public boolean OKtoFireUIChange() {
        return false;
    }
    
    public void setDefaults() {
        myForm = (PLTInstallationRules)getForm();
        YFCElement elem = getDetailModelElement();
        YCPDomUtils.convertElementsIntoAttributes(elem,elem,"RuleSetFieldName",false,"RuleSetValue",false);
    }
    
}
