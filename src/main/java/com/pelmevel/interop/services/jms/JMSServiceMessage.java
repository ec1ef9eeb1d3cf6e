package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.ServiceMessage;

import java.util.Properties;
import java.util.Queue;

import javax.jms.Destination;

import org.w3c.dom.Document;

/**
 * The service message of the JMS transport. Its fields map onto a JMS message through
 * MessageUtil: the properties become string properties, the message id the MESSAGEID property.
 * A bulk message carries a queue of messages that the producer sends one by one.
 */
public class JMSServiceMessage implements ServiceMessage, Cloneable {
	private Properties props;
	private int priority;
	private String xmlData;
	private Document xmlDoc;
	private long expiration;
	private String status;
	private String serviceId;
	private String flowName;
	private String subFlowName;
	private String messageId;
	private String userReference;
	private String correlationID;
	private Destination replyTo;
	private String exceptionXMLData;
	private boolean bulkMessage;
	private Queue<ServiceMessage> messageList;

	@Override
	public Properties getProperties() {
		return props;
	}

	@Override
	public void setProperties(Properties p) {
		props = p;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int pri) {
		priority = pri;
	}

	@Override
	public String getXMLData() {
		return xmlData;
	}

	@Override
	public void setXMLData(String s) {
		xmlData = s;
	}

	@Override
	public void setXMLDoc(Document doc) {
		xmlDoc = doc;
	}

	@Override
	public Document getXMLDoc() {
		return xmlDoc;
	}

	@Override
	public void setExpiration(long exp) {
		expiration = exp;
	}

	@Override
	public long getExpiration() {
		return expiration;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setServiceId(String id) {
		serviceId = id;
	}

	@Override
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * A copy of this message; with deep set, its properties are copied too instead of shared.
	 * The message list stays shared.
	 */
	@Override
	public ServiceMessage cloneMessage(boolean deep) {
		try {
			JMSServiceMessage m = (JMSServiceMessage) super.clone();
			if (deep && props != null) {
				m.props = (Properties) props.clone();
			}
			return m;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setFlowName(String name) {
		flowName = name;
	}

	@Override
	public String getFlowName() {
		return flowName;
	}

	@Override
	public void setSubFlowName(String name) {
		subFlowName = name;
	}

	@Override
	public String getSubFlowName() {
		return subFlowName;
	}

	@Override
	public void setMessageId(String id) {
		messageId = id;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public void setUserReference(String uref) {
		userReference = uref;
	}

	@Override
	public String getUserReference() {
		return userReference;
	}

	@Override
	public String getCorrelationID() {
		return correlationID;
	}

	@Override
	public void setCorrelationID(String id) {
		correlationID = id;
	}

	@Override
	public Destination getJMSReplyTo() {
		return replyTo;
	}

	@Override
	public void setJMSReplyTo(Destination destination) {
		replyTo = destination;
	}

	@Override
	public String getExceptionXMLData() {
		return exceptionXMLData;
	}

	@Override
	public void setExceptionXMLData(String data) {
		exceptionXMLData = data;
	}

	@Override
	public boolean isBulkMessage() {
		return bulkMessage;
	}

	@Override
	public void setBulkMessage(boolean flag) {
		bulkMessage = flag;
	}

	/** The next message of the list without taking it, or null. */
	@Override
	public ServiceMessage getNextMessage() {
		return messageList == null ? null : messageList.peek();
	}

	/** Takes the next message off the list, or null when none is left. */
	@Override
	public ServiceMessage consumeNextMessage() {
		return messageList == null ? null : messageList.poll();
	}

	/** Sets the messages this one carries; setBulkMessage marks it a bulk message. */
	@Override
	public void setMessageList(Queue<ServiceMessage> msgList) {
		messageList = msgList;
	}
}
