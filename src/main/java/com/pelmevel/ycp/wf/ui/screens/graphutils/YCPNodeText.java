package com.pelmevel.ycp.wf.ui.screens.graphutils;

import com.nwoods.jgo.JGoText;

/**
 * The label of a workflow node or link. replace swaps every occurrence of a string in a buffer, which
 * the graph uses to store line breaks as "&lt;br&gt;" in its XML.
 */
public class YCPNodeText extends JGoText {

	public YCPNodeText(String text) {
		super(text);
		setSelectable(false);
	}

	public static void replace(StringBuffer buf, String from, String to) {
		int i = buf.indexOf(from);
		while (i >= 0) {
			buf.replace(i, i + from.length(), to);
			i = buf.indexOf(from, i + to.length());
		}
	}
}
