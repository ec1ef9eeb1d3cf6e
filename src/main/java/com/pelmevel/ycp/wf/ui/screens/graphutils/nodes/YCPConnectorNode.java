package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.nwoods.jgo.JGoView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A small round connector (type 80) that carries links on to or in from another part of the graph;
 * its key is its direction.
 */
public class YCPConnectorNode extends YCPWFNode {

	private final int direction;

	public YCPConnectorNode(long indx, int direction) {
		super(null, indx, YCPFlowConsts.CONNECTOR_NODE);
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public String getKey() {
		return String.valueOf(direction);
	}

	protected String getDefaultText() {
		return "";
	}

	protected String getDefaultLiteral() {
		return "Connector";
	}

	protected int getDefaultWidth() {
		return 20;
	}

	protected int getDefaultHeight() {
		return 20;
	}

	public void paint(Graphics2D g, JGoView view) {
		g.setColor(new Color(0xD0, 0xD0, 0xD0));
		g.fillOval(getLeft(), getTop(), getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawOval(getLeft(), getTop(), getWidth(), getHeight());
	}
}
