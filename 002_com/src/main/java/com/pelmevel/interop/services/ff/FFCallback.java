package com.pelmevel.interop.services.ff;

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
 * Callback of the file transport: messages sent through it go to the file sender of their
 * transport properties.
 */
class FFCallback implements ServiceCallback {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FFCallback.class);
	private final FFContextMediator mediator;

	FFCallback(FFContextMediator mediator) {
		this.mediator = mediator;
	}

	public ServiceMessage createMessage() {
		return new FFServiceMessage();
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
		cat.warn("A file callback does not record errors");
	}

	public ServiceDescriptor getServiceDescriptor() {
		return null;
	}
}
