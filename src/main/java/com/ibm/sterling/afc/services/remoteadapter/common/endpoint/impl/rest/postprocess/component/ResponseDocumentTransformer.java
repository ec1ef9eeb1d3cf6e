/*
 * Renders a received REST Response as an XML document with a ResponseHeaders list and an Output
 * element that carries the status code and the body. Unlike the request side, the root tag comes
 * only from the optional DocumentTransformer, or else is "Response"; there is no fallback to a
 * type. A header with a null name or value throws MalformattedResponseTransformationException, and
 * no document is returned.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import org.w3c.dom.Document;

public class ResponseDocumentTransformer implements Function<Response, Document, ResponseDocumentTransformer.MalformattedResponseTransformationException> {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(ResponseDocumentTransformer.class);

	/**
	 * Optional; only the root tag of its document info is used.
	 */
	private DocumentTransformer origInputDocTransformer;

	public ResponseDocumentTransformer() {
		this(null);
	}

	public ResponseDocumentTransformer(DocumentTransformer inputDocTransformer) {
		origInputDocTransformer = inputDocTransformer;

	}

	@Override
	public Document execute(Response input) throws MalformattedResponseTransformationException {
		String rootTagName = null;

		// With no document info, or with a root tag that isVoid rejects, the root falls back to
		// the fixed "Response".
		if (origInputDocTransformer != null && origInputDocTransformer.getDocumentInfo() != null && !YFCCommon.isVoid(origInputDocTransformer.getDocumentInfo().getRootTag())) {
			rootTagName = origInputDocTransformer.getDocumentInfo().getRootTag();
		} else {
			rootTagName = "Response"; //$NON-NLS-1$
		}
		YFCElement documentElement = YFCDocument.createDocument(rootTagName).getDocumentElement();

		// Created even when the response has no headers, so the element always exists.
		YFCElement headersNode = documentElement.createChild("ResponseHeaders"); //$NON-NLS-1$
		if (input.getHeaders() != null) {
			for (KVPair<String, String> header : input.getHeaders()) {
				if (header.getKey() != null && header.getValue() != null) {
					YFCElement headerNode = headersNode.createChild("Header"); //$NON-NLS-1$
					headerNode.setAttribute("Name", header.getKey()); //$NON-NLS-1$
					headerNode.setAttribute("Value", header.getValue()); //$NON-NLS-1$
				} else {
					// Fails on the first bad header, and headers written earlier are lost with the
					// half-built document.
					_cat.error("Header key or value unset for response:" + input); //$NON-NLS-1$
					throw new MalformattedResponseTransformationException("Header key or value unset"); //$NON-NLS-1$
				}
			}
		}

		// The status is written for every response, including failure codes. The body text is
		// added only when it is non-null.
		YFCElement outputNode = documentElement.createChild("Output");
		outputNode.setAttribute("Status", input.getStatus());  //$NON-NLS-1$
		if (input.getBody() != null) {
			outputNode.setNodeValue(input.getBody());
		}

		return documentElement.getOwnerDocument().getDocument();
	}

	@Override
	public String toString() {
		return "Response To Document Transformer"; //$NON-NLS-1$
	}

	public static class MalformattedResponseTransformationException extends RuntimeException {
		private static final long serialVersionUID = 1l;

		public MalformattedResponseTransformationException(Exception ex, String msg) {
			super(msg, ex);
		}

		public MalformattedResponseTransformationException(String msg) {
			super(msg);
		}
	}

}
