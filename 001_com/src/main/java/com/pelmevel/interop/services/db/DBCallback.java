package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Callback of the DB transport: messages sent through it go to the producer of their transport
 * properties; an acknowledgement goes to the reader the message came from.
 */
class DBCallback implements ServiceCallback {

	private static final YFCLogCategory cat = YFCLogCategory.instance(DBCallback.class);
	private final DBConsumer consumer;
	private final DBContextMediator mediator;

	DBCallback(DBConsumer consumer, DBContextMediator mediator) {
		this.consumer = consumer;
		this.mediator = mediator;
	}

	public ServiceMessage createMessage() {
		return new DBServiceMessage();
	}

	public ServiceMessage sendMessage(ServiceMessage m, YFSEnvironment env) throws MessagingException {
		return mediator.dispatchMessage(m, env);
	}

	public void sendMessage(TransportProperties t, Document doc, YFSEnvironment env) throws MessagingException {
		ServiceMessage m = createMessage();
		m.setStatus("00");
		m.setServiceId(t.toString());
		m.setFlowName(t.getFlowName());
		m.setSubFlowName(t.getSubFlowName());
		m.setXMLData(YFCDocument.getDocumentFor(doc).getString());
		sendMessage(m, env);
	}

	public void acknowledgeMessage(int ackType) {
		if (consumer != null)
			consumer.acknowledge(ackType);
	}

	public void sendError(ServiceMessage sm) {
		cat.warn("A DB callback does not record errors");
	}

	public ServiceDescriptor getServiceDescriptor() {
		return consumer == null ? null : consumer.getServiceDescriptor();
	}
}
