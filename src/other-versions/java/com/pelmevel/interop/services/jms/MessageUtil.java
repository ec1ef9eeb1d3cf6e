/*
 * Converts between JMS messages and JMSServiceMessage in both directions. Inbound,
 * createServiceMessage copies flow names, ids, priority, expiry and reply-to via copyStandardInfo.
 * It then stores the XML body, either from a text message or by unzipping a bytes message.
 * Outbound, getOutboundMessage and getZippedOutboundMessage create a message from the QueueSession
 * and apply the same steps in the same order: priority 0, header properties, XML body (plain text
 * or zipped bytes), MESSAGEID and correlation id, then reply-to. The zipped paths are inverses of
 * each other through StringZipUtil.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.util.StringZipUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * <h3>Class Overview:</h3>
 *
 * <pre>
 * Utility to convert JMS messages to service messages and back.
 *</pre>
 */

public class MessageUtil {
	
	
	/**
	 * Set once at class load; Boolean.getBoolean is true only when the system property's text
	 * equals "true", ignoring case.
	 */
	private static boolean _bDumpMessage = false;

	static {
		_bDumpMessage = Boolean.getBoolean("yfs.agent.logallmsgs");
	}
	private static final YFCLogCategory cat = YFCLogCategory.instance(MessageUtil.class);
	
	/**
   	 * This method creates a service message independent of the underlying JMS
   	 * implementation.
   	 * @param msg Input message received from the Queue.
   	 * @return Service message populated from the JMS message.
   	 */
	
	public static JMSServiceMessage createServiceMessage(TextMessage msg) throws JMSException {
		// Passing false keeps the inbound JMSCorrelationID as the correlation id.
		return createServiceMessage(msg, false); 
	}
	
	/**
	 * With setJMSMessageIdAsCorrelationId true, the correlation id is taken from the inbound JMS
	 * message id instead of its correlation id.
	 */
	public static JMSServiceMessage createServiceMessage(TextMessage msg, 
			boolean setJMSMessageIdAsCorrelationId) throws JMSException {
		JMSServiceMessage servMsg = new JMSServiceMessage();
		copyStandardInfo(msg, servMsg, setJMSMessageIdAsCorrelationId);
		 // for logging Message ID for debugging
		if (_bDumpMessage) {
			String input = msg.getText();
			String msgId = msg.getJMSMessageID();

			YFCDocument aDoc = YFCDocument.getDocumentFor(input);
			aDoc.getDocumentElement().setAttribute("JMSMessageId", msgId);
            servMsg.setXMLData(aDoc.getString());
		} else {
    		servMsg.setXMLData(msg.getText());
		}
		return servMsg;
	}
	

	/**
   	 * This method creates a service message independent of the underlying JMS
   	 * implementation.
   	 * @param msg Input message received from the Queue.
   	 * @return Service message populated from the JMS message.
   	 */
	

	public static JMSServiceMessage createServiceMessage(BytesMessage msg) throws JMSException, IOException {
		return createServiceMessage(msg, false);
	}

	public static JMSServiceMessage createServiceMessage(BytesMessage msg, 
			boolean setJMSMessageIdAsCorrelationId) throws JMSException, IOException {
		
		JMSServiceMessage servMsg = new JMSServiceMessage();
		copyStandardInfo(msg, servMsg, setJMSMessageIdAsCorrelationId);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in 2048-byte chunks until readBytes returns -1. For example, a 5000-byte body
		// arrives as 2048, 2048 and 904 bytes, then -1.
		byte [] b = new byte[2048];
		int count = -1;
		while((count = msg.readBytes(b))!=-1) bos.write(b, 0, count);
		byte [] bytesRead = bos.toByteArray();
		cat.debug("Received byte array of length: " + bytesRead.length);
		// The body is expected to be StringZipUtil output; the unzipped string becomes the XML
		// data.
		servMsg.setXMLData(StringZipUtil.unZipByteStream
				(new ByteArrayInputStream(bytesRead)));	
		return servMsg;
	}
	
	/**
	 * This method creates a outbound TextMessage independent of the underlying JMS
	 * implementation.
	 * @param session Session to be used to create a message
	 * @param srcMsg Service Message to be used to create a text message
	 * @return	TextMessage which is to be sent to the queue.
	 */
		
	public static TextMessage getOutboundMessage(QueueSession session, JMSServiceMessage srcMsg) throws JMSException {
		TextMessage msg = session.createTextMessage();
		// Priority is always 0, whatever priority the service message carries.
		msg.setJMSPriority(0);
		copyHeaders(srcMsg, msg);
		copyXMLData(srcMsg, msg);
		copyCorrelationID(srcMsg, msg);
		copyReplyToQ(srcMsg, msg);
		return msg;
	}

	/**
	 * Same steps as getOutboundMessage, except that the body is written as zipped bytes.
	 */
	public static BytesMessage getZippedOutboundMessage(QueueSession session, 
			JMSServiceMessage srcMsg) throws JMSException, IOException {
		BytesMessage msg = session.createBytesMessage();
		msg.setJMSPriority(0);
		copyHeaders(srcMsg, msg);
		copyXMLData(srcMsg, msg);
		copyCorrelationID(srcMsg, msg);
		copyReplyToQ(srcMsg, msg);
		return msg;
	}

	private static void copyStandardInfo(Message msg, JMSServiceMessage servMsg,
    		boolean setJMSMessageIdAsCorrelationId
	)throws JMSException {
		// Properties are read by name; an absent property gives null.
		servMsg.setFlowName(msg.getStringProperty("FlowName"));
		servMsg.setSubFlowName(msg.getStringProperty("SubFlowName"));
		servMsg.setMessageId(msg.getStringProperty("MESSAGEID"));
		if (setJMSMessageIdAsCorrelationId) {
			servMsg.setCorrelationID(msg.getJMSMessageID());
		} else {
			servMsg.setCorrelationID(msg.getJMSCorrelationID());
		}
		servMsg.setPriority(msg.getJMSPriority());
		servMsg.setExpiration(msg.getJMSExpiration());
		// The service id is taken from the same SubFlowName property as the sub-flow name.
		servMsg.setServiceId(msg.getStringProperty("SubFlowName"));
		servMsg.setJMSReplyTo(msg.getJMSReplyTo());
		// The guard means these extra property lookups run only when verbose logging is enabled.
		if (cat.isVerboseEnabled()) {
			cat.verbose("FlowName property of inbound message is:" 
					+ msg.getStringProperty("FlowName"));
			cat.verbose("SubFlowName property of inbound message is:" 
					+ msg.getStringProperty("SubFlowName"));
			cat.verbose("MESSAGEID property of inbound message is:" 
					+ msg.getStringProperty("MESSAGEID"));
			cat.verbose("JMSReplyTo property of inbound message is:" + msg.getJMSReplyTo());
			cat.verbose("JMSCorrelationID property of inbound message is:" + msg.getJMSCorrelationID());
			cat.verbose("JMSMessageID property of inbound message is:" + msg.getJMSMessageID());
		}
	}
	
	private static void copyHeaders(JMSServiceMessage servMsg, Message msg) throws JMSException {
		// Without properties, no headers are set. Otherwise every entry is copied as a string
		// property, with each key cast to String.
		if(null == servMsg.getProperties()) return;
		Properties props = servMsg.getProperties();
		Enumeration e = props.keys();
		while(e.hasMoreElements()) {
			String name = (String) e.nextElement();
			msg.setStringProperty(name, props.getProperty(name));
			if (cat.isVerboseEnabled()) {
				cat.verbose("Setting header property with name :"+name+" and value: "
						+props.getProperty(name)+" on outbound message ");
			}
		}
	}
	
	private static void copyCorrelationID(JMSServiceMessage servMsg, Message msg) throws JMSException {
		// MESSAGEID is written only when the service message has one.
		if (!YFCCommon.isVoid(servMsg.getMessageId())) {
			msg.setStringProperty("MESSAGEID", servMsg.getMessageId());
		}
		
		// Falls back to the message id. For example, correlation "" and message id "M1" give
		// JMSCorrelationID "M1"; when both are void, whatever getMessageId returned is set.
		if (!YFCCommon.isVoid(servMsg.getCorrelationID())) {
			msg.setJMSCorrelationID(servMsg.getCorrelationID());
		}
		else {
			msg.setJMSCorrelationID(servMsg.getMessageId());
		}
	}
	
	private static void copyXMLData(JMSServiceMessage servMsg, TextMessage msg) throws JMSException {
		msg.setText(servMsg.getXMLData());
	}

	private static void copyXMLData(JMSServiceMessage servMsg, BytesMessage msg) 
		throws JMSException, IOException  {
		String xmlData = servMsg.getXMLData();
		// The whole XML string is zipped into one array and written in a single call; this is the
		// reverse of the unzip in createServiceMessage(BytesMessage).
		byte [] zippedData = StringZipUtil.zipString(xmlData);
		msg.writeBytes(zippedData);
		if (YFCLogUtil.isDebugEnabled()) {
			// The sizes are computed only when debug logging is on; getBytes uses the platform
			// default charset.
			cat.debug("Byte Size of xml data is : " + xmlData.getBytes().length);
			cat.debug("Byte Size of compressed output is : " + zippedData.length);
		}
	}
	
	private static void copyReplyToQ(JMSServiceMessage servMsg, Message msg) throws JMSException {
		// The reply-to destination is copied as it is, null included.
		msg.setJMSReplyTo(servMsg.getJMSReplyTo());
	}

}
