/*
 * Converts an XML document that describes a REST call's result into a Response. Headers come from
 * the Name/Value children of ResponseHeaders, and the status and body come from the Output
 * element's Status attribute and node value. If the status is still -1 after parsing, the document
 * is logged and rejected. As with requests, execute stores the root tag in DocumentInfo on each
 * call, where getDocumentInfo can read it.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DocumentResponseTransformer implements DocumentTransformer, Function<Document, Response, DocumentResponseTransformer.MalformattedInputDocumentException> {

	/** Constants **/
	private static final YFCLogCategory _cat = YFCLogCategory.instance(DocumentResponseTransformer.class);

	private DocumentInfo docInfo = null;
	
	/** Methods **/
	@Override
	public Response execute(Document input) throws MalformattedInputDocumentException {
		// -1 marks "not found": with no Output element it stays -1. An Output element whose Status
		// reads as -1 is also rejected.
		int responseStatus = -1;
		List<KVPair<String, String>> responseHeaders = new ArrayList<>();
		String responseBody = null;
		YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
		docInfo = new DocumentInfo(documentElement.getTagName());
		for(YFCElement rootChild: documentElement.getChildren()) {
			switch(rootChild.getNodeName()) {
			case "ResponseHeaders":
				for(YFCElement header: rootChild.getChildren()) {
					addKVPairAttribute(responseHeaders, header.getAttribute("Name"), header.getAttribute("Value"));
				}
				break;
			case "Output":
				responseStatus = rootChild.getIntAttribute("Status");
				// The body may be null, and no check is made for it. If several Output elements
				// appear, the last one's status and body are used.
				responseBody = rootChild.getNodeValue();
				break;
			default:
				break;
			}
		}
		if(responseStatus == -1) {
			_cat.error("Status not set in response document:" + toString(input));
			throw new MalformattedInputDocumentException("Status not set in response document");
		}
		return new DefaultResponse(responseStatus, responseHeaders, responseBody);
	}
	
	@Override
	public String toString() {
		return "Document To Response Transformer";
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
	 * Serializes the document unchanged for log messages. A TransformerException returns its
	 * message instead of the text.
	 */
	protected String toString(Document document) {
		try {
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance()
			                  .newTransformer()
			                  .transform(new DOMSource(document),
			                             new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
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
	 * Returns the info from the most recent execute call, or null before any call.
	 */
	@Override
	public DocumentInfo getDocumentInfo() {
		return docInfo;
	}
}
