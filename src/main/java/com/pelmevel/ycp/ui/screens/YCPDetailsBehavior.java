package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Behaviour of a detail screen. init runs getData, which builds the input document
 * (createInputDocument, by default a copy of the input element); when the screen needs its model from the server
 * (isFormModelRequired) it posts getDetails and the answer is the model, in MODE_CHANGE when the
 * answer holds a record; otherwise the copy is the model (the server's answer, with the master data, for a
 * screen that lists master data), in MODE_CHANGE when the input has a ModifyFlag (it was opened on an
 * existing record). A form without a title takes its screen's. Then setDefaults runs, the form shows
 * the model, setData runs and the lookups show the model's lists. Save (doSave, btnSave) checks the
 * form, lets beforeSaveActions adjust the document, posts saveDetails, takes the record the answer
 * holds into the model (takeSavedRecord), hands the answer to afterSaveActions and tells the opener.
 */
public class YCPDetailsBehavior extends YCPBehavior {

	private YFCElement detailModelElement;
	private YFCElement masterDataElement;

	public void init(Object obj) {
		super.init(obj);
		getData();
		if (getForm().getTitle() == null && getScreenManager() != null) {
			getForm().setTitle(getScreenManager().getTitle());
		}
		setDefaults();
		getForm().setModel(detailModelElement);
		setData();
		initLookups(getForm());
		if (!getAllowToModify()) {
			enableActions(new String[0]);
		}
	}

	/** Fills each lookup of the form (not of its inner forms) from the model, showing the model's value at its name. */
	private void initLookups(java.awt.Container c) {
		java.awt.Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof YCPLookupField) {
				YCPLookupField lookup = (YCPLookupField) children[i];
				lookup.initLookup(getForm(), getForm().getModel(), true,
						YFCTextXMLBinder.isBound(lookup) ? YFCTextXMLBinder.getValue(getForm().getModel(), lookup.getName()) : null);
			} else if (children[i] instanceof java.awt.Container && !(children[i] instanceof com.pelmevel.yfc.ui.YFCPanel)) {
				initLookups((java.awt.Container) children[i]);
			}
		}
	}

	/**
	 * Builds the model: from the server (getDetails on the input document, passed through
	 * massageInputDocument) when isFormModelRequired or when the screen lists master data
	 * (YCPScreens.xml), else the copy of the input. Its MasterData child is the master data of the
	 * screen.
	 */
	public void getData() {
		YFCDocument inDoc = massageInputDocument(createInputDocument());
		YFCElement model = inDoc.getDocumentElement();
		if (isFormModelRequired() || (getScreenManager() != null && getScreenManager().getMasterDataTables() != null)) {
			model.setAttribute("ResourceIDForMasterData", (String) getForm().getClientProperty("TRACEID"));
			YFCDocument out = getFrame().post(CONFIG_SERVLET, "getDetails", inDoc);
			if (out != null && out.getDocumentElement() != null) {
				YFCElement root = out.getDocumentElement();
				if (isFormModelRequired()) {
					setMode(root.getChildren().hasNext() || !root.getAttributes().isEmpty() ? YCPUIChangeListener.MODE_CHANGE
							: YCPUIChangeListener.MODE_CREATE);
				}
				model = root;
			}
		}
		if (!isFormModelRequired()) {
			setMode(getInputElement().hasAttribute("ModifyFlag") ? YCPUIChangeListener.MODE_CHANGE : YCPUIChangeListener.MODE_CREATE);
		}
		detailModelElement = model;
		if (model.getChildElement("MasterData") != null) {
			masterDataElement = model.getChildElement("MasterData");
		}
	}

	/** Lets the screen adjust a document before it is posted; by default it is left as it is. */
	public YFCDocument massageInputDocument(YFCDocument doc) {
		return doc;
	}

	/** The master data that came with the details (an empty MasterData when none came). */
	public YFCElement getMasterDataElement() {
		if (masterDataElement == null) {
			masterDataElement = YFCDocument.createDocument("MasterData").getDocumentElement();
		}
		return masterDataElement;
	}

	public void setMasterDataElement(YFCElement elem) {
		masterDataElement = elem;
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

	/** Called with the server's answer to the save. */
	public void afterSaveActions(YFCElement outElem) {
	}

	/** The save button of a detail screen. */
	public void btnSaveActionPerformed(java.awt.event.ActionEvent ev) {
		doSave();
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
		YFCDocument out;
		try {
			out = getFrame().post(CONFIG_SERVLET, "saveDetails", massageInputDocument(doc));
		} catch (com.pelmevel.yfc.util.YFCException ex) {
			// a refused save shows the server's error; the form's model is the detail model again (beforeSaveActions may
			// have set another), so the next Save reads what the form shows
			setDetailModelElement(getForm().getModel());
			showError(ex);
			return;
		}
		if (out != null && out.getDocumentElement() != null) {
			takeSavedRecord(getForm().getModel(), out.getDocumentElement());
			setDetailModelElement(getForm().getModel());
			afterSaveActions(out.getDocumentElement());
		}
		if (OKtoFireUIChange()) {
			YCPScreenUtils.fireUIChange(this, getForm().getModel(), getMode());
		}
		setMode(YCPUIChangeListener.MODE_CHANGE);
	}

	/**
	 * Takes the saved record into the model element, which stays the element the form shows: its
	 * attributes, and for each tag of its children but MasterData the saved children of the tag,
	 * each into the first model child of the tag that no attribute of both tells apart (the stored
	 * row of what the screen sent, e.g. a queue subscription with its new key), else as a new child;
	 * the model children of the tag that take none are dropped.
	 */
	public static void takeSavedRecord(YFCElement model, YFCElement saved) {
		List tags = new ArrayList();
		for (Iterator i = saved.getChildren(); i.hasNext();) {
			String tag = ((YFCElement) i.next()).getTagName();
			if (!"MasterData".equals(tag) && !tags.contains(tag)) {
				tags.add(tag);
			}
		}
		model.setAttributes(saved.getAttributes());
		for (Iterator t = tags.iterator(); t.hasNext();) {
			String tag = (String) t.next();
			List left = new ArrayList();
			for (Iterator i = model.getChildren(tag); i.hasNext();) {
				left.add(i.next());
			}
			for (Iterator i = saved.getChildren(tag); i.hasNext();) {
				YFCElement row = (YFCElement) i.next();
				YFCElement same = null;
				for (Iterator m = left.iterator(); m.hasNext() && same == null;) {
					YFCElement e = (YFCElement) m.next();
					same = isSameRecord(e, row) ? e : null;
				}
				if (same == null) {
					model.importNode(row);
				} else {
					left.remove(same);
					takeSavedRecord(same, row);
				}
			}
			for (Iterator i = left.iterator(); i.hasNext();) {
				model.removeChild((YFCElement) i.next());
			}
		}
	}

	private static boolean isSameRecord(YFCElement model, YFCElement saved) {
		for (Iterator i = saved.getAttributes().entrySet().iterator(); i.hasNext();) {
			Map.Entry a = (Map.Entry) i.next();
			if (model.hasAttribute((String) a.getKey()) && !YFCObject.equals(model.getAttribute((String) a.getKey()), a.getValue())) {
				return false;
			}
		}
		return true;
	}
}
