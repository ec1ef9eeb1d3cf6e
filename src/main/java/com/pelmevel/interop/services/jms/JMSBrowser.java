/*
 * Lets a caller browse messages on a JMS queue without consuming them. The constructor only stores
 * the JNDI context, the connection and the transport properties. initialize must run first: it
 * looks up the queue, opens a transacted session and creates a browser with the configured message
 * selector. hasMoreMessages and stopService then use that browser and session, so both depend on a
 * successful initialize.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceBrowser;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Connection;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.NamingException;

public class JMSBrowser implements ServiceBrowser
{
    /** LOG CATEGORY */
    private static YFCLogCategory cat = YFCLogCategory.instance(JMSBrowser.class);

    /**
     * session, browser and queue stay null until setUpConnection assigns them.
     */
    private Session session;
    private QueueBrowser browser;
    private Queue queue; 
	private JMSTransportProperties txnProps;
	private final Connection qConnection;
	private final Context ctx;

	public JMSBrowser(Context ctx, Connection c, JMSTransportProperties properties) throws MessagingException, ServiceException {
		this.txnProps = properties;
		this.ctx = ctx;
		this.qConnection = c;
	}
	
	public void startService() {
		// NoOp
	}

	public ServiceDescriptor getServiceDescriptor() {
		return null;
	}

	/**
	 * This method returns whether or not there are any more messages to be browsed.
	 * @return TRUE if there are ServiceMessages left in the source and false otherwise
	 */
	@Override
	public boolean hasMoreMessages() {
		try{
			// Each call asks the browser for a fresh enumeration, so the result says whether at
			// least one matching message is on the queue now; it does not move a cursor.
			Enumeration e = browser.getEnumeration();
			return e.hasMoreElements();
		}catch(JMSException e){
			cat.fatal("JMS Exception while reading messages from the JMSBrowser", e);
			Exception le = e.getLinkedException();
			if(le != null){
				cat.fatal("Linked exception was: ", le);
			}
			// A JMS failure is logged and reported as no more messages, not thrown.
			return false;
		}
    }

    
	/**
	 * Sets up the queue session and the browser.
	 * @throws MessagingException 
	 */
    public void initialize() throws MessagingException {
        try {
            cat.debug("Setting up a message browser");
            setUpConnection();
        }
        catch(NamingException e) {
           cat.fatal("Naming exception while configuring JMS Consumer", e);
           // Only the exception text is carried into the MessagingException.
           throw new MessagingException(e.toString());
        }
        catch(JMSException e) {
            cat.fatal("JMS Exception while configuring JMS Consumer");
    		Exception le = e.getLinkedException();
    		if(le != null){
                cat.fatal("Linked exception\twas: ", le);
    		}
        throw new MessagingException(e, "JMSBrowser1");        
        }      
        cat.debug("Successfully created a message browser");
    }

    public void stopService() {
        try{
            // The inner finally closes the session even if closing the browser throws; either
            // failure is logged and not rethrown.
            try{
                browser.close();
            }finally{
                session.close();
            }
        }catch(JMSException e){
        	cat.fatal("Could not stop browser", e);
    		Exception le = e.getLinkedException();
    		if(le != null){
                cat.fatal("Linked exception\twas: ", le);
    		}
        }
    }
    
	/**
	 * @throws NamingException 
	 * @throws JMSException 
	 */
	private void setUpConnection() throws NamingException, JMSException {
        cat.debug("Looking up queue " + txnProps.getMainQueueName() + " via JNDI");
		queue = (Queue) ctx.lookup(txnProps.getMainQueueName());
		cat.assertLog(null != queue, "Could not retrieve queue from JNDI");
		
		cat.debug("Creating a queue session");
		// Because the session is transacted, the JMS acknowledge mode argument is ignored.
		session = qConnection.createSession(true, Session.AUTO_ACKNOWLEDGE);
		cat.assertLog(null != session, "Could not create a queue session");
		
		cat.debug("Creating a receiver for: " + txnProps.getTransactionName() + " with selector:\n" + txnProps.getMessageSelector());
		try {
			browser = session.createBrowser(queue, txnProps.getMessageSelector());
		} catch (JMSException e) {
			// A failed browser creation closes the session just opened so it is not left dangling,
			// then rethrows the original exception.
			try {
				session.close();
			} catch (JMSException ce) {
				cat.debug("Could not close queue session: " + ce);
			}
			throw e;
		}
		cat.assertLog(null != browser, "Could not create a queue receiver");
	}
}
