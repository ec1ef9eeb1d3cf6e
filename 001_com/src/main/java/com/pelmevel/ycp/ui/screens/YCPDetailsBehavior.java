package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Behaviour of a detail screen. init builds the input document (createInputDocument, by default
 * a copy of the input element); when the screen needs its model from the server
 * (isFormModelRequired) it posts getDetails and the answer is the model, in MODE_CHANGE when the
 * answer holds a record; otherwise the copy is the model, in MODE_CHANGE when the input has a
 * ModifyFlag (it was opened on an existing record). Then setDefaults and setData run. Save
 * (doSave) checks the form, lets beforeSaveActions adjust the document, posts saveDetails and
 * tells the opener.
 */
public class YCPDetailsBehavior extends YCPBehavior {

	private YFCElement detailModelElement;

	public void init(Object obj) {
		super.init(obj);
		YFCDocument inDoc = createInputDocument();
		YFCElement model = inDoc.getDocumentElement();
		if (isFormModelRequired()) {
			model.setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
			YFCDocument out = getFrame().post(CONFIG_SERVLET, "getDetails", inDoc);
			if (out != null && out.getDocumentElement() != null) {
				YFCElement root = out.getDocumentElement();
				setMode(root.getChildren().hasNext() || !root.getAttributes().isEmpty() ? YCPUIChangeListener.MODE_CHANGE
						: YCPUIChangeListener.MODE_CREATE);
				model = root;
			}
		} else {
			setMode(getInputElement().hasAttribute("ModifyFlag") ? YCPUIChangeListener.MODE_CHANGE : YCPUIChangeListener.MODE_CREATE);
		}
		detailModelElement = model;
		getForm().setModel(model);
		setDefaults();
		setData();
		if (!getAllowToModify()) {
			enableActions(new String[0]);
		}
	}

	/** The document sent for the details: by default a copy of the input element. */
	public YFCDocument createInputDocument() {
		YFCDocument doc = YFCDocument.createDocument();
		doc.appendChild(doc.importNode(getInputElement(), true));
		return doc;
	}

	/** True when the model comes from the server. */
	public boolean isFormModelRequired() {
		return false;
	}

	public void setDefaults() {
	}

	public void setData() {
	}

	public YFCElement getDetailModelElement() {
		return detailModelElement;
	}

	public void setDetailModelElement(YFCElement elem) {
		detailModelElement = elem;
	}

	/** True (after telling the user) when a field of the form is wrong. */
	public boolean hasError() {
		return getForm().hasError();
	}

	/** Called with the document to save before it is posted. */
	public void beforeSaveActions(YFCElement modelElem) {
	}

	/** False when the opener is not to be told of the save. */
	public boolean OKtoFireUIChange() {
		return true;
	}

	public void doSave() {
		if (!getAllowToModify() || hasError()) {
			return;
		}
		YFCDocument doc = YFCDocument.createDocument();
		YFCElement model = doc.importNode(getForm().getModel(), true);
		doc.appendChild(model);
		beforeSaveActions(model);
		model.setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
		getFrame().post(CONFIG_SERVLET, "saveDetails", doc);
		if (OKtoFireUIChange()) {
			YCPScreenUtils.fireUIChange(this, getForm().getModel(), getMode());
		}
		setMode(YCPUIChangeListener.MODE_CHANGE);
	}
}
