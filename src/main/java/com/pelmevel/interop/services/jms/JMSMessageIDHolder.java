package com.pelmevel.interop.services.jms;

/**
 * Passed to JMSProducer.send by a caller that wants the JMS message id the provider assigned.
 */
public class JMSMessageIDHolder {
	private String jmsMessageID;

	public String getJmsMessageID() {
		return jmsMessageID;
	}

	public void setJmsMessageID(String id) {
		jmsMessageID = id;
	}
}
