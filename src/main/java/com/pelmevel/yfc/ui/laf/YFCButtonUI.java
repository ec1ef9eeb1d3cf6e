/*
 * Metal button UI that, after normal installation, restyles buttons whose YFC-ActionButton client
 * property is Boolean true or the string "true". Such buttons get an icon, the
 * InnerPanel.titleForeground color and an unfilled content area, and an ampersand in their label
 * is turned into a mnemonic.
 */
package com.pelmevel.yfc.ui.laf;

import com.pelmevel.yfc.ui.exui.YFCXUIPanel;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

public class YFCButtonUI extends MetalButtonUI {

	public YFCButtonUI() {
	}


	public static ComponentUI createUI(JComponent c) {
		return new YFCButtonUI();
	}

	private void setActionLF(JComponent c) {
		Object flag = c.getClientProperty("YFC-ActionButton");
		Boolean isAction = null;
		// A missing property is null, and Boolean.valueOf reads null as false, so plain buttons
		// keep the standard look.
		if (flag instanceof Boolean) isAction = (Boolean) flag;
		else isAction = Boolean.valueOf((String) flag);
		if (isAction.booleanValue()) {
			JButton btn = (JButton) c;
			setActionButtonLF(btn);
		}
	}

	public static void setActionButtonLF(JButton btn) {
		btn.setIcon(YFCXUIPanel.getIcon("/yfcicons/action.gif"));
		btn.setForeground(UIManager.getColor("InnerPanel.titleForeground"));
		btn.setContentAreaFilled(false);
		setLabelAndMnemonic(btn);
	}

	private static void setLabelAndMnemonic(JButton btn) {
		String label = btn.getText();
		// Only the first ampersand counts, and a trailing one is left in place; "&Save" becomes
		// "Save" with mnemonic 'S', and "Sa&ve" becomes "Save" with 'v'.
		int pos = label.indexOf('&');
		if (pos != -1 && pos + 1 < label.length()) {
			char mnemonicChar = label.charAt(pos + 1);
			String newLabel = pos != 0 ? label.substring(0, pos) + label.substring(pos + 1) : label.substring(pos + 1);
			btn.setText(newLabel);
			btn.setMnemonic(mnemonicChar);
		}
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		setActionLF(c);
	}
}
