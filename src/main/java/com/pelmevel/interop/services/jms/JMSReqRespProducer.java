/*
 * Sends a request and blocks for its reply within a single call of send. The cached JNDI context
 * and connection are replaced through the mediator whenever the connection is null, and later
 * sends reuse them. Each call opens its own session, its own reply consumer and possibly a
 * temporary queue. It closes or deletes them before it returns or throws.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.UUID;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Request-response producer: sends the message as {@link JMSProducer} does, with a reply queue
 * (the message's JMSReplyTo, else the flow's default reply queue, else a temporary queue), then
 * waits for the reply that carries the request's correlation id (or its JMS message id) and
 * returns the message with the reply's XML. No reply within yantra.jms.receive.timeout ms is a
 * MessagingException.
 */
public class JMSReqRespProducer extends JMSProducer {
	private static YFCLogCategory cat = YFCLogCategory.instance(JMSReqRespProducer.class);
	/**
	 * Read once when the class loads, so later property changes are not seen; the default of
	 * 1800000 ms is 30 minutes.
	 */
	private static long _replyTimeout = YFCConfigurator.getInstance()
			.getLongProperty("yantra.jms.receive.timeout", 1800000);

	private Context ctx;
	private Connection connection;
	private final JMSContextMediator mediator;

	public JMSReqRespProducer(Context ctx, Connection c, JMSTransportProperties p,
			JMSContextMediator m) throws MessagingException, ServiceException {
		super(ctx, c, p, m);
		this.ctx = ctx;
		this.connection = c;
		this.mediator = m;
	}

	public ServiceMessage send(ServiceMessage msg, YFSEnvironment env) throws MessagingException {
		Session session = null;
		TemporaryQueue tempQ = null;
		try {
			// Gets a fresh {context, connection} pair for whichever server, main or backup, the
			// properties mark in use, and keeps it for later sends.
			if (connection == null) {
				Object[] cc = mediator.reconnectContext(getTransportProperties(),
						getTransportProperties().isBackupInUse());
				ctx = (Context) cc[0];
				connection = (Connection) cc[1];
			}
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination replyQ = msg.getJMSReplyTo();
			if (replyQ == null) {
				String name = getTransportProperties().getDefaultReplyToQName();
				if (YFCCommon.isVoid(name)) {
					// Kept in tempQ so the finally block deletes it; a queue found by name is
					// never deleted here.
					replyQ = tempQ = session.createTemporaryQueue();
				} else {
					replyQ = (Destination) ctx.lookup(name.trim());
				}
				msg.setJMSReplyTo(replyQ);
			}
			// A random UUID makes sure the reply selector always has a correlation id to match.
			if (YFCCommon.isVoid(msg.getCorrelationID())) {
				msg.setCorrelationID(UUID.randomUUID().toString());
			}
			String correlationId = msg.getCorrelationID();
			JMSMessageIDHolder idHolder = new JMSMessageIDHolder();
			super.send(msg, env, idHolder);

			// Matches replies that echo either id: correlation id abc and provider id ID:7 give
			// JMSCorrelationID = 'abc' OR JMSCorrelationID = 'ID:7'.
			String selector = "JMSCorrelationID = '" + correlationId + "'";
			if (idHolder.getJmsMessageID() != null) {
				selector += " OR JMSCorrelationID = '" + idHolder.getJmsMessageID() + "'";
			}
			MessageConsumer receiver = session.createConsumer(replyQ, selector);
			try {
				Message reply = receiver.receive(_replyTimeout);
				if (reply == null) {
					throw new MessagingException("No reply for correlation id " + correlationId);
				}
				JMSServiceMessage replyMsg = reply instanceof BytesMessage
						? MessageUtil.createServiceMessage((BytesMessage) reply)
						: MessageUtil.createServiceMessage((TextMessage) reply);
				cat.debug("Received reply for correlation id " + correlationId);
				// Clears the request's parsed document so it cannot disagree with the reply XML
				// that is now set on the same message object.
				msg.setXMLDoc(null);
				msg.setXMLData(replyMsg.getXMLData());
				return msg;
			} finally {
				receiver.close();
			}
		} catch (JMSException e) {
			throw new MessagingException(e);
		} catch (NamingException e) {
			throw new MessagingException(e);
		} catch (java.io.IOException e) {
			throw new MessagingException(e);
		} finally {
			// The temporary queue is deleted before the session closes. A JMSException here is
			// only logged at verbose, so it does not replace the result or an exception already
			// thrown.
			if (session != null) {
				try {
					if (tempQ != null) {
						tempQ.delete();
					}
					session.close();
				} catch (JMSException e) {
					cat.verbose("Ignoring exception during session close");
				}
			}
		}
	}
}
