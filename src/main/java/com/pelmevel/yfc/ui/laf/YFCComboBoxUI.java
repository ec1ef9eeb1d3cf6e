/*
 * Metal combo box UI whose popup, once shown, scrolls its list so the selected item is in view.
 */
package com.pelmevel.yfc.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class YFCComboBoxUI extends MetalComboBoxUI {

	public YFCComboBoxUI() {
	}

	public void installUI(JComponent comp) {
		super.installUI(comp);
	}

	public void uninstallUI(JComponent comp) {
		super.uninstallUI(comp);
	}

	public static ComponentUI createUI(JComponent c) {
		return new YFCComboBoxUI();
	}

	protected ComboPopup createPopup() {
		BasicComboPopup popup = new BasicComboPopup(comboBox) {

			@Override
			public void show() {
				super.show();
				// getSelectedIndex returns -1 when nothing is selected, and the scroll is skipped
				// then.
				if (-1 != comboBox.getSelectedIndex()) list.ensureIndexIsVisible(comboBox.getSelectedIndex());
			}
		};
		// Sets the combo box as the popup's accessible parent for assistive tools.
		popup.getAccessibleContext().setAccessibleParent(comboBox);
		return popup;
	}
}
