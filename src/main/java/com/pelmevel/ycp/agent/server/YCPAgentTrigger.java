/*
 * Starts one run of an agent by putting a getJobs message on the JMS queue of the agent's service.
 * sendMessage finds the flow whose FLOW_NAME equals the given criteria name. It builds the message
 * from the flow's first agent criteria record and takes the queue settings from the first sub-flow
 * Properties element that has a QName. These reads all run in a "system" context that is closed
 * before anything is sent. The static helpers resolve "${...}" values, build the JNDI context with
 * defaults, open the queue connection and read a flow's queue Properties for other callers. main
 * reads the name from "-criteria".
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.customdb.YFS_Agent_CriteriaImpl;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Starts one run of an agent: builds the "Get" message of the agent criteria named by the flow
 * name (FlowName and TransactionKey on the root, the criteria as AgentDetails/MessageXml) and puts
 * it on the JMS queue the agent's service listens on, as named by the Properties of its sub flow.
 */
public class YCPAgentTrigger {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPAgentTrigger.class);

	/**
	 * Matched against FLOW_NAME and copied into the message root as FlowName.
	 */
	private String _flowName;

	public YCPAgentTrigger(String flowName) {
		_flowName = flowName;
	}

	/**
	 * The context is closed in the finally block even when a lookup throws. The JMS send then runs
	 * after the database work has ended.
	 */
	public void sendMessage() throws Exception {
		YFSContext ctx = new YCPContext("system", "system");
		YFCDocument message;
		YFCElement props;
		try {
			YFS_Flow flow = getFlow(ctx);
			message = getMessage(ctx, flow);
			props = getTransportProperties(ctx, flow);
		} finally {
			ctx.close();
		}
		send(props, message.getString());
	}

	private YFS_Flow getFlow(YFSContext ctx) {
		YFS_Flow flow = YFS_FlowDBHome.getInstance().selectWithWhere(ctx,
				new PLTQueryBuilder(true).appendString("FLOW_NAME", "=", _flowName));
		if (flow == null)
			throw new YFCException("YFS10363", "No agent criteria " + _flowName);
		return flow;
	}

	/**
	 * The getJobs message: the criteria's Name/Value pairs become the attributes of MessageXml,
	 * with Action "Get" unless the criteria set one.
	 */
	YFCDocument getMessage(YFSContext ctx, YFS_Flow flow) {
		// The limit of 1 means only the first criteria record of the flow is used.
		List list = YFS_Agent_CriteriaDBHome.getInstance().listWithWhere(ctx,
				new PLTQueryBuilder(true).appendString("FLOW_KEY", "=", flow.getFlowKey()), 1);
		YFCDocument doc = YFCDocument.createDocument("Message");
		YFCElement root = doc.getDocumentElement();
		root.setAttribute("FlowName", _flowName);
		YFCElement details = root.createChild("AgentDetails");
		YFCElement crit;
		// With no record, or an empty Message_Xml, a bare MessageXml element is sent and gets only
		// the default Action.
		if (list.isEmpty() || YFCCommon.isVoid(((YFS_Agent_Criteria) list.get(0)).getMessage_Xml())) {
			crit = doc.createElement("MessageXml");
		} else {
			crit = ((YFS_Agent_CriteriaImpl) list.get(0)).getMessageXMLForAgent(doc);
		}
		// A criteria that sets its own Action, such as "GetAndExecute", keeps it.
		if (YFCCommon.isVoid(crit.getAttribute("Action")))
			crit.setAttribute("Action", "Get");
		// TransactionKey is copied up to the root only when the criteria supplies it.
		if (!YFCCommon.isVoid(crit.getAttribute("TransactionKey")))
			root.setAttribute("TransactionKey", crit.getAttribute("TransactionKey"));
		details.appendChild(crit);
		return doc;
	}

	/**
	 * The first Properties element of the agent's sub flow config that names a queue.
	 */
	private YFCElement getTransportProperties(YFSContext ctx, YFS_Flow flow) {
		List subFlows = YFS_SubFlowDBHome.getInstance().listWithWhere(ctx,
				new PLTQueryBuilder(true).appendString("FLOW_KEY", "=", flow.getFlowKey()), Integer.MAX_VALUE);
		for (Iterator i = subFlows.iterator(); i.hasNext();) {
			YFS_SubFlow sf = (YFS_SubFlow) i.next();
			if (YFCCommon.isVoid(sf.getConfigXML()))
				continue;
			YFCDocument config = YFCDocument.getDocumentFor(sf.getConfigXML());
			for (Iterator j = config.getDocumentElement().getElementsByTagName("Properties").iterator(); j.hasNext();) {
				YFCElement p = (YFCElement) j.next();
				if (!YFCCommon.isVoid(p.getAttribute("QName")))
					return p;
			}
		}
		throw new YFCException("YFS10363", "No queue configured for agent " + _flowName);
	}

	/**
	 * Only a value that is wholly "${name}" is replaced. For example, "${agent.queue}" becomes
	 * YFSSystem.getProperty("agent.queue"), while "q${x}" and null come back unchanged.
	 */
	public static String resolve(String value) {
		if (value != null && value.startsWith("${") && value.endsWith("}"))
			return YFSSystem.getProperty(value.substring(2, value.length() - 1));
		return value;
	}

	private static String attr(YFCElement p, String name, String dflt) {
		// The default applies when the attribute is void or its "${...}" property resolves to
		// void.
		String v = resolve(p.getAttribute(name));
		return YFCCommon.isVoid(v) ? dflt : v;
	}

	/**
	 * The JNDI context the agent's queue is found in, with the same defaults as the JMS transport
	 * that reads these Properties.
	 */
	public static InitialContext getInitialContext(YFCElement p) throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, attr(p, "ICF", "org.apache.activemq.jndi.ActiveMQInitialContextFactory"));
		env.put(Context.PROVIDER_URL, attr(p, "ProviderURL", "tcp://localhost:61616"));
		return new InitialContext(env);
	}

	public static QueueConnection createConnection(InitialContext ic, YFCElement p) throws Exception {
		// The factory's JNDI name comes from QCF, defaulting to "ConnectionFactory".
		return ((QueueConnectionFactory) ic.lookup(attr(p, "QCF", "ConnectionFactory"))).createQueueConnection();
	}

	/**
	 * The transport Properties (queue, JNDI settings) of the agent criteria's service.
	 */
	public static YFCElement getQueueProperties(String flowName) throws Exception {
		// This opens its own system context, separate from sendMessage, and closes it before the
		// Properties element is returned.
		YFSContext ctx = new YCPContext("system", "system");
		try {
			YCPAgentTrigger t = new YCPAgentTrigger(flowName);
			return t.getTransportProperties(ctx, t.getFlow(ctx));
		} finally {
			ctx.close();
		}
	}

	private void send(YFCElement p, String text) throws Exception {
		InitialContext ic = getInitialContext(p);
		QueueConnection conn = null;
		try {
			conn = createConnection(ic, p);
			// Non-transacted with AUTO_ACKNOWLEDGE, so the message goes out when send returns,
			// with no commit step.
			QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// QName is resolved as well, so the queue's JNDI name may come from a system property.
			Queue queue = (Queue) ic.lookup(resolve(p.getAttribute("QName")));
			QueueSender sender = session.createSender(queue);
			sender.send(session.createTextMessage(text));
			cat.debug("Sent getJobs message for " + _flowName + " to " + queue);
		} finally {
			// conn stays null when createConnection throws, so only the JNDI context is closed
			// then.
			if (conn != null)
				conn.close();
			ic.close();
		}
	}

	/**
	 * Usage: YCPAgentTrigger -criteria &lt;AgentCriteriaId&gt;
	 */
	public static void main(String[] args) throws Exception {
		String criteria = null;
		// The bound i + 1 < args.length ignores a trailing "-criteria" that has no value. When the
		// flag appears twice, the last one wins: "-criteria A -criteria B" gives B.
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-criteria".equals(args[i]))
				criteria = args[i + 1];
		}
		if (criteria == null) {
			System.out.println("Usage: YCPAgentTrigger -criteria <AgentCriteriaId>");
			return;
		}
		new YCPAgentTrigger(criteria).sendMessage();
	}
}
