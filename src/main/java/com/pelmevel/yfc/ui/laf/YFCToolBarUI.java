package com.pelmevel.yfc.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolBarUI;

/** Tool bar UI of the look and feel (named in its class defaults). */
public class YFCToolBarUI extends MetalToolBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new YFCToolBarUI();
	}
}
