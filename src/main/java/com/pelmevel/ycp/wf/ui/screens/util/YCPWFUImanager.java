package com.pelmevel.ycp.wf.ui.screens.util;

import java.awt.Color;

/** The colours of the workflow graph screens. */
public class YCPWFUImanager {

	/** The paper of a graph the user may change. */
	public static Color getPaperColor() {
		return Color.white;
	}

	/** The paper of a read-only graph. */
	public static Color getProtectedPaperColor() {
		return new Color(0xF0, 0xF0, 0xF0);
	}
}
