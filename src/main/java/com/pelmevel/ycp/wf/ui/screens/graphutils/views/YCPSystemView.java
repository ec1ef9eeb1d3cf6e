package com.pelmevel.ycp.wf.ui.screens.graphutils.views;

import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPWFGraph;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

/**
 * Shows the systems (servers) of an installation and the connectors between them. The systems
 * configuration holds System and Connector elements named by their UIKey.
 */
public class YCPSystemView extends YCPWFView {

	private static final long serialVersionUID = 1L;

	private final YFCElement systemsElem;

	public YCPSystemView(YCPWFGraph graph, YFCElement systemsElem) {
		super(graph);
		this.systemsElem = systemsElem;
	}

	public YFCElement getSystemElem(String uiKey) {
		return find("System", uiKey);
	}

	public YFCElement getConnectorElem(String uiKey) {
		return find("Connector", uiKey);
	}

	private YFCElement find(String tag, String uiKey) {
		YFCNodeList lst = systemsElem.getElementsByTagName(tag);
		for (int i = 0; uiKey != null && i < lst.getLength(); i++) {
			YFCElement e = (YFCElement) lst.item(i);
			if (uiKey.equals(e.getAttribute("UIKey"))) {
				return e;
			}
		}
		return null;
	}
}
