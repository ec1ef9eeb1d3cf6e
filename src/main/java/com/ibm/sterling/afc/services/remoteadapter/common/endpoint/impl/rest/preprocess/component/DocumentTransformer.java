/*
 * Shared contract for the document transformers: each one exposes a DocumentInfo that holds the
 * root tag of the document it last processed. Sanitizer copies a document through an identity XSLT
 * transform. In the copy, it rewrites the Value of each Header element named Authorization through
 * KVPair.Sensitivity.maskAuthorizationValue, and the input document is not modified.
 * getSanitizedDocument applies a sanitizer when one is given and otherwise returns the document
 * itself.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.util.YFCCommon;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public interface DocumentTransformer {
	DocumentInfo getDocumentInfo();
	
	class DocumentInfo {
		private String rootTag;

		public DocumentInfo(String rootTag) {
			this.rootTag = rootTag;
		}

		public String getRootTag() {
			return rootTag;
		}
		
		/**
		 * A null sanitizer returns the same document object, unmasked.
		 */
		public static Document getSanitizedDocument(Document doc, Sanitizer sanitizer) {
			if(sanitizer != null) {
				return sanitizer.sanitize(doc);
			}
			return doc;
		}
	}
	
	class Sanitizer {
		public Document sanitize(Document doc) {
			// A null document, or one without a root element, is returned as given.
			if(doc == null || doc.getDocumentElement() == null) {
				return doc;
			}
			
			// Setting the remoteadapter.doNotSanitize system property to any value turns masking
			// off, and the original document is returned.
			if(System.getProperty("remoteadapter.doNotSanitize") != null) {
				return doc;
			}
			
			try {
				//Clone original doc
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				
				DOMSource source = new DOMSource(doc);
				DOMResult result = new DOMResult();
				// Transforming into an empty DOMResult produces a new Document. The edits below
				// change only that copy, so the caller's document keeps its real values.
				transformer.transform(source, result);
				
				Document clonedDocument = (Document) result.getNode();
				
				if(clonedDocument == null || clonedDocument.getDocumentElement() == null) {
					return doc;
				}
				// getElementsByTagName searches all descendants, so Header elements at any depth
				// are checked. The Authorization name match ignores case.
				NodeList nl = clonedDocument.getDocumentElement().getElementsByTagName("Header");
				for(int k=0; nl != null && k<nl.getLength(); k++) {
					Element headerElement = (Element) nl.item(k);
					if(headerElement != null && "Authorization".equalsIgnoreCase(headerElement.getAttribute("Name"))) {
						String val = headerElement.getAttribute("Value");
						// Values that YFCCommon.isVoid reports as void are left as they are.
						if(!YFCCommon.isVoid(val)) {
							String newVal = KVPair.Sensitivity.maskAuthorizationValue(val); 
							headerElement.setAttribute("Value", newVal);
						}
					}
				}
				return clonedDocument;
			}
			catch(IllegalArgumentException | TransformerFactoryConfigurationError | TransformerException ex) {
				// Every failure is rethrown as IllegalArgumentException naming the root element;
				// DocumentRequestTransformer.toString catches this and logs the message.
				throw new IllegalArgumentException("Error sanitizing xml document with root name:" + doc.getDocumentElement().getNodeName(), ex);
			}
		}
	}
}
