/*
 * Converts between JMS messages and the program's JMSServiceMessage. Inbound, createServiceMessage
 * copies flow names, the MESSAGEID property, correlation id, priority, expiration and reply-to,
 * then takes the body either as text or as a compressed byte stream unpacked by StringZipUtil.
 * Outbound, getOutboundMessage and getZippedOutboundMessage build a text or bytes message at
 * lowest priority and copy properties, body, correlation id and reply-to onto it. It also supplies
 * the millisecond timer and the JMS debug logger that connection creation uses. All settings are
 * read once at class load.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.util.StringZipUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MessageUtil {
	/**
	 * Boolean.getBoolean reads a JVM system property, not the configurator.
	 */
	private static final boolean _bDumpMessage = Boolean.getBoolean("yfs.agent.logallmsgs");
	private static final String MESSAGE_ENCODING = YFCConfigurator.getInstance().getProperty(
			"jms.message.encoding", "UTF-8");

	private static final boolean JMS_DEBUG_ENABLED = YFCConfigurator.getInstance()
			.getBooleanProperty("jms.debug.enabled", false);

	/**
	 * Selects the logging method in logJMSDebugMessage; any value other than INFO, TIMER, DEBUG or
	 * VERBOSE falls back to info.
	 */
	private static final String JMS_DEBUG_LOG_LEVEL = YFCConfigurator.getInstance().getProperty(
			"jms.debug.log.level", "INFO");

	private static final YFCLogCategory cat = YFCLogCategory.instance(MessageUtil.class);

	public static JMSServiceMessage createServiceMessage(TextMessage from) throws JMSException {
		return createServiceMessage(from, false);
	}

	/**
	 * When setJMSMessageIdAsCorrelationId is true, the inbound JMS message ID becomes the
	 * correlation id. A null body returns a message with standard fields and the delivery mode but
	 * no XML data.
	 */
	public static JMSServiceMessage createServiceMessage(TextMessage from,
			boolean setJMSMessageIdAsCorrelationId) throws JMSException {

		JMSServiceMessage to = new JMSServiceMessage();
		copyStandardInfo(from, to, setJMSMessageIdAsCorrelationId);
		Properties props = new Properties();
		// put stores the delivery mode as an Integer object, not a String.
		props.put("DeliveryMode", from.getJMSDeliveryMode());
		to.setProperties(props);
		if (from.getText() == null) {
			return to;
		}

		// With message dumping on, the body is parsed as XML and the JMS message ID is added as a
		// JMSMessageId attribute on the root element before the text is stored.
		if (_bDumpMessage) {
			String input = getEncodedMessage(from);

			String msgId = from.getJMSMessageID();

			YFCDocument aDoc = YFCDocument.getDocumentFor(input);
			aDoc.getDocumentElement().setAttribute("JMSMessageId", msgId);
			to.setXMLData(aDoc.getString());
		} else {
			String input = getEncodedMessage(from);
			to.setXMLData(input);
		}

		return to;
	}

	public static JMSServiceMessage createServiceMessage(BytesMessage from) throws JMSException,
			IOException {
		return createServiceMessage(from, false);
	}

	/**
	 * Reads the whole body in 2048-byte chunks until readBytes returns -1, e.g. a 5000-byte body
	 * arrives as 2048, 2048 and 904 bytes, then unzips it into the XML data.
	 */
	public static JMSServiceMessage createServiceMessage(BytesMessage from,
			boolean setJMSMessageIdAsCorrelationId) throws JMSException, IOException {
		JMSServiceMessage to = new JMSServiceMessage();
		copyStandardInfo(from, to, setJMSMessageIdAsCorrelationId);

		// Read the inbound message into a byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[2048];
		int count = -1;
		while ((count = from.readBytes(b)) != -1) {
			bos.write(b, 0, count);
		}
		byte[] bytesRead = bos.toByteArray();
		cat.debug("Received byte array of length: " + bytesRead.length);

		// Unzip the byte array
		to.setXMLData(StringZipUtil.unZipByteStream(new ByteArrayInputStream(bytesRead)));
		return to;
	}

	/**
	 * Priority 0 is the lowest JMS priority; copyCorrelationID runs after copyHeaders, so the
	 * service message's id overrides any MESSAGEID entry copied from its properties.
	 */
	public static TextMessage getOutboundMessage(Session session, JMSServiceMessage from)
			throws JMSException {
		TextMessage to = session.createTextMessage();
		to.setJMSPriority(0); // Set least priority
		copyHeaders(from, to);
		copyXMLData(from, to);
		copyCorrelationID(from, to);
		copyReplyToQ(from, to);
		return to;

	}

	/**
	 * Same steps as getOutboundMessage, but the body is the zipped XML written as bytes, the form
	 * the BytesMessage inbound path unzips.
	 */
	public static BytesMessage getZippedOutboundMessage(Session session, JMSServiceMessage from)
			throws JMSException, IOException {
		BytesMessage to = session.createBytesMessage();

		to.setJMSPriority(0); // Set least priority
		copyHeaders(from, to);
		copyXMLData(from, to);
		copyCorrelationID(from, to);
		copyReplyToQ(from, to);
		return to;

	}

	private static void copyStandardInfo(Message from, JMSServiceMessage to,
			boolean setJMSMessageIdAsCorrelationId) throws JMSException {
		to.setFlowName(from.getStringProperty("FlowName"));
		to.setSubFlowName(from.getStringProperty("SubFlowName"));
		to.setMessageId(from.getStringProperty("MESSAGEID"));

		if (setJMSMessageIdAsCorrelationId) {
			to.setCorrelationID(from.getJMSMessageID());
		} else {
			to.setCorrelationID(from.getJMSCorrelationID());
		}

		to.setPriority(from.getJMSPriority());

		to.setExpiration(from.getJMSExpiration());
		// The service id is taken from SubFlowName, the same property as the sub-flow name.
		to.setServiceId(from.getStringProperty("SubFlowName"));
		to.setJMSReplyTo(from.getJMSReplyTo());

		if (cat.isVerboseEnabled()) {
			cat.verbose("FlowName property of inbound message is:"
					+ from.getStringProperty("FlowName"));
			cat.verbose("SubFlowName property of inbound message is:"
					+ from.getStringProperty("SubFlowName"));
			cat.verbose("MESSAGEID property of inbound message is:"
					+ from.getStringProperty("MESSAGEID"));
			cat.verbose("JMSReplyTo property of inbound message is:" + from.getJMSReplyTo());
			cat.verbose("JMSCorrelationID property of inbound message is:"
					+ from.getJMSCorrelationID());
			cat.verbose("JMSMessageID property of inbound message is:" + from.getJMSMessageID());
		}

	}

	@SuppressWarnings ("unchecked")
	public static void copyHeaders(Message from, JMSServiceMessage to) throws JMSException {
		Enumeration<String> e = from.getPropertyNames();
		Properties props = to.getProperties();
		if (props == null) {
			props = new Properties();
		}
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			if (from != null) {
				props.setProperty(name, from.getStringProperty(name));
			}
			if (cat.isVerboseEnabled()) {
				cat.verbose("Setting header property with name :" + name + " and value: "
						+ props.getProperty(name) + " on  JMSServiceMessage ");
			}
		}
		to.setProperties(props);
	}

	private static void copyHeaders(JMSServiceMessage from, Message to) throws JMSException {

		// Does nothing when there are no properties; otherwise every key must be a String, or the
		// cast throws ClassCastException.
		if (null == from.getProperties()) {
			return;
		} else {
			Properties props = from.getProperties();
			Enumeration e = props.keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				to.setStringProperty(name, props.getProperty(name));
				if (cat.isVerboseEnabled()) {
					cat.verbose("Setting header property with name :" + name + " and value: "
							+ props.getProperty(name) + " on outbound message ");
				}
			}
		}

	}

	/**
	 * MESSAGEID is set only when the id is non-empty. The correlation id falls back to the message
	 * id, e.g. an empty correlation id and message id M1 give JMSCorrelationID M1.
	 */
	private static void copyCorrelationID(JMSServiceMessage from, Message to) throws JMSException {
		// Set messageid as property
		if (!YFCCommon.isVoid(from.getMessageId())) {
			to.setStringProperty("MESSAGEID", from.getMessageId());
		}

		if (!YFCCommon.isVoid(from.getCorrelationID())) {
			to.setJMSCorrelationID(from.getCorrelationID());
		} else {
			to.setJMSCorrelationID(from.getMessageId());
		}
	}

	private static void copyXMLData(JMSServiceMessage from, TextMessage to) throws JMSException {
		to.setText(from.getXMLData());
	}

	private static void copyXMLData(JMSServiceMessage from, BytesMessage to) throws JMSException,
			IOException {

		String xmlData = from.getXMLData();

		// Zip the data
		byte[] zippedData = StringZipUtil.zipString(xmlData);
		to.writeBytes(zippedData);

		if (YFCLogUtil.isDebugEnabled()) {
			// getBytes here uses the platform default charset and only feeds the logged size.
			cat.debug("Byte Size of xml data is : " + xmlData.getBytes().length);
			cat.debug("Byte Size of compressed output is : " + zippedData.length);
		}

	}

	private static void copyReplyToQ(JMSServiceMessage from, Message to) throws JMSException {
		to.setJMSReplyTo(from.getJMSReplyTo());
	}

	private static String getEncodedMessage(TextMessage from) throws JMSException {

		// The text is turned into bytes with MESSAGE_ENCODING and then decoded as
		// MESSAGE_ENCODING. If decoding throws, for example because the encoding is unknown, the
		// raw text is used.
		String input = null;

		try {
			byte[] bytes = from.getText().getBytes(MESSAGE_ENCODING);
			input = new String(bytes, MESSAGE_ENCODING);
		} catch (Exception e) {

			cat.warn("Exception while encoding the string with " + MESSAGE_ENCODING);
			input = from.getText();
		}

		return input;

	}

	/**
	 * Wall-clock milliseconds; endTimer returns the time elapsed since a starTimer value, e.g.
	 * start 1000 and now 1250 give 250.
	 */
	public static long starTimer() {
		return System.currentTimeMillis();
	}

	public static long endTimer(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	public static boolean isJMSDebuggerEnabled() {
		return JMS_DEBUG_ENABLED;
	}

	/**
	 * Does nothing unless jms.debug.enabled is set, and uses callingCat when given, else this
	 * class's logger. When TIMER, DEBUG or VERBOSE is chosen but that level is off on the logger,
	 * the message falls through to info and is still written.
	 */
	public static void logJMSDebugMessage(YFCLogCategory callingCat, String message) {
		if (JMS_DEBUG_ENABLED) {
			YFCLogCategory logger = (callingCat != null) ? callingCat : cat;
			if ("INFO".equalsIgnoreCase(JMS_DEBUG_LOG_LEVEL)) {
				logger.info("[JMS DEBUGGER] " + message);
			} else if ("TIMER".equalsIgnoreCase(JMS_DEBUG_LOG_LEVEL) && logger.isTimerEnabled()) {
				logger.timer("[JMS DEBUGGER] " + message);
			} else if ("DEBUG".equalsIgnoreCase(JMS_DEBUG_LOG_LEVEL) && logger.isDebugEnabled()) {
				logger.debug("[JMS DEBUGGER] " + message);
			} else if ("VERBOSE".equalsIgnoreCase(JMS_DEBUG_LOG_LEVEL)
					&& logger.isVerboseEnabled()) {
				logger.verbose("[JMS DEBUGGER] " + message);
			} else {
				logger.info("[JMS DEBUGGER] " + message);
			}
		}
	}

}
