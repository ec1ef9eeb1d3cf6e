package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import javax.jms.JMSException;

import org.w3c.dom.Document;

/**
 * @see com.pelmevel.interop.services.jms.JMSTransportProperties
 */
class JMSCallback implements ServiceCallback
{
	/** LOG CATEGORY */
	private static YFCLogCategory cat = YFCLogCategory.instance(JMSCallback.class);
	
	/**
	 * producer may be null. sendMessage then dispatches to the mediator instead.
	 */
	private JMSConsumer consumer;
	private JMSProducer producer;
	private JMSContextMediator mediator;

	private JMSServiceMessage originalMessage;
	
	JMSCallback(JMSProducer p, JMSConsumer c, JMSContextMediator mediator, JMSServiceMessage message){
		this.mediator = mediator;
		producer = p;
		consumer = c;
		originalMessage = message;
	}
	
	JMSCallback(JMSConsumer c, JMSContextMediator mediator){
		this(null, c, mediator, null);
	}

	protected void setProducer(JMSProducer p)
	{
	    producer = p;	    
	}
	
	protected JMSProducer getProducer()
	{
	    return producer;
	}
	
	/**
	 * Creates a ServiceMessage for the service that outputs this ServiceCallback
	 * @return ServiceMessage
	 */
	@Override
	public ServiceMessage createMessage() throws MessagingException{
		return new JMSServiceMessage();
	}
	/**
	 * Returns a description of this ServiceCallback
	 * @return ServiceDescriptor
	 */
	@Override
	public ServiceDescriptor getServiceDescriptor(){
		cat.assertLog(null != consumer, "Consumer cannot be null here");
		return consumer.getServiceDescriptor();
	}
	
	/**
	 * Send a message to the application.  This method derives a ServiceMessage from
	 * the passed in transport properties object and xml message
	 * 
	 * @param t The TransportProperties to use
	 * @param aXML The message to send
	 * @throws MessagingException if there is a problem while sending the message
	 */
	@Override
	public void sendMessage(TransportProperties t, Document aXML, YFSEnvironment aEnv) throws MessagingException {
		ServiceMessage m = createMessage();
		m.setStatus("00");
		// The service id is the text form of the transport properties.
		m.setServiceId(t.toString());
		m.setFlowName(t.getFlowName());
		m.setSubFlowName(t.getSubFlowName());
		m.setXMLData( YFCDocument.getDocumentFor(aXML).getString());
		
		sendMessage(m, aEnv);
	}
	
  /**
   * Sends the message through the producer, or dispatches it to the mediator
   * when there is no producer.
   */
	@Override
	public ServiceMessage sendMessage( ServiceMessage m, YFSEnvironment env) throws MessagingException{
		ServiceMessage outMsg; 
		// With a producer the message goes out over JMS. Without one it goes to the mediator
		// in-process.
		if( null != producer){
			// keep the message id of the original message
			if( null != originalMessage){
				((JMSServiceMessage)m).setMessageId(originalMessage.getMessageId());
			}
			outMsg = producer.send(m, env);
		}
		else{
			try{
				outMsg = mediator.dispatchMessage(m, env);
			}catch(ServiceException e){
				cat.fatal("Service Exception while dispatching message to mediator", e);
				// ServiceException is wrapped so callers only ever see MessagingException.
				throw new MessagingException(e);
			}
		}
		return outMsg;
	}

	/**
	 * This just logs a warning and does not send anything.
	 */
	@Override
	public void sendError( ServiceMessage m) throws MessagingException{
		cat.warn("This message is not implemented yet and should not be invoked");
	}
	
	/**
	 * Translates the status (0 success, 1 failure, 2 suspend) into the
	 * corresponding consumer action.
	 */
	@Override
	public void acknowledgeMessage(int status) throws MessagingException{ 
		cat.assertLog(null != consumer, "Consumer cannot be null while acknowledging message receipt");
		try{
			// Status 0 acknowledges success, 1 rolls back, and 2 suspends. Each returns at once.
			if(status == ACKNOWLEDGE_SUCCESS){
				consumer.acknowledgeSuccess();
				return;
			}
			if(status == ACKNOWLEDGE_ERROR){
				cat.fatal("Rolling back message due to serious error");
				consumer.acknowledgeFailure();
				return;
			}
			if(status == ACKNOWLEDGE_SUSPEND){
				consumer.notifySuspend();
				return;
			}
		}catch(JMSException e){
			cat.fatal("Consumer could not commit/rollback the session");
    		Exception le = e.getLinkedException();
    		if(le != null){
                cat.fatal("Linked exception\twas: ", le);
    		}
			// A failed commit or rollback is rethrown after logging the linked exception.
			throw new MessagingException(e, "JMSCallback1");
		}
		// Only reached for a status other than 0, 1 or 2. Nothing is acknowledged then.
		cat.assertLog(false, "Logical flaw, Should not be executing code here");
	}
	
}
