package com.pelmevel.ycp.ui.screens.forms;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A field that picks one record of a list of the form model: client property
 * "YFCXMLBinding.listName" names the list ("xml:/Path/To/List@ChildTag"), "YFCXMLBinding.codeAttribute"
 * the value kept, "YFCXMLBinding.descriptionAttribute" the text shown. The combo's items are the
 * list's elements. The search and create-new settings name the forms and actions a lookup offers.
 */
public class YCPLookupField extends JPanel {

	private static final long serialVersionUID = 1L;

	public JComboBox cmbLookup = new JComboBox();

	private String createNewFormId;
	private String searchFormId;
	private String createNewActionId;
	private String searchActionId;
	private String lookupSearchElement;
	private String lookupCreateElement;
	private boolean useGenericSearch;
	private boolean masterField;
	private boolean disableCreateNew;
	private boolean alwaysUseTextField;
	private boolean supressValidations;
	private boolean alwaysUseCombobox;
	private YFCElement boundModel;
	/** The entry for no record: an element too, as the combo's items are (it has no code). */
	private final YFCElement emptyEntry = YFCDocument.createDocument("Empty").getDocumentElement();
	/** True while initLookup fills the combo and selects the stored value. */
	private boolean initializing;

	public YCPLookupField() {
		super(new BorderLayout());
		cmbLookup.setEditable(false);
		cmbLookup.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
				Object shown = value instanceof YFCElement ? ((YFCElement) value).getAttribute(getDescriptionAttribute()) : value;
				return super.getListCellRendererComponent(list, shown, index, sel, focus);
			}
		});
		add(cmbLookup, BorderLayout.CENTER);
	}

	private String getCodeAttribute() {
		return (String) getClientProperty("YFCXMLBinding.codeAttribute");
	}

	private String getDescriptionAttribute() {
		String d = (String) getClientProperty("YFCXMLBinding.descriptionAttribute");
		return d == null ? getCodeAttribute() : d;
	}

	/**
	 * Fills the combo with the list of the model and selects the record whose code is the value; from then on
	 * the chosen code goes to the model at the field's name.
	 */
	public void initLookup(YFCPanel parentPnl, YFCElement model, boolean addEmpty, String value) {
		if (boundModel == null) {
			cmbLookup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!initializing) {
						updateModel(boundModel);
					}
				}
			});
		}
		boundModel = model;
		DefaultComboBoxModel cm = new DefaultComboBoxModel();
		if (addEmpty) {
			cm.addElement(emptyEntry);
		}
		String listName = (String) getClientProperty("YFCXMLBinding.listName");
		if (listName != null && model != null) {
			String childTag = listName.indexOf('@') >= 0 ? listName.substring(listName.lastIndexOf('@') + 1) : null;
			YFCElement list = YCPDomUtils.getElementForPath(listName, model);
			if (list != null) {
				for (Iterator i = list.getChildren(); i.hasNext();) {
					YFCElement e = (YFCElement) i.next();
					if (childTag == null || childTag.equals(e.getTagName())) {
						cm.addElement(e);
					}
				}
			}
		}
		initializing = true;
		try {
			cmbLookup.setModel(cm);
			setCurrentValue(value);
		} finally {
			initializing = false;
		}
	}

	/** Selects the record whose code is the value (none if no record has it). */
	public void setCurrentValue(String value) {
		for (int i = 0; i < cmbLookup.getItemCount(); i++) {
			Object o = cmbLookup.getItemAt(i);
			if (o instanceof YFCElement && value != null && value.equals(((YFCElement) o).getAttribute(getCodeAttribute()))) {
				cmbLookup.setSelectedIndex(i);
				return;
			}
		}
		cmbLookup.setSelectedIndex(cmbLookup.getItemCount() > 0 && cmbLookup.getItemAt(0) == emptyEntry ? 0 : -1);
	}

	/** The code of the selected record, or "" when none is selected. */
	public String getComboValue() {
		Object o = cmbLookup.getSelectedItem();
		String code = o instanceof YFCElement ? ((YFCElement) o).getAttribute(getCodeAttribute()) : null;
		return code == null ? "" : code;
	}

	public String getCurrentValue() {
		return getComboValue();
	}

	/** True when a record is chosen or validations are suppressed. */
	public boolean isValueValid() {
		return supressValidations || getComboValue().length() > 0;
	}

	/** Writes the chosen code to the model at the field's name ("xml:/...@Attr"). */
	public void updateModel(YFCElement model) {
		if (model != null && YFCTextXMLBinder.isBound(this)) {
			YFCTextXMLBinder.setValue(model, getName(), getComboValue());
		}
	}

	public void addActionListener(ActionListener l) {
		cmbLookup.addActionListener(l);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cmbLookup.setEnabled(enabled);
	}

	public void setCreateNewFormId(String s) {
		createNewFormId = s;
	}

	public String getCreateNewFormId() {
		return createNewFormId;
	}

	public void setSearchFormId(String s) {
		searchFormId = s;
	}

	public String getSearchFormId() {
		return searchFormId;
	}

	public void setCreateNewActionId(String s) {
		createNewActionId = s;
	}

	public void setSearchActionId(String s) {
		searchActionId = s;
	}

	public void setLookupSearchElement(String s) {
		lookupSearchElement = s;
	}

	public String getLookupSearchElement() {
		return lookupSearchElement;
	}

	public void setLookupCreateElement(String s) {
		lookupCreateElement = s;
	}

	public void setUseGenericSearch(boolean b) {
		useGenericSearch = b;
	}

	public void setMasterField(boolean b) {
		masterField = b;
	}

	public void setDisableCreateNew(boolean b) {
		disableCreateNew = b;
	}

	public void setAlwaysUseTextField(boolean b) {
		alwaysUseTextField = b;
	}

	public void setSupressValidations(boolean b) {
		supressValidations = b;
	}

	public void setAlwaysUseCombobox(boolean b) {
		alwaysUseCombobox = b;
	}
}
