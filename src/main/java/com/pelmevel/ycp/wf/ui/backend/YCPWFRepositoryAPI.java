package com.pelmevel.ycp.wf.ui.backend;

import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dom.YFCDocument;

/** The servlet the server and agent criteria screens post to: the servers and the agent criteria run on a server. */
public class YCPWFRepositoryAPI extends YCPGenericMasterData {

	/** The agent criteria of the server AgentCriteria@ServerKey. */
	public YFCDocument getFlowListForServer(YFCDocument inDoc) {
		YFCDocument in = YFCDocument.createDocument("AgentCriteria");
		in.getDocumentElement().setAttribute("ServerKey", inDoc.getDocumentElement().getAttribute("ServerKey"));
		return YCPEntityApi.getInstance().invoke(getContext(), "listAgentCriteria", in);
	}

	/** The servers matching Server@ServerKey (ServerName, Terminate, WaitTime, ...). */
	public YFCDocument getServerDetailList(YFCDocument inDoc) {
		YFCDocument in = YFCDocument.createDocument("Server");
		in.getDocumentElement().setAttribute("ServerKey", inDoc.getDocumentElement().getAttribute("ServerKey"));
		return YCPEntityApi.getInstance().invoke(getContext(), "listServer", in);
	}
}
