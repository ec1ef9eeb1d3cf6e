/*
 * List behavior that edits an in-memory security element directly. init keeps the input element,
 * and getData makes that element and its owner document the list model without any fetch. Create
 * and delete add or remove SecurityNode rows on the root of the list document.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPGenericListBehavior;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YCPApiResourceDataSecurityListBehavior extends
		YCPGenericListBehavior {

	private static final String DATA_SECURITY_ATTRIBUTE = "AttributePath";
	
	private YFCElement securityList;

	public void init(Object input)
	{
		securityList = (YFCElement)input;
		super.init(input);
	}

	public void getData(YFCDocument inputDoc)
	{
		processAllowToModify(inputDoc);
		this.setModel(securityList);
		this.setListDataDocument(securityList.getOwnerDocument());
		updateTableData();
	}
	
	public void doCreateNew()
	{
		getListData().getDocumentElement().createChild("SecurityNode");
	}

	public void doDelete()
	{
		// The selected row must be a direct child of the list root for removal.
		getListData().getDocumentElement().removeChild(getTableSelectedElement());
	}

}
