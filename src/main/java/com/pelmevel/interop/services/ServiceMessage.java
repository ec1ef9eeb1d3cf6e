/*
 * A message passed between services. It holds an XML payload as text or as a DOM Document, and
 * JMS-style fields: priority, expiration, correlation id and a javax.jms reply-to Destination. It
 * also holds flow, subflow and service id names, a status, exception XML, and a bulk mode backed
 * by a queue of further messages. Every accessor can throw MessagingException.
 */
package com.pelmevel.interop.services;

import java.util.Properties;
import java.util.Queue;

import javax.jms.Destination;

import org.w3c.dom.Document;

public interface ServiceMessage {
    public Properties getProperties() throws MessagingException;

    public void setProperties(final Properties p) throws MessagingException;

    public int getPriority() throws MessagingException;

    public void setPriority(final int pri) throws MessagingException;

    /**
     * The payload has two accessor pairs, text and DOM.
     */
    public String getXMLData() throws MessagingException;

    public void setXMLData(String s) throws MessagingException;

    public void setXMLDoc(Document doc) throws MessagingException;

    public Document getXMLDoc() throws MessagingException;

    public void setExpiration(final long exp) throws MessagingException;

    public long getExpiration() throws MessagingException;

    public void setStatus(final String status) throws MessagingException;

    public void setServiceId(final String id) throws MessagingException;

    public String getServiceId() throws MessagingException;

    public String getStatus() throws MessagingException;

    public ServiceMessage cloneMessage(final boolean flag) throws MessagingException;

    public void setFlowName(final String name) throws MessagingException;

    public String getFlowName() throws MessagingException;

    public void setSubFlowName(final String name) throws MessagingException;

    public String getSubFlowName() throws MessagingException;

    public void setMessageId(String id) throws MessagingException;

    public String getMessageId() throws MessagingException;

    public void setUserReference(final String uref) throws MessagingException;

    public String getUserReference() throws MessagingException;

    public String getCorrelationID() throws MessagingException;

    public void setCorrelationID(String id) throws MessagingException;

    public Destination getJMSReplyTo() throws MessagingException;

    public void setJMSReplyTo(final Destination destination) throws MessagingException;

    /**
     * Exception XML is held apart from the main XML payload.
     */
    public String getExceptionXMLData() throws MessagingException;

    public void setExceptionXMLData(String exceptionXMLdata) throws MessagingException;

    /**
     * A bulk message carries further messages, supplied through setMessageList and returned by
     * getNextMessage and consumeNextMessage.
     */
    public boolean isBulkMessage() throws MessagingException;

    public void setBulkMessage(final boolean flag) throws MessagingException;

    public ServiceMessage getNextMessage() throws MessagingException;

    public ServiceMessage consumeNextMessage() throws MessagingException;

    public void setMessageList(final Queue<ServiceMessage> msgList) throws MessagingException;
}
