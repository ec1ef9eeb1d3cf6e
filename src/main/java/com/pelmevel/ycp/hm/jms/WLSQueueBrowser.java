package com.pelmevel.ycp.hm.jms;

import com.pelmevel.ycp.hm.QueueBrowser;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Reports the depth of a queue on a WebLogic JMS server by browsing it. The queue is looked up by the
 * caller; the connection factory is the server's default one, looked up through the given initial
 * context factory and provider URL.
 */
public class WLSQueueBrowser implements QueueBrowser {
	private static final String CONNECTION_FACTORY = "weblogic.jms.ConnectionFactory";
	private String _providerURL;
	private String _icf;
	private Destination _queue;

	public void setProviderURL(String providerURL) {
		_providerURL = providerURL;
	}

	public void setICF(String icf) {
		_icf = icf;
	}

	public void setQueue(Destination queue) {
		_queue = queue;
	}

	public long getQueueDepth() throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, _icf);
		env.put(Context.PROVIDER_URL, _providerURL);
		InitialContext ctx = new InitialContext(env);
		QueueConnection qconn = null;
		try {
			qconn = ((QueueConnectionFactory) ctx.lookup(CONNECTION_FACTORY)).createQueueConnection();
			QueueSession qsession = qconn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			javax.jms.QueueBrowser qb = qsession.createBrowser((Queue) _queue);
			long count = 0;
			for (Enumeration e = qb.getEnumeration(); e.hasMoreElements(); e.nextElement())
				count++;
			qb.close();
			return count;
		} finally {
			if (qconn != null)
				qconn.close();
			ctx.close();
		}
	}
}
