package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model over the child elements of a list element: each entry shows the description
 * attribute and stands for the code attribute.
 */
public class YFCXMLComboModel extends DefaultComboBoxModel {

	/** One entry; shows its element's description as the element has it when shown (else its code). */
	public static class Item {
		final String code;
		final YFCElement element;
		final String descriptionAttribute;

		Item(String code, YFCElement element, String descriptionAttribute) {
			this.code = code;
			this.element = element;
			this.descriptionAttribute = descriptionAttribute;
		}

		public String getCode() {
			return code;
		}

		public String toString() {
			String desc = element.getAttribute(descriptionAttribute);
			return desc == null || desc.length() == 0 ? code : desc;
		}
	}

	public YFCXMLComboModel(YFCElement listElement, String codeAttribute, String descriptionAttribute) {
		if (listElement != null) {
			Iterator i = listElement.getChildren();
			while (i.hasNext()) {
				YFCElement e = (YFCElement) i.next();
				addElement(new Item(e.getAttribute(codeAttribute), e, descriptionAttribute));
			}
		}
	}

	/** The code of the selected entry, or "" when nothing is selected. */
	public String getSelectedCode() {
		Object sel = getSelectedItem();
		return sel instanceof Item ? ((Item) sel).code : "";
	}

	/** Selects the entry with the code; an unknown code clears the selection. */
	public void setSelectedCode(String code) {
		for (int i = 0; i < getSize(); i++) {
			Item item = (Item) getElementAt(i);
			if (item.code.equals(code)) {
				setSelectedItem(item);
				return;
			}
		}
		setSelectedItem(null);
	}
}
