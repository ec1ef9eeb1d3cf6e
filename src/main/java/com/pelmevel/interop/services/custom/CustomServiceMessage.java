/*
 * Plain value holder for one custom-transport message: each setter stores its argument and each
 * getter returns it, with no validation, conversion or copying. No method actually throws the
 * declared MessagingException. Fields start at Java defaults (null, 0, false) until set.
 * CustomCallback fills status, serviceId, flow names and the XML string before handing a message
 * on, and the JMS reply destination and bulk message list are not kept at all.
 */
package com.pelmevel.interop.services.custom;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;

import java.util.Properties;
import java.util.Queue;

import javax.jms.Destination;

import org.w3c.dom.Document;

/**
 * Message for a custom transport.
 */
public class CustomServiceMessage implements ServiceMessage {
  /**
   * Stays null until setProperties gets a non-null value.
   */
  private Properties props;
  /**
   * Defaults to 0 and is stored without any range check.
   */
  private int priority;
  private String serviceId;
  private String status;
  private String xmlData;
  private String exceptionXMLData;
  /**
   * Stored as given and defaults to 0; nothing here compares it with the clock.
   */
  private long expiration;
  /**
   * Kept apart from xmlData, so setting either one leaves the other unchanged. A message built by
   * CustomCallback therefore has a string payload and a null document.
   */
  private Document xmlDoc;
  private String flowName;
  private String subFlowName;
  private String messageId;
  private String userReference;
  private String correlationID;
  /**
   * False unless setBulkMessage(true) is called; this class holds no message list either way.
   */
  private boolean isBulkMessage;

  /**
   * Returns properties about the message.
   */
  @Override
  public Properties getProperties() throws MessagingException
  {
    return props;
  }

  /**
   * Set the properties on the message.
   */
  @Override
  public void setProperties(final Properties props) throws MessagingException
  {
    // A null argument is ignored rather than clearing the field. For example, setProperties(p)
    // followed by setProperties(null) leaves getProperties() returning p.
    if (null != props)
      this.props = props;
  }

  @Override
  public int getPriority() throws MessagingException {
    return priority;
  }

  @Override
  public void setPriority(int priority) throws MessagingException {
    this.priority = priority;
  }

  /**
   * Gives xml data related to the message
   */
  @Override
  public String getXMLData() throws MessagingException
  {
    return xmlData;
  }

  /**
   * Set the xml data
   */
  @Override
  public void setXMLData(final String xmlData) throws MessagingException
  {
    this.xmlData = xmlData;
  }

  /**
   * Set the xml document
   */
  @Override
  public void setXMLDoc(final Document xmlDoc) throws MessagingException
  {
    this.xmlDoc = xmlDoc;
  }

  /**
   * Return the xml document
   */
  @Override
  public Document getXMLDoc() throws MessagingException
  {
    return xmlDoc;
  }

  /**
   * Set the expiration time for this message
   */
  @Override
  public void setExpiration(long expiration) throws MessagingException
  {
    this.expiration = expiration;
  }

  /**
   * Returns the expiration time for this message
   */
  @Override
  public long getExpiration() throws MessagingException
  {
    return expiration;
  }

  /**
   * CustomCallback sets "00" here for the messages it builds; this class interprets no status
   * value.
   */
  @Override
  public void setStatus(String status) throws MessagingException
  {
    this.status = status;
  }

  /**
   * CustomCallback stores the transport properties' toString() here, not the subflow name.
   */
  @Override
  public void setServiceId(String serviceId) throws MessagingException
  {
    this.serviceId = serviceId;
  }

  @Override
  public String getServiceId() throws MessagingException
  {
    return serviceId;
  }

  @Override
  public String getStatus() throws MessagingException
  {
    return status;
  }

  /*
   * Returns this message itself rather than a copy.
   */
  @Override
  public ServiceMessage cloneMessage(boolean makeDeepCopy) throws MessagingException
  {
    // The same object comes back whatever makeDeepCopy says, so changes made to the "clone" also
    // appear on this message.
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.pelmevel.interop.services.ServiceMessage#setFlowName(java.lang.String)
   */
  @Override
  public void setFlowName(String transName) throws MessagingException
  {
    this.flowName = transName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.pelmevel.interop.services.ServiceMessage#getFlowName()
   */
  @Override
  public String getFlowName() throws MessagingException
  {
    return this.flowName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.pelmevel.interop.services.ServiceMessage#setSubFlowName(java.lang.String)
   */
  @Override
  public void setSubFlowName(String serviceName) throws MessagingException
  {
    this.subFlowName = serviceName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.pelmevel.interop.services.ServiceMessage#getSubFlowName()
   */
  @Override
  public String getSubFlowName() throws MessagingException
  {
    return this.subFlowName;
  }

  @Override
  public void setMessageId(String messageId) throws MessagingException
  {
    this.messageId = messageId;
  }

  @Override
  public String getMessageId() throws MessagingException
  {
    return messageId;
  }

  @Override
  public void setUserReference(String userRef) throws MessagingException
  {
    this.userReference = userRef;
  }

  @Override
  public String getUserReference() throws MessagingException
  {
    return userReference;
  }

  @Override
  public String getCorrelationID() throws MessagingException {
    return correlationID;
  }

  @SuppressWarnings("hiding")
  @Override
  public void setCorrelationID(String correlationID)
      throws MessagingException {
    this.correlationID = correlationID;
  }

  /**
   * Always null, even after setJMSReplyTo, because the class has no destination field.
   */
  @Override
  public Destination getJMSReplyTo() throws MessagingException {
    // No-op
    return null;
  }

  @Override
  public void setJMSReplyTo(Destination replyToQ)
      throws MessagingException {
    // No-op
  }

  @Override
  public String getExceptionXMLData() throws MessagingException {
    return exceptionXMLData;
  }

  @Override
  public void setExceptionXMLData(String xmlData) throws MessagingException {
    this.exceptionXMLData = xmlData;
  }

  @Override
  public boolean isBulkMessage() throws MessagingException {
    return isBulkMessage;
  }

  @Override
  public void setBulkMessage(boolean isBulkMessage) throws MessagingException {
    this.isBulkMessage = isBulkMessage;
  }

  /**
   * Returns null whether or not the message is flagged as bulk; consumeNextMessage behaves the
   * same way.
   */
  @Override
  public ServiceMessage getNextMessage() throws MessagingException {
    return null;
  }

  @Override
  public ServiceMessage consumeNextMessage() throws MessagingException {
    return null;
  }

  /**
   * The queue is not stored, so the two next-message methods still return null afterwards.
   */
  @Override
  public void setMessageList(Queue<ServiceMessage> serviceMessages) throws MessagingException {
  // No-op
  }
}
