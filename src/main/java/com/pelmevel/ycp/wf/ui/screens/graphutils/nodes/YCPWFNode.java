package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoText;
import com.nwoods.jgo.JGoView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPNodeText;
import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of a workflow graph: a box of one kind (its type code, see YCPFlowConsts) standing for an
 * element (a transaction, pipeline, condition ...), with a label and four ports: IN on the left, IN2
 * on top, OUT at the bottom and OUT2 on the right. Its unique index numbers it within its graph.
 */
public abstract class YCPWFNode extends JGoArea {

	public static final String[] PORT_IDS = { "IN", "IN2", "OUT", "OUT2" };

	private final YFCElement element;
	private final int type;
	private long uniqueIndex;
	private String oldKeyInfo;
	private YCPNodeText label;
	private final Map<String, YCPPort> ports = new LinkedHashMap<String, YCPPort>();

	protected YCPWFNode(YFCElement element, long uniqueIndex, int type) {
		this.element = element;
		this.uniqueIndex = uniqueIndex;
		this.type = type;
	}

	/** Sizes the node and adds its label and ports. */
	public void init() {
		setSize(getDefaultWidth(), getDefaultHeight());
		label = new YCPNodeText(getDefaultText());
		addObjectAtTail(label);
		for (int i = 0; i < PORT_IDS.length; i++) {
			YCPPort p = new YCPPort(PORT_IDS[i]);
			ports.put(PORT_IDS[i], p);
			addObjectAtTail(p);
		}
		layoutChildren();
	}

	public void layoutChildren() {
		if (label == null) {
			return;
		}
		label.setBoundingRect(getLeft() + 2, getTop() + 2, getWidth() - 4, getHeight() - 4);
		int cx = getLeft() + getWidth() / 2, cy = getTop() + getHeight() / 2;
		placePort("IN", getLeft(), cy);
		placePort("IN2", cx, getTop());
		placePort("OUT", cx, getTop() + getHeight());
		placePort("OUT2", getLeft() + getWidth(), cy);
	}

	private void placePort(String id, int x, int y) {
		YCPPort p = ports.get(id);
		p.setBoundingRect(x - p.getWidth() / 2, y - p.getHeight() / 2, p.getWidth(), p.getHeight());
	}

	public void paint(Graphics2D g, JGoView view) {
		g.setColor(getFillColor());
		g.fillRoundRect(getLeft(), getTop(), getWidth(), getHeight(), 10, 10);
		g.setColor(Color.black);
		g.drawRoundRect(getLeft(), getTop(), getWidth(), getHeight(), 10, 10);
		super.paint(g, view);
	}

	public int getType() {
		return type;
	}

	public YFCElement getElement() {
		return element;
	}

	public long getUniqueIndex() {
		return uniqueIndex;
	}

	public void setUniqueIndex(long indx) {
		uniqueIndex = indx;
	}

	/** The key of the node's element, or null when the node has no element or its kind no key. */
	public String getKey() {
		String attr = getKeyAttribute();
		return element == null || attr == null ? null : element.getAttribute(attr);
	}

	/** The UIKey of the node's element, or null. */
	public String getUIKey() {
		return element == null ? null : element.getAttribute("UIKey");
	}

	public JGoText getLabel() {
		return label;
	}

	public YCPPort getPort(String id) {
		return ports.get(id);
	}

	/** Notes the key saved for this node when its element is no longer known. */
	public void setOldKeyInfo(String info) {
		oldKeyInfo = info;
	}

	public String getOldKeyInfo() {
		return oldKeyInfo;
	}

	/** True for the nodes of an integration flow. */
	public boolean isFlowNode() {
		return false;
	}

	/** The attribute of the element holding its key; none by default. */
	protected String getKeyAttribute() {
		return null;
	}

	/** The element attributes tried in turn for the label. */
	protected String[] getTextAttributes() {
		return new String[0];
	}

	/** The label text when the element gives none: the resource text of this literal. */
	protected abstract String getDefaultLiteral();

	protected String getDefaultText() {
		String[] attrs = getTextAttributes();
		for (int i = 0; element != null && i < attrs.length; i++) {
			if (!YFCCommon.isVoid(element.getAttribute(attrs[i]))) {
				return element.getAttribute(attrs[i]);
			}
		}
		return YFCFrame.getString(getDefaultLiteral());
	}

	protected int getDefaultWidth() {
		return 100;
	}

	protected int getDefaultHeight() {
		return 50;
	}

	protected Color getFillColor() {
		return new Color(0xE0, 0xE8, 0xF8);
	}
}
