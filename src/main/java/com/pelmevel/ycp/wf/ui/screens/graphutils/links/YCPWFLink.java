package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoText;
import com.nwoods.jgo.JGoView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPNodeText;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPWFNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

/**
 * A link of a workflow graph between two node ports, of one kind (its type code, see YCPFlowConsts),
 * standing for an element (a status, a flow link ...) or a value, with a label that initLink places
 * at the middle of the route.
 */
public abstract class YCPWFLink extends JGoLink {

	private final int type;
	private final YFCElement element;
	private final YCPNodeText label = new YCPNodeText("");

	protected YCPWFLink(YCPPort from, YCPPort to, int type, YFCElement element) {
		super(from, to);
		this.type = type;
		this.element = element;
	}

	/** Sets the label text and puts the label at the middle of the route. */
	public void initLink() {
		label.setText(getDefaultText());
		List<Point> r = getRoute();
		Point a = r.get((r.size() - 1) / 2), b = r.get(r.size() / 2);
		label.setBoundingRect((a.x + b.x) / 2, (a.y + b.y) / 2, 0, 0);
	}

	public int getType() {
		return type;
	}

	public YFCElement getElement() {
		return element;
	}

	/** The key of the link's element, or the value the link stands for. */
	public String getKey() {
		String attr = getKeyAttribute();
		return element == null || attr == null ? null : element.getAttribute(attr);
	}

	public String getUIKey() {
		return element == null ? null : element.getAttribute("UIKey");
	}

	public JGoText getLabel() {
		return label;
	}

	public String getLabelText() {
		return label.getText();
	}

	public YCPWFNode getFromNode() {
		return (YCPWFNode) getFromPort().getParent();
	}

	public YCPWFNode getToNode() {
		return (YCPWFNode) getToPort().getParent();
	}

	protected String getKeyAttribute() {
		return null;
	}

	protected String getDefaultText() {
		return "";
	}

	public void paint(Graphics2D g, JGoView view) {
		super.paint(g, view);
		if (getLabelText().length() > 0) {
			FontMetrics fm = g.getFontMetrics();
			g.drawString(getLabelText(), label.getLeft() - fm.stringWidth(getLabelText()) / 2, label.getTop());
		}
	}
}
