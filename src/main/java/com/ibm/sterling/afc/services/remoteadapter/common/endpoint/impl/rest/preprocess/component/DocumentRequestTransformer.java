/*
 * Converts an XML document into a Request for a REST call. The root element's URL and HTTPMethod
 * attributes become the target and the method. Any other root attribute becomes a header, and the
 * RequestHeaders, RequestParameters and Input children supply more headers, the parameters and the
 * body. A missing or invalid part is logged and raised as MalformattedInputDocumentException, and
 * the logged copy has its Authorization header values masked by Sanitizer. Each execute call
 * replaces the stored DocumentInfo with the new root tag, so the instance keeps state between
 * calls.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DocumentRequestTransformer implements DocumentTransformer, Function<Document, Request, DocumentRequestTransformer.MalformattedInputDocumentException> {

	/** Constants **/
	private static final YFCLogCategory _cat = YFCLogCategory.instance(DocumentRequestTransformer.class);

	/**
	 * Set by execute on each call and null until the first call; getDocumentInfo returns it.
	 */
	private DocumentInfo docInfo = null;
	
	/** Methods **/
	@Override
	public Request execute(Document input) throws MalformattedInputDocumentException {
		try {
			String requestURL = null;
			String requestMethod = null;
			List<KVPair<String, String>> requestHeaders = new ArrayList<>();
			List<KVPair<String, String>> requestParameters = new ArrayList<>();
			String requestBody = null;
			YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
			// This is recorded before any validation, so it is updated even when the document is
			// later rejected.
			docInfo = new DocumentInfo(documentElement.getTagName());
			Map<String, String> rootAttributes = documentElement.getAttributes();
			// Example: a root with URL="/orders", HTTPMethod="GET" and Accept="json" gives the
			// target /orders, the method GET and one header, Accept=json.
			for(Map.Entry<String, String> attribute: rootAttributes.entrySet()) {
				String attributeName = attribute.getKey(); String attributeValue = attribute.getValue();
				switch(attributeName) {
				case "URL":
					requestURL = attributeValue;
					break;
				case "HTTPMethod":
					requestMethod = attributeValue;
					break;
				// Every root attribute other than URL and HTTPMethod is treated as a header, in
				// the order the attribute map yields them.
				default:
					requestHeaders.add(new KVPair<>(attributeName, attributeValue));
				}
			}
			// Children with other names are ignored. A repeated RequestHeaders or
			// RequestParameters element appends more pairs, while a repeated Input element
			// overwrites the body.
			for(YFCElement rootChild: documentElement.getChildren()) {
				switch(rootChild.getNodeName()) {
				case "RequestHeaders":
					for(YFCElement header: rootChild.getChildren()) {
						addKVPairAttribute(requestHeaders, header.getAttribute("Name"), header.getAttribute("Value"));
					}
					break;
				case "RequestParameters":
					for(YFCElement parameter: rootChild.getChildren()) {
						addKVPairAttribute(requestParameters, parameter.getAttribute("Name"), parameter.getAttribute("Value"));
					}
					break;
				case "Input":
					// An Input element whose value is null is rejected, but a document with no
					// Input element at all passes with a null body.
					requestBody = rootChild.getNodeValue();
					if(requestBody == null) {
						_cat.error("Input for request missing from input document:" + toString(input));
						throw new MalformattedInputDocumentException("Input for request missing from input document");
					}
					break;
				default:
					break;
				}
			}
			// URL and method are checked only after all children are parsed, so errors from child
			// elements are reported first.
			if(requestURL == null) {
				_cat.error("Request URL missing from input document:" + toString(input));
				throw new MalformattedInputDocumentException("Request URL missing from input document");
			}
			if(requestMethod == null) {
				_cat.error("Request method missing from input document:" + toString(input));
				throw new MalformattedInputDocumentException("Request method missing from input document");
			}
			// new URI throws URISyntaxException for malformed text; the catch below logs it and
			// wraps it as the cause.
			return new DefaultRequest(requestMethod, new URI(requestURL), requestHeaders, requestParameters, requestBody, docInfo.getRootTag());
		} catch (URISyntaxException ex) {
			_cat.error("Invalid URL in input document:" + toString(input), ex);
			throw new MalformattedInputDocumentException(ex, "Invalid URL in input:" + ex.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return "Document To Request Transformer";
	}
	
	/** Auxiliary Methods **/
	protected void addKVPairAttribute(Collection<KVPair<String, String>> pairs, String key, String value) {
		if(key == null) {
			throw new MalformattedInputDocumentException("Input Document Name Attribute Unset");
		}
		if(value == null) {
			throw new MalformattedInputDocumentException("Input Document Value Attribute Unset");
		}
		pairs.add(new KVPair<String, String>(key, value));
	}
	/**
	 * Serializes a sanitized copy of the document for log messages. If sanitizing or serializing
	 * fails, it returns the exception message instead of propagating the exception.
	 */
	protected String toString(Document document) {
		try {
			StringWriter writer = new StringWriter();
			// Mask authorization headers before the document text ends up in logs
			Document sanitized = DocumentInfo.getSanitizedDocument(document, new Sanitizer());
			TransformerFactory.newInstance()
			                  .newTransformer()
			                  .transform(new DOMSource(sanitized),
			                             new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException | IllegalArgumentException e) {
			return e.getMessage();
		}
	}
	
	/** Internal Classes **/
	public static class MalformattedInputDocumentException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MalformattedInputDocumentException(Exception ex, String message) {
			super(message, ex);
		}

		public MalformattedInputDocumentException(String msg) {
			super(msg);
		}
	}
	/**
	 * Returns the info from the most recent execute call, or null if execute has not run.
	 */
	@Override
	public DocumentInfo getDocumentInfo() {
		return docInfo;
	}
}
