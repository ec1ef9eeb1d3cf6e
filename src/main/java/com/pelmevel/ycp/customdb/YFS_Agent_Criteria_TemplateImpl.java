/*
 * When producing XML for an agent-criteria template, adds a MessageXml child holding a copy of the
 * parsed MessageXml attribute.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Agent_Criteria_Template;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YFS_Agent_Criteria_TemplateImpl extends YFS_Agent_Criteria_Template {

	public YFCElement getXML(YFCDocument doc, YFCElement template, String nodeName){
		YFCElement rootElem = super.getXML(doc,template,nodeName);
		YFCElement messageXML = YFCDocument.getDocumentFor(rootElem.getAttribute("MessageXml")).getDocumentElement();

		// Unlike the criteria variant, the MessageXml child is created even when parsing yields no
		// element, and it is then left empty.
		YFCElement newMessageElem = rootElem.createChild("MessageXml");
		if (messageXML != null) {
			newMessageElem.importNode(messageXML.cloneNode(true));
		}
		return rootElem;
	}
}
