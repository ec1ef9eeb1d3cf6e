package com.pelmevel.ycp.ui.screens;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Behaviour of a search screen: the criteria model is a copy of the input element; setData shows
 * it. doSearch posts the criteria (getList) and tells the opener of the result.
 */
public class YCPSearchBehavior extends YCPBehavior {

	public void init(Object obj) {
		super.init(obj);
		setData();
	}

	public void setData() {
		YFCDocument doc = YFCDocument.createDocument();
		doc.appendChild(doc.importNode(getInputElement(), true));
		getForm().setModel(doc.getDocumentElement());
	}

	public void doSearch() {
		if (getForm().hasError()) {
			return;
		}
		YFCElement criteria = getForm().getModel();
		criteria.setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		YFCDocument out = getFrame().post(CONFIG_SERVLET, "getList", criteria.getOwnerDocument());
		if (out != null) {
			com.pelmevel.ycp.ui.screens.util.YCPScreenUtils.fireUIChange(this, out.getDocumentElement(),
					com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener.MODE_CHANGE);
		}
	}
}
