package com.pelmevel.interop.services;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * A callback of the DB, file and FTP transports: messages sent through it go to its context's
 * mediator, which sends them through the sender of their service id. It records no errors; one
 * without a receiver behind it takes no acknowledgement and has no descriptor.
 */
public abstract class MediatorCallback implements ServiceCallback {

	private static final YFCLogCategory cat = YFCLogCategory.instance(MediatorCallback.class);
	private final ServiceContextMediator mediator;

	protected MediatorCallback(ServiceContextMediator mediator) {
		this.mediator = mediator;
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
	}

	public void sendError(ServiceMessage sm) {
		cat.warn("A " + getClass().getName() + " does not record errors");
	}

	public ServiceDescriptor getServiceDescriptor() {
		return null;
	}
}
