/*
 * Backs an organization search that can lock the role combo box. init records EntepriseOnlyFilter
 * from the model before delegating to the superclass. setData disables cmbRoles when that flag was
 * set or when the form model has DisableRoleDropDown="Y".
 */
package com.pelmevel.ycp.pm.ui.screens;

import com.pelmevel.ycp.pm.ui.screens.forms.YCPBasicOrgSearch;
import com.pelmevel.ycp.ui.screens.YCPSearchBehavior;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

public class YCPBasicOrgSearchBehavior extends YCPSearchBehavior {
    
    private final static String YCP_DISABLE_ROLE_DROP_DOWN = "DisableRoleDropDown";
    private YCPBasicOrgSearch myForm = null;
    boolean isEntepriseFilterOnly = false;
    
    public void init(Object obj){
        YFCElement modelElement = (YFCElement)obj;
        // A null model leaves the flag false.
        if (modelElement!=null){
            isEntepriseFilterOnly = modelElement.getBooleanAttribute("EntepriseOnlyFilter");
        }
        super.init(obj);
    }
    
    public void setData(){
        super.setData();
        myForm = (YCPBasicOrgSearch)getForm();
        if (isEntepriseFilterOnly){
            myForm.cmbRoles.setEnabled(false);
        }
        // Either condition disables the combo. Neither path re-enables it, so a combo that is
        // already disabled stays disabled.
        YFCElement modelElem = myForm.getModel();
        if(YFCObject.equals("Y", modelElem.getAttribute(YCP_DISABLE_ROLE_DROP_DOWN))) {
          myForm.cmbRoles.setEnabled(false);
        }
    }
    
    
}
