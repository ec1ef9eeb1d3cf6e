/*
 * Publishes XML documents as broker events and, when configured as synchronous, waits for one
 * reply document. The constructor connects a BrokerClient using WmActiveTxnProperties. It checks
 * publish permission and the XMLDATA field type for the publish event, and does the same subscribe
 * checks for the reply event when synchronous. On any failure it destroys the half-built client.
 * send then puts each document into the XMLDATA field and either publishes it and returns, or
 * waits for a reply and parses it. startService registers a callback that only logs dispatched
 * events.
 */
package com.pelmevel.interop.services.wmactive;

import COM.activesw.api.client.BrokerCallback;
import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerEvent;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerFieldNotFoundException;
import COM.activesw.api.client.BrokerFieldTypeMismatchException;
import COM.activesw.api.client.BrokerInvalidFieldNameException;
import COM.activesw.api.client.BrokerTypeDef;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import org.w3c.dom.Document;

public class WmActiveProducer implements WmEventFieldLiterals {

	private YFCLogCategory cat = YFCLogCategory
	.instance(WmActiveProducer.class);		
	
	/**
	 * Shared by send, startService and destroyClient. It stays null after the no-argument
	 * constructor.
	 */
	private BrokerClient brokerClient;

	private String brokerName;
	private WmActiveTxnProperties props;

	public WmActiveProducer() {
	}

	public WmActiveProducer(WmActiveTxnProperties props)
			throws MessagingException, ServiceException {
		this.props = props;
		String brokerHost  = this.props.getBrokerHost();
		String brokerPort  = this.props.getBrokerPort();
		// A non-empty port is joined to the host with a colon. For example host bk1 with port 6849
		// becomes bk1:6849, while an empty port leaves the host alone.
		if(!YFCCommon.isVoid(brokerPort)){
			brokerHost+=":"+brokerPort;
		}
		try {
			brokerClient = new BrokerClient(
					brokerHost,
					this.props.getBrokerName(), 
					null, 
					this.props.getClientGroupName(),
					"Yantra Broker Client", 
					null);
			String eventName =  props.getEventName();
			String clientGroupName = props.getClientGroupName();
			boolean  canPublish = brokerClient.canPublish(props.getEventName());
			// assertLog only records the failed condition; the explicit check below is what stops
			// construction.
			cat.assertLog(canPublish, "No permissions to publish event " + eventName);
			if (!canPublish) {
				throw new ServiceException("No permissions to publish event: " + eventName
						+ " for client Group: " + clientGroupName);
			} 
			// Make sure publish event is correct
			validateEventDefinition(eventName); 

			// if the request is synchronous, make sure reply subject/event is correct
			if(props.getSynchronous()){
				String  replyEventName = props.getReplyEventName();
			   	boolean  canSubscribe = brokerClient.canSubscribe(replyEventName);
				cat.assertLog(canSubscribe, "No permissions to subscribe event: " + replyEventName
						+ " for client group: " + clientGroupName);
				if (!canSubscribe) {
					throw new ServiceException("No permissions to subscribe event: "
							+ replyEventName + " for client group: " + clientGroupName);
				}
				// Make sure subscription event is correct
				validateEventDefinition(replyEventName);
			}

		} catch (ServiceException e) {
			// The client may already be connected when a permission or definition check fails. It
			// is destroyed before rethrowing so the failed producer does not keep a connection
			// open.
			destroyClient();
			throw e;
		} catch (BrokerException e) {
			cat.fatal("WmActiveProducer could not be created", e);
			destroyClient();
			throw new MessagingException(e.getMessage());
		}

	}

	public WmActiveTxnProperties getTxnProperties() throws MessagingException {
		return this.props;
	}

	private void destroyClient() {
		if (brokerClient == null) {
			return;
		}
		try {
			brokerClient.destroy();
		} catch (BrokerException ex) {
			cat.fatal("Could not destroy broker client", ex);
		}
	}

	/**
	 * Synchronized because every call shares one brokerClient and may wait on it for a reply.
	 */
	public synchronized Document send(Document message)
			throws MessagingException {
		try {
			// Create Event
			BrokerEvent publishEvent = new BrokerEvent(brokerClient, props.getEventName());
			// The document is serialized into the XMLDATA string field, whose type
			// validateEventDefinition has already checked.
			publishEvent.setUCStringField(XML_FIELD_NAME, YFCDocument.getDocumentFor(message).getString());
			if(props.getSynchronous() == false){
				brokerClient.publish(publishEvent);
				// In asynchronous mode the caller gets its own input document back, not a reply.
				return message;
			}

			// Get the reply event(s).
			BrokerEvent[] replies = brokerClient.publishRequestAndWait(publishEvent, props.getReplyTimeout() * 1000);

			// Assertions
			cat.assertLog(replies.length > 0," There must be a reply here");
			cat.assertLog(replies.length == 1," There must be exactly one reply");
			// Zero replies and several replies are both rejected, so only a single reply goes on
			// to parsing.
			if ( replies.length <= 0 ) {
				throw new MessagingException ("Did not receive a reply");
			}
			if ( replies.length != 1 ) {
				throw new MessagingException ("Did not receive exactly one reply");
			}
			// Get the first reply
			BrokerEvent replyEvent = replies[0];
			cat.assertLog(!replyEvent.isNullReply() , "Reply event cannot be a null reply");
			if ( replyEvent.isNullReply() ) {
				throw new MessagingException ("Received a null reply: "+ replyEvent.toString());
			}
			cat.assertLog(!replyEvent.isErrorReply(),"Reply Event cannot be an error reply");
			if ( replyEvent.isErrorReply() ) {
				cat.fatal("Received an error reply: " + replyEvent.toString());
				throw new MessagingException ( "Received an error reply: "+ replyEvent.toString());
			}
			String outData = replyEvent.getUCStringField(XML_FIELD_NAME);	
			// Stays null when the reply's XMLDATA is empty, so callers can receive null from a
			// synchronous send.
			Document outDoc = null;
			try {
				if(!YFCCommon.isVoid(outData))
					outDoc = (Document) YFCDocument.parse(outData).getDocument();
			}catch (Exception e){
				// A parse failure is rethrown as YFCException rather than MessagingException.
				throw new YFCException(e);
			}
			return outDoc;
			
		} catch (BrokerException e) {
			cat.fatal("Could not send message", e);
			throw new MessagingException(e.getMessage());
		}
	}

	public void initialize() {
		return;
	}

	/**
	 * Registers the logging callback for events dispatched to this client. It needs the
	 * brokerClient created by the properties constructor.
	 */
	public void startService() throws MessagingException {
		try {
			// Register callback object
			brokerClient.registerCallback(new RequestCallback(), null); // for dispatched message
		} catch (BrokerException e) {
			cat.fatal("Could not connect to broker", e);
			throw new MessagingException(e.toString());
		}
		return;
	}

	/**
	 * Fails with ServiceException unless the event type has an XMLDATA field of the expected type.
	 * Each broker error is logged with its own message and rethrown as ServiceException carrying
	 * the broker's message.
	 */
	private void validateEventDefinition(String aEventName) throws ServiceException {
		cat.info("Validating publish event type definition");
		BrokerTypeDef typeDef;
		try {
			typeDef = brokerClient.getEventTypeDef(aEventName);	
			cat.info("Retreiving event type definition for : "+ aEventName + " from the broker");
			short apifieldDef = typeDef.getFieldType(XML_FIELD_NAME);
			// 66 is the unicode string field type
			cat.assertLog(apifieldDef == 66,"Invalid field type for XMLDATA");
			if (apifieldDef != 66){
				throw new ServiceException("Field : "+ XML_FIELD_NAME + " must have type unicode_string");
			}
		}catch (BrokerFieldNotFoundException e){
			cat.fatal("Field Not found in the event" ,e); 
			throw new ServiceException(e.getMessage());
		} catch (BrokerFieldTypeMismatchException e){
			cat.fatal("Field Mismatch" ,e); 
			throw new ServiceException(e.getMessage());
		} catch (BrokerInvalidFieldNameException e){
			cat.fatal("Invalid Field Name" ,e); 
			throw new ServiceException(e.getMessage());
		}catch (BrokerException e){
			cat.fatal("Broker Exception while validating field" ,e); 
			throw new ServiceException(e.getMessage());
		}
	}

	// Inner class used for message reply callback publishing
	public class RequestCallback implements BrokerCallback {
		private YFCLogCategory cat = YFCLogCategory
		.instance("com.pelmevel.interop.services.wmactive.WmActiveProducer.RequestCallback");

		public RequestCallback() {
		}

		/**
		 * Set from each event's last-reply mark, so it reflects only the most recent event.
		 */
		public boolean done = false;
		/**
		 * Starts at 1 so the first logged data reply is numbered #1. It is incremented for every
		 * event, including null and error replies.
		 */
		public int count = 1;

		public boolean handleBrokerEvent(BrokerClient client,
				BrokerEvent event, Object obj) {

			String st = null;

			if (event.isNullReply())
				cat.debug("Null reply received.");
			else if (event.isErrorReply()) {
				cat.debug("Error reply received.");
			} else {
				st = event.toString();
				cat.debug("Data reply #" + count + " received\n" + st);
			}

			done = event.isLastReply(); 
			count++;
			return true;
		}
	}

}
