package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Starts an agent run on demand: the input's CriteriaId (or AgentCriteriaId) names the agent
 * criteria whose getJobs message is sent now, as the scheduled trigger does.
 */
public class YCPAgentHelper {
	private static final YCPAgentHelper helper = new YCPAgentHelper();

	public static YCPAgentHelper getAgentHelper() {
		return helper;
	}

	public void triggerAgent(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc == null ? null : inDoc.getDocumentElement();
		String criteriaId = in == null ? null : in.getAttribute("CriteriaId");
		if (YFCCommon.isVoid(criteriaId) && in != null)
			criteriaId = in.getAttribute("AgentCriteriaId");
		if (YFCCommon.isVoid(criteriaId))
			throw new YFCException("YFS10363", "CriteriaId must be passed");
		try {
			new YCPAgentTrigger(criteriaId).sendMessage();
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
