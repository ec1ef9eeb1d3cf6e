package com.pelmevel.yfc.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/** Table UI of the look and feel (named in its class defaults). */
public class YFCTableUI extends BasicTableUI {

	public static ComponentUI createUI(JComponent c) {
		return new YFCTableUI();
	}
}
