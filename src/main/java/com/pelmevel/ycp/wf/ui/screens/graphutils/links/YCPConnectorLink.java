package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

/** A link of the system view between a system and a connector (type 1070); its element may be null. */
public class YCPConnectorLink extends YCPWFLink {

	public YCPConnectorLink(YCPPort from, YCPPort to, YFCElement connector) {
		super(from, to, YCPFlowConsts.CONNECTOR_LINK, connector);
	}
}
