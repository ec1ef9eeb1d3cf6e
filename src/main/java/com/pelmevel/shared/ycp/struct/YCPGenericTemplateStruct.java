package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Holds a template element.
 */

public class YCPGenericTemplateStruct {
	/**
	 * Element for template XML. This is the incoming template XML 
	 * which describes the fields/format etc in which data should be fetched 
	 * from DB/re-formatted/executed etc.
	 */
	private YFCElement templateElement;

	/**
	 * Returns the element as set; null until setTemplateElement is called.
	 */
	public YFCElement getTemplateElement() {
		return templateElement;
	}
	public void setTemplateElement(YFCElement templateElement) {
		this.templateElement = templateElement;
	}
	
}
