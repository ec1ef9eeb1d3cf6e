package com.pelmevel.ycp.wf.ui.screens.graphutils.views;

import com.nwoods.jgo.JGoObject;
import com.nwoods.jgo.JGoViewEvent;
import com.nwoods.jgo.JGoViewListener;
import com.pelmevel.ycp.wf.ui.screens.YCPWFDocumentTypeGraphsBehavior;
import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPWFGraph;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPDocumentTypeNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPIconNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPProcessTypeNode;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Shows the document type hierarchy of one base document type over its swim lanes (the SwimLanes of
 * the graph XML, top down). Selecting a node hands its element to the behaviour and enables the
 * node's actions on the owner form; double clicking a document type opens it, double clicking a
 * process type opens its process model.
 */
public class YCPDocumentTypesView extends YCPWFView implements JGoViewListener {

	private static final long serialVersionUID = 1L;

	private final String baseDocType;
	private YFCElement graphXML;
	private YFCPanel ownerPanel;
	private YCPWFDocumentTypeGraphsBehavior behavior;

	public YCPDocumentTypesView(YCPWFGraph graph, YFCElement graphXML, String baseDocType) {
		super(graph);
		this.graphXML = graphXML;
		this.baseDocType = baseDocType;
		addViewListener(this);
	}

	public void setOwnerPanel(YFCPanel panel) {
		ownerPanel = panel;
	}

	public void setBehavior(YCPWFDocumentTypeGraphsBehavior b) {
		behavior = b;
	}

	/**
	 * Rebuilds the graph from the XML. The XML's ModifyFlag is copied to each node's element, so
	 * read-only nodes offer only the actions that change nothing.
	 */
	public void loadGraph(YFCElement xml) {
		graphXML = xml;
		String modifyFlag = xml.getAttribute("ModifyFlag");
		YFCNodeList nodes = xml.getElementsByTagName(YCPWFGraph.XML_NODE);
		for (int i = 0; modifyFlag != null && i < nodes.getLength(); i++) {
			YFCElement data = ((YFCElement) nodes.item(i)).getFirstChildElement();
			if (data != null) {
				data.setAttribute("ModifyFlag", modifyFlag);
			}
		}
		getSelection().clearSelection();
		getGraph().setUIXML(xml, this);
	}

	public void viewChanged(JGoViewEvent e) {
		JGoObject obj = e.getJGoObject();
		if (e.getHint() == JGoViewEvent.SELECTION_GAINED && obj instanceof YCPIconNode) {
			YCPIconNode node = (YCPIconNode) obj;
			if (behavior != null) {
				behavior.setSelectedElement(baseDocType, node.getElement(), node);
			}
			String[] actions = node.getActionsForNode();
			enableActions(actions == null ? new String[0] : actions);
		} else if (e.getHint() == JGoViewEvent.SELECTION_LOST && getSelection().isEmpty()) {
			if (behavior != null) {
				behavior.setSelectedElement(baseDocType, null, null);
			}
			enableActions(new String[0]);
		} else if (e.getHint() == JGoViewEvent.DOUBLE_CLICKED && behavior != null) {
			if (obj instanceof YCPProcessTypeNode) {
				behavior.dblClickProcessTypeActionPerformed(((YCPProcessTypeNode) obj).getElement());
			} else if (obj instanceof YCPDocumentTypeNode && ((YCPDocumentTypeNode) obj).getActionsForNode() != null) {
				behavior.dblClickDocTypeActionPerformed(((YCPDocumentTypeNode) obj).getElement());
			}
		}
	}

	private void enableActions(String[] actions) {
		if (ownerPanel != null) {
			ownerPanel.enableActions(actions);
		}
	}

	/** Draws the swim lanes as bands across the view, each with its label; Filled="Y" lanes are shaded. */
	protected void paintBackgroundDecorations(Graphics2D g) {
		YFCNodeList lanes = graphXML == null ? null : graphXML.getElementsByTagName("SwimLane");
		int y = 0;
		int w = (int) (getWidth() / getScale());
		for (int i = 0; lanes != null && i < lanes.getLength(); i++) {
			YFCElement lane = (YFCElement) lanes.item(i);
			int h = lane.getIntAttribute("Height");
			if ("Y".equals(lane.getAttribute("Filled"))) {
				g.setColor(new Color(0xF4, 0xF4, 0xF4));
				g.fillRect(0, y, w, h);
			}
			g.setColor(Color.gray);
			g.drawLine(0, y + h, w, y + h);
			g.drawString(lane.getAttribute("Label", ""), 5, y + 15);
			y += h;
		}
	}
}
