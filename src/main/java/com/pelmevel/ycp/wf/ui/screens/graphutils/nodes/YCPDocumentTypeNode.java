package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/**
 * A base document type (BaseDocumentParams) or document type (DocumentParams) of the hierarchy
 * (type 130). Only a document type can be changed, copied or deleted; a base type offers nothing.
 */
public class YCPDocumentTypeNode extends YCPIconNode {

	public YCPDocumentTypeNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.DOCUMENT_TYPE_NODE);
	}

	private boolean isDocumentType() {
		return getElement() != null && "DocumentParams".equals(getElement().getNodeName());
	}

	protected String getKeyAttribute() {
		return isDocumentType() ? "DocumentParamsKey" : "BaseDocumentTypeKey";
	}

	protected String[] getTextAttributes() {
		return new String[] { "Description", "DocumentType" };
	}

	protected String getDefaultLiteral() {
		return isDocumentType() ? "Document_Type" : "Base_Document_Type";
	}

	protected String[] getActions() {
		return isDocumentType() ? new String[] { "btnModify", "btnSaveAs", "btnDelete" } : null;
	}

	protected String[] getReadOnlyActions() {
		return isDocumentType() ? new String[] { "btnModify" } : null;
	}

	protected Color getFillColor() {
		return isDocumentType() ? new Color(0xD8, 0xE8, 0xF8) : new Color(0xB8, 0xD0, 0xF0);
	}
}
