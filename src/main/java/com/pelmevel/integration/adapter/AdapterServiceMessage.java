/*
 * In-memory ServiceMessage that keeps each value it is given in a field and returns it unchanged,
 * with no messaging system behind it. It acts as a single, non-bulk message: the chaining and bulk
 * calls do nothing or return null or false, and cloning hands back the same object. None of the
 * methods throw the MessagingException they declare.
 */
package com.pelmevel.integration.adapter;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;

import java.util.Properties;
import java.util.Queue;

import javax.jms.Destination;

import org.w3c.dom.Document;

public class AdapterServiceMessage implements ServiceMessage {

	private String xmlData;
	private int priority;
	private String status;
	private long expiration;
	private String serviceId;
	/**
	 * Null until setProperties is called; AdapterErrorHandler reads PARENTTXNID and ERRORTXNID
	 * from it and treats null as having no parent.
	 */
	private Properties props;
	private Document xmlDoc;
	private String _flowName;
	/**
	 * AdapterErrorHandler records this value as the transaction name.
	 */
	private String _subFlowName;
	private String _messageId;
	private String _userReference;
	private String _correlationid;
	private Destination _replyToQ;
	private String _ExceptionData;

	/**
	 * Every field starts at its Java default, so priority and expiration read 0 and the rest read
	 * null until set.
	 */
	public AdapterServiceMessage() {}

	public void setPriority(int i) throws MessagingException {
		priority = i;
	}

	public int getPriority() throws MessagingException {
		return priority;
	}

	public Properties getProperties() throws MessagingException {
		return props;
	}

	public void setProperties(Properties propsToSet)
		throws MessagingException {
			props = propsToSet;
	}

	public long getExpiration() throws MessagingException {
		return expiration;
	}

	public String getXMLData() throws MessagingException {
		return xmlData;
	}

	/**
	 * The string and Document forms are stored separately, so setting one leaves the other
	 * unchanged.
	 */
	public void setXMLData(String data) throws MessagingException {
		xmlData = data;
	}

	public void setXMLDoc(Document aDoc)
		throws MessagingException {
		xmlDoc = aDoc;
	}

	public Document getXMLDoc() throws MessagingException {
		return xmlDoc;
	}

	public void setExpiration(long millsToExpire)
		throws MessagingException {
		expiration = millsToExpire;
	}

	public void setStatus(String stringStatus)
		throws MessagingException {
			status = stringStatus;
	}

	/**
	 * Returns null because this message has no queue to consume from.
	 */
	public ServiceMessage consumeNextMessage()
		throws MessagingException {
			return null;
	}

	public void setServiceId(String serviceIdGiven)
		throws MessagingException {
			serviceId = serviceIdGiven;
	}

	public String getServiceId() throws MessagingException {
		return serviceId;
	}

	public String getStatus() throws MessagingException {
		return status;
	}

	/**
	 * Returns this same instance whatever includeBulk is, so changes made through the result also
	 * change the original.
	 */
	public ServiceMessage cloneMessage(boolean includeBulk)
		throws MessagingException {
			return this;
	}

	public String getMessageId() throws MessagingException {
		return _messageId;
	}

	public void setFlowName(String flowName)
		throws MessagingException {
			_flowName = flowName;
	}

	public void setSubFlowName(String subFlowName)
		throws MessagingException {
			_subFlowName = subFlowName;
	}

	public String getSubFlowName() throws MessagingException {
		return _subFlowName;
	}

	public void setMessageId(String messageId)
		throws MessagingException {
			_messageId = messageId;
	}

	public String getFlowName() throws MessagingException {
		return _flowName;
	}

	public boolean isBulkMessage() throws MessagingException {
		return false;
	}

	public ServiceMessage getNextMessage()
		throws MessagingException {
			return null;
	}

	public String getUserReference() throws MessagingException {
		return _userReference;
	}

	public void setUserReference(String s)
		throws MessagingException {
			_userReference = s;
	}

	/**
	 * The flag is discarded, and isBulkMessage keeps returning false.
	 */
	public void setBulkMessage(boolean isBulk)
		throws MessagingException {
	}

	public String getCorrelationID() throws MessagingException {
		return _correlationid;
	}

	public void setCorrelationID(String sCorrelationID)
		throws MessagingException {
			_correlationid = sCorrelationID;

	}

	public Destination getJMSReplyTo() throws MessagingException {
		return _replyToQ;
	}

	public void setJMSReplyTo(Destination queue)
		throws MessagingException {
			_replyToQ = queue;
	}

	/**
	 * The queue is not stored, so getNextMessage keeps returning null.
	 */
	public void setMessageList(java.util.Queue<ServiceMessage> eserviceMessageLinkedQueue)
		throws MessagingException {
	}

	public String getExceptionXMLData() throws MessagingException {
		return _ExceptionData;
	}

	public void setExceptionXMLData(String XML)
		throws MessagingException {
			_ExceptionData = XML;
	}
}
