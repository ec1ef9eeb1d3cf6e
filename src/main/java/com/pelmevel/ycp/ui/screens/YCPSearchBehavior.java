package com.pelmevel.ycp.ui.screens;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Behaviour of a search screen: the criteria model is a copy of the input element, named by the
 * screen's entity; setData shows it. doSearch posts the criteria (getList) and tells the opener of the result.
 */
public class YCPSearchBehavior extends YCPBehavior {

	public void init(Object obj) {
		super.init(obj);
		setData();
	}

	/** The criteria: the input's attributes and children, under the name of the screen's entity (else the input's). */
	public void setData() {
		String entity = getScreenManager() == null ? null : getScreenManager().getEntityName();
		YFCDocument doc = YFCDocument.createDocument(entity == null || entity.length() == 0 ? getInputElement().getTagName() : entity);
		doc.getDocumentElement().setAttributes(getInputElement().getAttributes());
		for (java.util.Iterator i = getInputElement().getChildren(); i.hasNext();) {
			doc.getDocumentElement().importNode((YFCElement) i.next());
		}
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
