/*
 * List screen behavior for a group's users that allows modify only on rows whose User child
 * carries the calling organization's code in OrganizationKey, and offers only create-new when a
 * read-only row is selected.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPGenericListExtensionBehavior;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

public class PLTUserGroupUserListBehavior extends YCPGenericListExtensionBehavior{
	public String getOrganizationAttribute() {
		return "OrganizationKey";		
	}
	 public String[] getReadOnlyTableRowSelectedActions()
	  {
	    String[] actions = { "btnCreateNew" };

	    return actions;
	  }
	 public void doModify()
	 {
		 if (!isOwner(getTableSelectedElement())) {			 
			return;
		}
		super.doModify();
		 
	 }
	 public boolean isOwner(YFCElement rowElem) {
		// A row without a User child counts as not owned, so modify is skipped for it.
		YFCElement elem = rowElem.getChildElement("User");	
		if (elem != null  && YFCCommon.equals(getCallingOrganizationCode(),
				elem.getAttribute(getOrganizationAttribute()))) {
			return true;
		}
		return false;
	}
}
