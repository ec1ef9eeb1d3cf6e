package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.YFCDeadLockConfig;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This is the producer portion of DB Interop.
 * 
 * @see com.pelmevel.interop.services.db.DBServiceDescriptor
 * @see com.pelmevel.interop.services.db.DBServiceMessage
 */
public class DBProducer implements Service {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(DBProducer.class);
	private DBTransportProperties props;
	private DBContextMediator mediator;
	private String tableName;

	// true while the producer is waiting
	private boolean _isWaiting = false;

	// contains the timestamp from when the producer has been waiting.
	// when it is set to 0, it means either the producer has not started
	// waiting or has stopped waiting
	private long _beginWaiting = 0;

	/**
	 * Constructor
	 */
	public DBProducer(DBTransportProperties properties, DBContextMediator m)
			throws MessagingException, ServiceException {
		mediator = m;
		props = properties;
		mediator.registerService(this);

		// A receiver that is not an agent API writes to the reply table. Every other producer
		// writes to the configured table.
		if (properties.getIsReceiver() && !properties.getIsAgentApi()) {
				
			// Take the reply table name
			tableName = properties.getReplyTableName();
		} else {
			tableName = properties.getTableName();
		}
		// assertLog only logs. The check below is what rejects a producer that has no table.
		cat.assertLog(null != tableName,
				"Table Name is null while creating producer");
		if (null == tableName) {

			throw new ServiceException("ErrorCode");
		}

	}

	public DBTransportProperties getTxnProperties() {
		return props;
	}

	/**
	 * getServiceDescriptor() method returns the DBServiceDescriptor which
	 * contains the information to be used for creating a Database Producer
	 * instance
	 */
	public ServiceDescriptor getServiceDescriptor() {
		return new DBServiceDescriptor(props);
	}

	public void initialize() {
		// No Implementation
	}

	/**
	 * send(ServiceMessage m, YFSEnvironment env) method receives a
	 * ServiceMessage as argument and send it to the Database The ServiceMessage
	 * should be an instance of the DBServiceMessage
	 * 
	 * @see com.pelmevel.interop.services.ServiceMessage
	 */
	synchronized public void send(ServiceMessage m, YFSEnvironment env)
			throws MessagingException {

		if (!(m instanceof DBServiceMessage)) {
			cat.fatal("Message to be sent is not a DB Service Message");
			throw new MessagingException("ErrorCode");
		}

		// When the transaction is already rollback-only, nothing is written and no error is
		// raised.
		if (env.isRollbackOnly()) {
			cat
					.debug("In rollback only mode, so returning from Database producer.");
			return;
		}
		// A written row cannot be undone by retrying, so the context is marked not rollback-safe
		// unless retry-everything is enabled.
		if (!YFCDeadLockConfig.isRetryEverythingEnabled())
			// DBProducer have non-backable actions so set rollbackSafe to be false
			((YFSContext)env).setRollbackSafe(false);

		DBServiceMessage dbmsg = (DBServiceMessage) m;
		// Receiver Case, if we have a Synchronous transaction...
		if (props.getIsReceiver() && props.getSynchronous()) {

			cat.assertLog(null != dbmsg.getMessageId(),
					"ReplyToId should not  be NULL");

		}

		cat.assertLog(null != dbmsg.getSubFlowName(),
				"SubFlow Name for DB Message cannot be NULL");
		if (null == dbmsg.getSubFlowName()) {

			throw new MessagingException("DBProducer2");
		}

		// We will throw exception when any of the entry does not exist.

		cat.assertLog(null != dbmsg.getStatus(),
				"Status field in DB Message cannot be NULL");
		if (null == dbmsg.getStatus())
			throw new MessagingException("DBProducer3");

		cat.assertLog(null != dbmsg.getServiceId(),
				"Service Id in DB Message cannot be NULL");
		if (null == dbmsg.getServiceId()) {
			throw new MessagingException("DBProducer4");
		}

		// Checking the XML Data field in the DB Message
		String xml = dbmsg.getXMLData();
		cat.assertLog(null != xml && xml.length() != 0,
				"XML should not be null nor have zero length");
		if (null == xml || xml.length() == 0) {
			throw new MessagingException("DBProducer5");
		}

		Properties headerProps = props.getHeaderProperties();
		YFCDocument inDoc = null;
		// A document already on the message is used as is. Text that does not parse leaves inDoc
		// null, and the EOF check is skipped.
		Document doc = dbmsg.getXMLDoc();
		if (doc != null) {
			inDoc = YFCDocument.getDocumentFor(doc);
		} else {
			try {
				inDoc = YFCDocument.parse(dbmsg.getXMLData());
			} catch (SAXException ex) {
				cat.verbose("Not valid XML Data");
			} catch (IOException ex) {
				cat.fatal("IOException while parsing msg.getXMLData()", ex);
			}
		}
		if (inDoc != null) {
			String topElem = inDoc.getDocumentElement().getNodeName();
			// An EOF root sets the user reference before the header pairs are added, so those
			// pairs are appended after it.
			if ("EOF".equals(topElem)) {
				dbmsg.setUserReference("MessageType=EOF");
			}
		}
		// Each header property adds "key=value" to the user reference, separated by a space. An
		// "xml:" value is read from the root element without creating nodes. Empty values are
		// skipped. Example: an EOF document with Whse=W1 gives "MessageType=EOF Whse=W1".
		// Properties does not fix the enumeration order, so the pairs may come out in any order.
		if (headerProps != null) {
			Enumeration e = headerProps.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = headerProps.getProperty(key);
				if (value.startsWith("xml:")) {
					XMLPeon xmlPeon = new XMLPeon(value);
					xmlPeon.setCreateNodes(false);
					String xmlValue = inDoc == null ? null : xmlPeon.getValue(inDoc
							.getDocumentElement());
					String currVal = dbmsg.getUserReference();
					if (YFCCommon.isVoid(currVal)	|| YFCCommon.isVoid(xmlValue)) {
						if (!YFCCommon.isVoid(xmlValue))
							dbmsg.setUserReference(key + "=" + xmlValue);
					} else {
						dbmsg.setUserReference(currVal+" "+key + "=" + xmlValue);
					}
				} else {
					String currVal = dbmsg.getUserReference();
					if (YFCCommon.isVoid(currVal)	|| YFCCommon.isVoid(headerProps.getProperty(key))) {
						if (!YFCCommon.isVoid(headerProps.getProperty(key)))
							dbmsg.setUserReference(key + "="
								+ headerProps.getProperty(key));
					} else {
						dbmsg.setUserReference(currVal+" "+key + "="
								+ headerProps.getProperty(key));
					}
				}
			}
		}
		// The user reference is cut to its first 2048 characters.
		if (!YFCCommon.isVoid(dbmsg.getUserReference()) && dbmsg.getUserReference().length() > 2048) {
			dbmsg.setUserReference(dbmsg.getUserReference().substring(0,2048));
		}
		
		YFSContext ctx = null;
		try {
			// A transacted producer writes in the caller's context and leaves the commit to the
			// caller. Otherwise a private context is created, committed here and always closed in
			// finally.
			if (props.getIsTransacted()) {
				if (!(env instanceof YFSContext)) {
					throw new MessagingException(
							"YFSEnvironment passed should be an instance of YFSContext");
				}
				ctx = (YFSContext) env;
			} else {
				ctx = new YCPContext("ImexDestination", "ImexDestination");
			}

			ImexDestination dest = new ImexDestination(props, tableName, ctx);
			dest.send(dbmsg);
			dest = null;
			if (!props.getIsTransacted()) {
				ctx.commit();
			}
		} catch (Exception e) {
			throw new MessagingException(e);
		} finally {
			if (!props.getIsTransacted()) {
				ctx.close();
			}
		}

	}

	/**
	 * Returns the ID of the Service which is essentially the properties
	 * associated with this DBProducer
	 */
	public String getServiceId() {

		// Producers whose properties have the same string form report the same service id.
		return props.toString();
	}

	public void startService() throws MessagingException {
		// Nothing to do
	}

	public void stopService() throws MessagingException {
		// Nothing to do
	}

	/**
	 * Returns whether the producer is waiting
	 */
	public boolean isWaiting() {
		return _isWaiting;
	}

	/**
	 * time elapsed since this producer started waiting (only
	 * relavent if 'isWaiting' returned true)
	 */
	public long timeSpentWaiting() {
		return System.currentTimeMillis() - _beginWaiting;
	}
}
