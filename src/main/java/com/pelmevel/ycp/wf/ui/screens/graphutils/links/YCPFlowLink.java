package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPFlowView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A link of an integration flow (type 1080), standing for the flow's Link element, labelled with its
 * LinkText; it knows the flow view that shows it.
 */
public class YCPFlowLink extends YCPWFLink {

	private YCPFlowView ownerView;

	public YCPFlowLink(YCPPort from, YCPPort to, YFCElement linkElem) {
		super(from, to, YCPFlowConsts.FLOW_LINK, linkElem);
	}

	public void setOwnerView(YCPFlowView view) {
		ownerView = view;
	}

	public YCPFlowView getOwnerView() {
		return ownerView;
	}

	protected String getKeyAttribute() {
		return "Id";
	}

	protected String getDefaultText() {
		return getElement() == null ? "" : getElement().getAttribute("LinkText", "");
	}
}
