package com.pelmevel.yfc.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

/** Tree UI of the look and feel (named in its class defaults). */
public class YFCTreeUI extends MetalTreeUI {

	public static ComponentUI createUI(JComponent c) {
		return new YFCTreeUI();
	}
}
