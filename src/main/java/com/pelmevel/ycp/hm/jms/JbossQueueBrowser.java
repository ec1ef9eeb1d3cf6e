package com.pelmevel.ycp.hm.jms;

import com.pelmevel.ycp.hm.QueueBrowser;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Reports the depth of a queue on a JBoss JMS server by browsing it. The JMS provider names the
 * connection factory in JNDI; the initial context factory is yfs.hm.jmsMonitorable.naming.factory.initial,
 * by default the JBoss naming client's.
 */
public class JbossQueueBrowser implements QueueBrowser {
	private String _jmsProvider;
	private String _providerURL;
	private String _queueName;

	public void setJmsProvider(String jmsProvider) {
		_jmsProvider = jmsProvider;
	}

	public void setProviderURl(String providerURL) {
		_providerURL = providerURL;
	}

	public void setQueuename(String queueName) {
		_queueName = queueName;
	}

	public long getQueueDepth() throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, YFSSystem.getProperty(
				"yfs.hm.jmsMonitorable.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory"));
		env.put(Context.PROVIDER_URL, _providerURL);
		InitialContext ctx = new InitialContext(env);
		Connection conn;
		try {
			conn = ((ConnectionFactory) ctx.lookup(_jmsProvider)).createConnection();
		} catch (Exception ex) {
			ctx.close();
			throw ex;
		}
		try {
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			javax.jms.QueueBrowser qb = session.createBrowser((Queue) ctx.lookup(_queueName));
			long count = 0;
			for (Enumeration e = qb.getEnumeration(); e.hasMoreElements(); e.nextElement())
				count++;
			qb.close();
			return count;
		} finally {
			conn.close();
			ctx.close();
		}
	}
}
