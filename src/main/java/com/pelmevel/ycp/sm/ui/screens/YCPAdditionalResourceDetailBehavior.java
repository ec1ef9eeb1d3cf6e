/*
 * Extends the detail form's title with " : " and the string getString returns for the ResourceDesc
 * attribute, so title T and description D become "T : D".
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.sm.ui.screens.forms.YCPAdditionalResourceDetail;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.yfc.dom.YFCElement;

public class YCPAdditionalResourceDetailBehavior extends YCPDetailsBehavior{
	
	YCPAdditionalResourceDetail myForm = null;
	YFCElement detailsElement = null;
	String path = "";

	public void setDefaults(){
		detailsElement = getDetailModelElement();
		myForm = (YCPAdditionalResourceDetail)getForm();
		path = getForm().getTitle() + " : " + getString(detailsElement.getAttribute("ResourceDesc"));
		getForm().setTitle(path);
	}
}
