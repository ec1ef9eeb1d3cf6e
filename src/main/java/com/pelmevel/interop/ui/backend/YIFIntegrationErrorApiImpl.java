package com.pelmevel.interop.ui.backend;

import com.pelmevel.integration.participant.InteropEntityApi;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * The APIs over the integration errors of the reprocess tables: the error groups
 * (YIFErrorGroupList) and the errors themselves, listed by the integration entity API with its
 * "interop" templates.
 */
public class YIFIntegrationErrorApiImpl {

	public Document getIntegrationErrorGroupList(YFSEnvironment env, Document inDoc) {
		return new YIFErrorGroupList().getErrorGroupList(env, YFCDocument.getDocumentFor(inDoc).getDocumentElement()).getDocument();
	}

	/** The errors (ReprocessError) matching the input, e.g. those of one ExceptionGroupId. */
	public Document getIntegrationErrorList(YFSEnvironment env, Document inDoc) {
		return new InteropEntityApi().invoke((YFSContext) env, "listReprocessError", YFCDocument.getDocumentFor(inDoc)).getDocument();
	}
}
