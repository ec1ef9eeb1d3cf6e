/*
 * Fills the user detail form from the detail model. It builds the contact and billing address
 * panels, the group and queue subscription panels, and the window title, and it disables the
 * Active checkbox for the system user. setData refuses to open the form when master data lists no
 * organizations. In create mode it may default OrganizationKey. beforeSaveActions keeps a blank
 * password out of the saved model.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.sm.ui.screens.forms.PLTUserDetail;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PLTUserDetailBehavior extends YCPDetailsBehavior {
    
    /**
     * Gives form YCPPM053 the model's UserGroupLists and the full UserGroups list from the model's
     * MasterData child, which must be present. The resulting panel replaces the contents of
     * pnlGroupSubscriptions.
     */
    private void addGroupInfo(YFCElement modelElement)
    {
    	Map subscrpMap = new HashMap();      
        YFCElement subscribedList = modelElement.getChildElement("UserGroupLists");
        if(YFCObject.isNull(subscribedList))
        {
            // Creating the child inside the model means the subform always receives a node rather
            // than null.
            subscribedList = modelElement.createChild("UserGroupLists");
        }
        subscrpMap.put("subscribedListElement", subscribedList);
        
        YFCElement masterDataElement = modelElement.getChildElement("MasterData");
        subscrpMap.put("fullListElement", masterDataElement.getChildElement("UserGroups"));
                
        YFCPanel groupSubscriptionPnl = (YFCPanel) newForm("YCPPM053", subscrpMap); 
        
        // Both axes are filled with full weight at cell (0,0), so the single subscription panel
        // takes up the whole host panel.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        
        ((PLTUserDetail)getForm()).pnlGroupSubscriptions.removeAll();
        ((PLTUserDetail)getForm()).pnlGroupSubscriptions.add(groupSubscriptionPnl, gridBagConstraints);
    }
    
    /**
     * Does the same as addGroupInfo for queues, pairing QueueSubscriptionList with MasterData's
     * Queues in form YCPPM057 inside pnlQueueLists.
     */
    private void addQueueInfo(YFCElement modelElement)
    {
    	Map subscrpMap = new HashMap();      
        YFCElement subscribedList = modelElement.getChildElement("QueueSubscriptionList");
        if(YFCObject.isNull(subscribedList))
        {
            subscribedList = modelElement.createChild("QueueSubscriptionList");
        }
        subscrpMap.put("subscribedListElement", subscribedList);
        
        YFCElement masterDataElement = modelElement.getChildElement("MasterData");
        subscrpMap.put("fullListElement", masterDataElement.getChildElement("Queues"));
        
        YFCPanel queueSubscriptionPnl = (YFCPanel) newForm("YCPPM057", subscrpMap); 
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        
        ((PLTUserDetail)getForm()).pnlQueueLists.removeAll();
        ((PLTUserDetail)getForm()).pnlQueueLists.add(queueSubscriptionPnl, gridBagConstraints);
    }
        
    /**
     * Embeds the billing address through form YCPPM073. The contact address below uses YCPPM072.
     */
    private void addBillingInfo(YFCElement addressElement)    
    {        
        YCPScreenUtils.addInnerAddressPanel("YCPPM073", ((PLTUserDetail)getForm()).pnlBilling, getForm(), addressElement);    
    }
    
    private void addContactInfo(YFCElement addressElement)    
    {        
        YCPScreenUtils.addInnerAddressPanel("YCPPM072", ((PLTUserDetail)getForm()).pnlContact, getForm(), addressElement);    
    }
    
    public void setDefaults()
    {
        YFCElement modelElement = getDetailModelElement();
        // Password is dropped from the model before the panels are built, so the model handed to
        // the screen carries no password value.
        modelElement.removeAttribute("Password");
        YFCElement contactAddressElement = modelElement.getChildElement("ContactPersonInfo");
        // A missing address element is created empty, so each address panel always has an element
        // in the model to bind to.
        if(YFCObject.isNull(contactAddressElement))
        {
            contactAddressElement = modelElement.createChild("ContactPersonInfo");
        }
        addContactInfo(contactAddressElement);
        
        YFCElement billingAddressElement = modelElement.getChildElement("BillingPersonInfo");
        if(YFCObject.isNull(billingAddressElement))
        {
            billingAddressElement = modelElement.createChild("BillingPersonInfo");
        }
        addBillingInfo(billingAddressElement);
        
        //add group subscription info
        addGroupInfo(modelElement);

        //add queue subscription info
        addQueueInfo(modelElement);

        String userKey = modelElement.getAttribute("UserKey");
        // The user whose key is SYSTEM_USER cannot have its Active flag changed from this screen.
        if (YFCObject.equals(userKey, "SYSTEM_USER")) {
        	((PLTUserDetail)getForm()).chkActive.setEnabled(false);
        }

        ((PLTUserDetail)getForm()).setTitle(getUserDetailTitle());
    }

    /**
     * A void password is removed before saving, so the save input carries no empty Password
     * attribute.
     */
    public void beforeSaveActions(YFCElement modelElement) {
    	String password = modelElement.getAttribute("Password");
    	if (YFCObject.isVoid(password)) {
    		modelElement.removeAttribute("Password");
    	}
    }

    /**
     * With screen title "Users" and Loginid "jdoe", this returns "Users ( jdoe ) ". With no
     * Loginid, the localized "New" takes the place of the id.
     */
    private String getUserDetailTitle() {
    	String title = "";
    	String screenTitle = getScreenManager().getTitle();
    	String userId = getDetailModelElement().getAttribute("Loginid");
    	if (!YFCObject.isVoid(userId)) {
    		title = screenTitle + " ( " + userId + " ) "; 
    	} else {
        	title = screenTitle + " ( " + getString("New") + " ) "; 
    	}
    	return title;
    }
    
    public void setData()
    {
    	// Reads only the first Organizations element in master data. The form is closed instead of
    	// loaded when that element has no child nodes.
    	YFCElement orgListElem = (YFCElement) getMasterDataElement().getElementsByTagName("Organizations").item(0);
    	int count = orgListElem.getChildNodes().getLength();
    	if(count <= 0) {
    		checkAllFormsLoaded(true);
    		showError((PLTUserDetail)getForm(), getString("Message_Cannot_Create_Users"));
    		((PLTUserDetail)getForm()).getFrame().closeForm();
    	}else {
			// The parent loads the data before OrganizationKey is read, so the check sees the
			// loaded model.
			super.setData();
			String currentOrgCode = getDetailModelElement().getAttribute("OrganizationKey");
			// A blank OrganizationKey falls back to the organization code that YCPUISystem
			// reports.
			if (YFCObject.isVoid(currentOrgCode)) {
					currentOrgCode = YCPUISystem.getOrganizationCode();
			}
			// mode 0 is the add mode
			if (YFCObject.equals(getMode(), YCPUIChangeListener.MODE_CREATE) && isOrgSelfAdministered(orgListElem, currentOrgCode)) {
					getDetailModelElement().setAttribute("OrganizationKey", currentOrgCode);
			}
    	}
    }
    
    /**
     * Scans every child without stopping early and returns true if any OrganizationCode equals
     * orgCode. An empty list gives false.
     */
    private boolean isOrgSelfAdministered(YFCElement orgListElem, String orgCode) {
    	boolean selfAdministered = false;
    	YFCElement childElem = null;    	
    	for(Iterator i=orgListElem.getChildren(); i.hasNext();) {
        	childElem = (YFCElement) i.next();
        	if (YFCObject.equals(orgCode, childElem.getAttribute("OrganizationCode"))) {
        		selfAdministered = true;
        	}
    	}
    	return selfAdministered;
    }
}
