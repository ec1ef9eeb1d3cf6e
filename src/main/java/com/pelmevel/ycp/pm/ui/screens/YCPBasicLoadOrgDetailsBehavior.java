/*
 * Drives a dialog for choosing one organization, or an enterprise, through a lookup. setDefaults
 * stores the form, reads Label from the input element, uses it as a resource key for the lookup
 * label, and uses DetailTitle likewise for the window title. It then configures the lookup's list
 * binding and search element. OK checks the lookup and the form before firing a UI change with the
 * form model and closing; Cancel closes without firing. The label field is shared, so it must be
 * set before initLookupFieldProperties runs.
 */
package com.pelmevel.ycp.pm.ui.screens;

import com.pelmevel.ycp.pm.ui.screens.forms.YCPBasicLoadOrgDetails;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;

public class YCPBasicLoadOrgDetailsBehavior extends YCPDetailsBehavior {
    
    private YCPBasicLoadOrgDetails myForm = null;
    String label = "";
    
    /**
     * Maps the action event of each button to the method of the given name.
     */
    public YFCBehavior.EventHandler[] getEventHandlers() {
        return
                new YFCBehavior.EventHandler[]{
            new YFCBehavior.EventHandler("btnOK","btnOKActionPerformed","action","actionPerformed",true),
                    new YFCBehavior.EventHandler("btnCancel","btnCancelActionPerformed","action","actionPerformed")
        } ;
    }
    
    public void btnOKActionPerformed(ActionEvent ev)  throws YFCException
    {
        // The change fires and the dialog closes only when the single lookup validates and the
        // form has no errors; otherwise the dialog stays open.
        if ((validateSingleLookup(myForm.lkpOrganization)) && (!getForm().hasError())){
            YCPScreenUtils.fireUIChange(this,getForm().getModel(), getMode());
            getForm().close();
        }
    }
    
    public void btnCancelActionPerformed(ActionEvent ev) throws YFCException{
        getForm().close();
    }
    
    public void setDefaults() {
        myForm = (YCPBasicLoadOrgDetails) getForm();
        label = getInputElement().getAttribute("Label");
        // The label and title change only when Label is non-empty, so a DetailTitle supplied
        // without a Label is ignored.
        if (!YFCCommon.isVoid(label)){
            myForm.lblOrganization.setText(this.getString(label));
            myForm.setTitle(this.getString(getInputElement().getAttribute("DetailTitle")));
        }
        initLookupFieldProperties();
    }
    
    /**
     * By default the lookup binds to the Organizations list with a CreatorOrganizationKey special
     * attribute. A Label of exactly "Enterprise" switches it to NodeEnterprises, filtered by
     * NodeKey. Otherwise, EntepriseOnlyFilter="Y" keeps the organization list but adds a static
     * filter to the ENTERPRISE role. The Enterprise branch wins when both apply.
     */
    private void initLookupFieldProperties() {
        String listName         = "xml:/Platform/MasterData/Organizations@Organization";
        String codeAttribute    = "OrganizationCode";
        String descriptionAttribute = "OrganizationCode";
        String searchElementString  = "<SearchElement>"+
                                        "<SpecialAttributes CreatorOrganizationKey='OrganizationCode'/>"+
                                      "</SearchElement>";
        if (YFCCommon.equals(label, "Enterprise")){
            listName = "xml:/Platform/MasterData/NodeEnterprises@NodeEnterprise";
            codeAttribute = "EnterpriseCode";
            descriptionAttribute = "EnterpriseCode";
            searchElementString = "<SearchElement>"+
                                    "<DynamicAttributes NodeKey='@NodeKey'/>"+
                                  "</SearchElement>";
        } else if (getInputElement().getBooleanAttribute("EntepriseOnlyFilter")){
            searchElementString = "<SearchElement>"+
                                    "<SpecialAttributes CreatorOrganizationKey='OrganizationCode'/>"+
                                    "<StaticAttributes EntepriseOnlyFilter='Y'>"+
                                      "<OrgRoleList><OrgRole RoleKey='ENTERPRISE' /></OrgRoleList>"+
                                    "</StaticAttributes>"+
                                  "</SearchElement>";
        }
        
        // Code and description are bound to the same attribute, so the lookup shows the code in
        // both places.
        myForm.lkpOrganization.putClientProperty("YFCXMLBinding.listName",listName);
        myForm.lkpOrganization.putClientProperty("YFCXMLBinding.codeAttribute",codeAttribute);
        myForm.lkpOrganization.putClientProperty("YFCXMLBinding.descriptionAttribute",descriptionAttribute);
        myForm.lkpOrganization.setLookupSearchElement(searchElementString);
    }
    
}
