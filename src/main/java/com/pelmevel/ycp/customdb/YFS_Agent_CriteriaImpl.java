/*
 * Expands the message XML stored on an agent-criteria record in two ways. getXML parses the
 * MessageXml attribute of the inherited output and embeds a copy of it as a MessageXml child
 * element. getMessageXMLForAgent instead parses the stored message XML and flattens its children
 * into the attributes of a single new element.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

public class YFS_Agent_CriteriaImpl extends YFS_Agent_Criteria {

	/**
	 * The child element is added only when parsing yields a document element. The original
	 * MessageXml attribute also stays on rootElem.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String nodeName){
		YFCElement rootElem = super.getXML(doc,template,nodeName);
		YFCElement messageXML = YFCDocument.getDocumentFor(rootElem.getAttribute("MessageXml")).getDocumentElement();
		if(messageXML != null){
			YFCElement newMessageElem = rootElem.createChild("MessageXml");
			newMessageElem.importNode(messageXML.cloneNode(true));
		}
		return rootElem;
	}
	
	/**
	 * Builds a MessageXml element whose attributes are the Name/Value pairs
	 * of the children stored in this criteria's message XML.
	 */
	public YFCElement getMessageXMLForAgent(YFCDocument doc)  {

		YFCElement oAttributesElemFromDB = null;

		// A parse failure is rethrown wrapped in the unchecked YFCException.
		try {
			oAttributesElemFromDB = YFCDocument.parse(this.getMessage_Xml()).getDocumentElement();
		}
		catch (Exception ex) {
			throw new YFCException(ex);
		}

		YFCElement oMessageElem = doc.createElement("MessageXml");

		Iterator oIter = oAttributesElemFromDB.getChildren();
		YFCElement oAttributeElem;

		// Each child becomes one attribute on the new element: its Name attribute supplies the
		// attribute name and its Value attribute supplies the value.
		while (oIter.hasNext()) {
			oAttributeElem = (YFCElement) oIter.next();
			oMessageElem.setAttribute(oAttributeElem.getAttribute("Name"), oAttributeElem.getAttribute("Value"));
		}

		return oMessageElem;
	}

}
