package com.pelmevel.ycp.ui.screens;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Behaviour of a rules screen: the model is a RulesList whose Rules children (RuleSetFieldName,
 * RuleSetValue) the subclass turns into attributes of the list for the fields; on save each
 * attribute goes back into the value of its Rules child.
 */
public class YCPBusinessRulesDtlBehavior extends YCPDetailsBehavior {

	public void beforeSaveActions(YFCElement modelElem) {
		for (java.util.Iterator i = modelElem.getChildren(); i.hasNext();) {
			YFCElement rule = (YFCElement) i.next();
			String name = rule.getAttribute("RuleSetFieldName");
			if (name != null && name.length() > 0 && modelElem.hasAttribute(name)) {
				rule.setAttribute("RuleSetValue", modelElem.getAttribute(name));
				modelElem.removeAttribute(name);
			}
		}
	}
}
