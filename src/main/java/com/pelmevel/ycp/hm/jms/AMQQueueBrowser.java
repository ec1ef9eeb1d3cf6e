/*
 * Counts the messages on a JMS queue by browsing it through JNDI. getQueueDepth builds an initial
 * context from the provider URL. It looks up the connection factory and the queue by the names
 * stored by the setters, so the setters must be called first. It then steps through a browser's
 * enumeration. main prints one count for a sample queue.
 */
package com.pelmevel.ycp.hm.jms;

import com.pelmevel.ycp.hm.QueueBrowser;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.activemq.ActiveMQQueueBrowser;

public class AMQQueueBrowser implements QueueBrowser {
	private String _queueName;
	private String _queueConnectionFactory;
	private String _providerURL;

	

	@Override
	public long getQueueDepth() throws Exception {
		long count = 0;
		Hashtable<Object,Object> env = new Hashtable<Object,Object>();
		// The ActiveMQ JNDI factory resolves both lookups below, so _queueConnectionFactory and
		// _queueName hold JNDI names on that provider.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.activemq.jndi.ActiveMQInitialContextFactory");
		env.put(Context.PROVIDER_URL, _providerURL);
		InitialContext icf = new InitialContext(env);
		try {
		ConnectionFactory qconfactory = (ConnectionFactory) icf.lookup(_queueConnectionFactory);
		Connection qconn = qconfactory.createConnection();
		try {
		// a browser of a connection that is not started sees no message
		qconn.start();
		Session qsession = qconn.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Destination queue = (Destination) icf.lookup(_queueName);
		ActiveMQQueueBrowser qb = (ActiveMQQueueBrowser) qsession.createBrowser((Queue) queue);
		Enumeration e = qb.getEnumeration();
	    // Browsing leaves the messages on the queue. The depth is the number of elements the
	    // enumeration yields, so a queue of 500 messages takes 500 steps.
	    while (e.hasMoreElements()) {
	       e.nextElement();
	      count ++;
	    }
	    qb.close();	
	    qsession.close();
	    qconn.close();
	    return count;
		} finally {
			// closing the connection also closes its session and browser
			qconn.close();
		}
		} finally {
			icf.close();
		}
	}
	
	public void setQueueName(String queueName){
		_queueName = queueName;
	}
	
	public void setProviderURL(String providerURL){
		_providerURL = providerURL;
	}
	
	public void setQueueConnectionFactory(String queueConnectionFactory){
		_queueConnectionFactory = queueConnectionFactory;
	}	

	public static void main(String[] args) throws Exception {
		AMQQueueBrowser qb = new  AMQQueueBrowser();
		qb.setQueueName("dynamicQueues/test");
		// The yfs.hm.amq.providerURL system property supplies the provider URL when it is set;
		// otherwise the built-in default is used.
		qb.setProviderURL(System.getProperty("yfs.hm.amq.providerURL", "tcp://10.10.20.81:54847"));
		qb.setQueueConnectionFactory("ConnectionFactory");

		System.out.println(qb.getQueueDepth());
	}

}
