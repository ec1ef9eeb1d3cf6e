/*
 * Lets a row of the data security list be deleted only when its EnterpriseOrgCode differs from the
 * list input's NoDeletePrimaryEnterprise attribute. A null row is never deletable.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPGenericListBehavior;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

public class PLTDataSecurityListBehavior extends YCPGenericListBehavior {

	@Override
	public boolean canElementBeDeleted(YFCElement inElement) {
		boolean isPrimaryEnterpriseElem = false;	
		String cannotDeleteEnterpriseCode = getListInputDoc().getDocumentElement().getAttribute("NoDeletePrimaryEnterprise");
		// If both codes are "E1", the flag stays false and the row cannot be deleted. If the row
		// holds "E2", it can be deleted.
		if(inElement!= null && !(YFCObject.equals(cannotDeleteEnterpriseCode,inElement.getAttribute("EnterpriseOrgCode")))){
			isPrimaryEnterpriseElem = true;
		}
		return isPrimaryEnterpriseElem;
	}
}
