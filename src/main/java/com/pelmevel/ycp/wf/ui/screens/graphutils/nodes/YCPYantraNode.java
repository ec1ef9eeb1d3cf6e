package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

import java.awt.Color;

/** The application box of the system view (type 120), sized as saved (0 keeps the default size). */
public class YCPYantraNode extends YCPWFNode {

	private final int height;
	private final int width;

	public YCPYantraNode(long indx, int height, int width) {
		super(null, indx, YCPFlowConsts.APPLICATION_NODE);
		this.height = height;
		this.width = width;
	}

	protected String getDefaultLiteral() {
		return "Application";
	}

	protected Color getFillColor() {
		return new Color(0xD0, 0xD8, 0xF0);
	}

	protected int getDefaultWidth() {
		return width > 0 ? width : 200;
	}

	protected int getDefaultHeight() {
		return height > 0 ? height : 100;
	}
}
