/*
 * Fills a request document with resolved XML content. getTemplates checks the input, then walks
 * the children of its Namespaces and Templates elements. For each child it asks the shared
 * YRCTemplateManager for the XML named by that child's pluginId and TemplateName under the
 * request's formId, and appends the result inside a new TemplateXml child. The input document is
 * changed in place and returned, and a failed check returns an error document instead.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

/** This class returns namespace xmls for all forms. */
public class YRCTemplateAndNamespaceHandler {

	/**
	 * Either section may be absent, so a document that holds only a formId comes back unchanged.
	 */
	static YFCDocument getTemplates(YFCDocument inputDoc) {
		if (YFCCommon.isVoid(inputDoc))
			return getErrorDoc("Input document for getTemplates is null.");
		// The formId is read once from the root element and passed to every lookup, so all entries
		// of one request resolve under the same form folder.
		String formId = inputDoc.getDocumentElement().getAttribute("formId");
		if (YFCCommon.isVoid(formId))
			return getErrorDoc("Input document for getTemplates is incorrect. FormId info not specified.");
		YFCElement namespacesElement = inputDoc.getDocumentElement().getChildElement("Namespaces");
		if (!YFCCommon.isVoid(namespacesElement)) {
			updateNamespacesXML(namespacesElement, formId);
		}
		YFCElement templatesElement = inputDoc.getDocumentElement().getChildElement("Templates");
		if (!YFCCommon.isVoid(templatesElement)) {
			updateTemplatesXML(templatesElement, formId);
		}
		return inputDoc;
	}

	/**
	 * A child whose lookup finds nothing gets no TemplateXml child, so callers must read its
	 * absence as not found.
	 */
	private static void updateTemplatesXML(YFCElement element, String formId) {
		Iterator itr = element.getChildren();
		YFCElement templateElement = null;
		while (itr.hasNext()) {
			templateElement = (YFCElement) itr.next();
			String pluginId = templateElement.getAttribute("pluginId");
			String templateName = templateElement.getAttribute("TemplateName");
			YFCDocument doc = YRCTemplateManager.getInstance().getNamespace(pluginId, formId, templateName);
			if (!YFCCommon.isVoid(doc)) {
				templateElement.createChild("TemplateXml").importNode(doc.getDocumentElement());
			}
		}

	}

	/**
	 * Each child is resolved through getNamespace exactly as template entries are, keyed by the
	 * same two attributes.
	 */
	private static void updateNamespacesXML(YFCElement element, String formId) {
		Iterator itr = element.getChildren();
		YFCElement namespaceElement = null;
		while (itr.hasNext()) {
			namespaceElement = (YFCElement) itr.next();
			String pluginId = namespaceElement.getAttribute("pluginId");
			String templateName = namespaceElement.getAttribute("TemplateName");
			YFCDocument doc = YRCTemplateManager.getInstance().getNamespace(pluginId, formId, templateName);
			if (!YFCCommon.isVoid(doc)) {
				namespaceElement.createChild("TemplateXml").importNode(doc.getDocumentElement());
			}
		}
	}

	/**
	 * Returns an error document specified in the description.
	 * 
	 * @param description
	 *            error description
	 * @return error document
	 */

	private static YFCDocument getErrorDoc(String description) {
		// The code and description are packed into the exception's XML form and returned, not
		// thrown.
		YFCException exception = new YFCException("YRCGetTemplateErros", description);
		return exception.getXML();
	}	
	
	public static void main(String args[]){
		YFCDocument doc = YFCDocument.getDocumentForXMLFile("C:/Testing.xml");
		System.out.println(getTemplates(doc).getDocumentElement());
	}
	
}
