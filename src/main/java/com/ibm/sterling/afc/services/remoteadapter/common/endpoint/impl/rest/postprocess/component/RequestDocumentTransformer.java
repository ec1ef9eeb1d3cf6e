/*
 * Renders an outgoing REST Request as an XML document. The root carries the URL and HTTP method,
 * followed by a RequestHeaders list, a RequestParameters list and an Input element that holds the
 * body. Any header or parameter whose name or value is null stops the whole conversion with a
 * MalformattedRequestException, so no partial document is returned. The optional
 * DocumentTransformer is consulted only for the root tag name.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import org.w3c.dom.Document;

public class RequestDocumentTransformer implements Function<Request, Document, RequestDocumentTransformer.MalformattedRequestException> {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(RequestDocumentTransformer.class);

	/**
	 * May be null; only the root tag of its document info is read.
	 */
	private DocumentTransformer origInputDocTransformer;

	public RequestDocumentTransformer() {
		this(null);
	}

	public RequestDocumentTransformer(DocumentTransformer inputDocTransformer) {
		origInputDocTransformer = inputDocTransformer;
	}

	@Override
	public Document execute(Request input) throws MalformattedRequestException {
		// The root tag is chosen in this order: the configured root tag, then the request's type,
		// then "Request". For example, with no transformer and type "Order" the root is Order, and
		// with a type that isVoid rejects the root is Request.
		String rootTagName = null;

		if (origInputDocTransformer != null && origInputDocTransformer.getDocumentInfo() != null && !YFCCommon.isVoid(origInputDocTransformer.getDocumentInfo().getRootTag())) {
			rootTagName = origInputDocTransformer.getDocumentInfo().getRootTag();
		} else if (!YFCCommon.isVoid(input.getType())) {
			rootTagName = input.getType();
		} else {
			rootTagName = "Request"; //$NON-NLS-1$
		}

		YFCElement documentElement = YFCDocument.createDocument(rootTagName).getDocumentElement();

		documentElement.setAttribute("URL", input.getURI().toString()); //$NON-NLS-1$
		documentElement.setAttribute("HTTPMethod", input.getMethod()); //$NON-NLS-1$

		// Created even when the request has no headers, so the element always exists in the
		// output.
		YFCElement headersNode = documentElement.createChild("RequestHeaders"); //$NON-NLS-1$
		if (input.getHeaders() != null) {
			for (KVPair<String, String> header : input.getHeaders()) {
				if (header.getKey() != null && header.getValue() != null) {
					YFCElement headerNode = headersNode.createChild("Header"); //$NON-NLS-1$
					headerNode.setAttribute("Name", header.getKey()); //$NON-NLS-1$
					headerNode.setAttribute("Value", header.getValue()); //$NON-NLS-1$
				} else {
					// Headers written before the bad one are lost, because the exception ends the
					// method before the document is returned.
					_cat.error("Header key or value unset for request:" + input); //$NON-NLS-1$
					throw new MalformattedRequestException("Header key or value unset"); //$NON-NLS-1$
				}
			}
		}

		// Same rules as for headers: the container is always present, and any null name or value
		// fails the whole request.
		YFCElement parametersNode = documentElement.createChild("RequestParameters"); //$NON-NLS-1$
		if (input.getParameters() != null) {
			for (KVPair<String, String> parameter : input.getParameters()) {
				if (parameter.getKey() != null && parameter.getValue() != null) {
					YFCElement parameterNode = parametersNode.createChild("Parameter"); //$NON-NLS-1$
					parameterNode.setAttribute("Name", parameter.getKey()); //$NON-NLS-1$
					parameterNode.setAttribute("Value", parameter.getValue()); //$NON-NLS-1$
				} else {
					_cat.error("Parameter key or value unset for request:" + input); //$NON-NLS-1$
					throw new MalformattedRequestException("Parameter key or value unset"); //$NON-NLS-1$
				}
			}
		}

		// The body becomes the node value of Input; with a null body, Input is left empty.
		YFCElement outputNode = documentElement.createChild("Input"); //$NON-NLS-1$
		if (input.getBody() != null) {
			outputNode.setNodeValue(input.getBody());
		}
		
		return documentElement.getOwnerDocument().getDocument();
	}

	@Override
	public String toString() {
		return "Request To Document Transformer"; //$NON-NLS-1$
	}

	/**
	 * Unchecked, so it can serve as the Function's exception type. The two-argument form keeps the
	 * cause.
	 */
	public static class MalformattedRequestException extends RuntimeException {
		private static final long serialVersionUID = 1l;

		public MalformattedRequestException(Exception ex, String msg) {
			super(msg, ex);
		}

		public MalformattedRequestException(String msg) {
			super(msg);
		}
	}
}
