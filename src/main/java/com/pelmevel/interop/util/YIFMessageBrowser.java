/*
 * Checks whether an agent criteria's JMS queue holds any message, without taking messages off it.
 * The constructor fetches the queue properties once. Each hasMessages call opens its own naming
 * context and connection, browses the queue and closes both.
 */
package com.pelmevel.interop.util;

import com.pelmevel.ycp.agent.server.YCPAgentTrigger;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Looks into the JMS queue of an agent criteria's service without taking messages off it, to see
 * whether the agent still has work waiting.
 */
public class YIFMessageBrowser {
	private final YFCElement props;

	public YIFMessageBrowser(String agentCriteriaId) {
		try {
			props = YCPAgentTrigger.getQueueProperties(agentCriteriaId);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public boolean hasMessages() {
		QueueConnection conn = null;
		InitialContext ic = null;
		try {
			ic = YCPAgentTrigger.getInitialContext(props);
			conn = YCPAgentTrigger.createConnection(ic, props);
			conn.start();
			// A browser never consumes, so the non-transacted, auto-acknowledge session commits
			// nothing.
			QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueBrowser browser = session.createBrowser((Queue) ic.lookup(YCPAgentTrigger.resolve(props.getAttribute("QName"))));
			// True on the first message seen; the rest of the queue is not read.
			return browser.getEnumeration().hasMoreElements();
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			// Closing the connection also closes the session and browser made from it.
			try {
				if (conn != null)
					conn.close();
				if (ic != null)
					ic.close();
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}
}
