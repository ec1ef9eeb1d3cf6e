/*
 * Serves the document type screen through entity API calls made with the servlet's context.
 * getDocumentTypesHierarchy lists every document params record and, for each, lists the process
 * types with the same DocumentType and nests them under that record in the output.
 * deleteDocumentType looks the record up by key, deletes its process types one by one, then
 * deletes the record itself.
 */
package com.pelmevel.ycp.wf.ui.backend;

import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;

/** The servlet the document type screen posts to: the document types with their process types, and their deletion. */
public class YCPDocumentTypesAPI extends YCPGenericMasterData {

	/**
	 * A BaseDocumentParams (DocumentType, BaseDocumentTypeKey) per document type, holding it in
	 * DocumentParamsList/DocumentParams with the process types of that document type in
	 * ProcessTypeList/ProcessType.
	 */
	public YFCDocument getDocumentTypesHierarchy(YFCDocument inDoc) {
		YCPEntityApi api = YCPEntityApi.getInstance();
		YFCDocument out = YFCDocument.createDocument("BaseDocumentParamsList");
		YFCDocument docTypes = api.invoke(getContext(), "listDocumentParams", YFCDocument.createDocument("DocumentParams"));
		for (Iterator i = docTypes.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement docType = (YFCElement) i.next();
			YFCElement base = out.getDocumentElement().createChild("BaseDocumentParams");
			base.setAttribute("DocumentType", docType.getAttribute("DocumentType"));
			base.setAttribute("BaseDocumentTypeKey", docType.getAttribute("DocumentParamsKey"));
			// ProcessTypeList is created on the element importNode returns, so the process types
			// end up inside DocumentParams in the output rather than on the source element.
			YFCElement params = (YFCElement) base.createChild("DocumentParamsList").importNode(docType);
			YFCDocument procIn = YFCDocument.createDocument("ProcessType");
			procIn.getDocumentElement().setAttribute("DocumentType", docType.getAttribute("DocumentType"));
			// One listProcessType call is made per document type, filtered only by DocumentType.
			YFCDocument procs = api.invoke(getContext(), "listProcessType", procIn);
			YFCElement procList = params.createChild("ProcessTypeList");
			for (Iterator j = procs.getDocumentElement().getChildren(); j.hasNext();) {
				procList.importNode((YFCElement) j.next());
			}
		}
		return out;
	}

	/** Deletes the document type (DocumentParams@DocumentParamsKey) with its process types and answers it. */
	public YFCDocument deleteDocumentType(YFCDocument inDoc) {
		YCPEntityApi api = YCPEntityApi.getInstance();
		YFCDocument in = YFCDocument.createDocument("DocumentParams");
		in.getDocumentElement().setAttribute("DocumentParamsKey", inDoc.getDocumentElement().getAttribute("DocumentParamsKey"));
		YFCDocument docType = api.invoke(getContext(), "getDocumentParams", in);
		// If getDocumentParams returns null or no DocumentType, no process types are deleted, but
		// deleteDocumentParams below still runs with the key.
		String type = docType == null ? null : docType.getDocumentElement().getAttribute("DocumentType");
		if (!YFCCommon.isVoid(type)) {
			YFCDocument procIn = YFCDocument.createDocument("ProcessType");
			procIn.getDocumentElement().setAttribute("DocumentType", type);
			for (Iterator i = api.invoke(getContext(), "listProcessType", procIn).getDocumentElement().getChildren(); i.hasNext();) {
				YFCDocument proc = YFCDocument.createDocument("ProcessType");
				proc.getDocumentElement().setAttribute("ProcessTypeKey", ((YFCElement) i.next()).getAttribute("ProcessTypeKey"));
				// Each process type is deleted by its ProcessTypeKey alone, and all of them are
				// deleted before the document params record.
				api.invoke(getContext(), "deleteProcessType", proc);
			}
		}
		api.invoke(getContext(), "deleteDocumentParams", in);
		// The answer is the caller's input document as it came in.
		return inDoc;
	}
}
