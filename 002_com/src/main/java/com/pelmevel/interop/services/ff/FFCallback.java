package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.ExceptionNotificationCallback;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Callback of the file transport: messages sent through it go to the file sender of their
 * transport properties. The callback of a receiver also takes the acknowledgements of the
 * documents the receiver read: a failure keeps the work file from the completion directory, and
 * the exception the flow failed with is written to the file's error file.
 */
class FFCallback implements ServiceCallback, ExceptionNotificationCallback {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FFCallback.class);
	private final FFContextMediator mediator;
	private final FFReceiver receiver;

	FFCallback(FFContextMediator mediator) {
		this(null, mediator);
	}

	FFCallback(FFReceiver receiver, FFContextMediator mediator) {
		this.receiver = receiver;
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
		if (receiver == null)
			return;
		if (ackType == ACKNOWLEDGE_SUCCESS)
			receiver.acknowledgeSuccess();
		else
			receiver.acknowledgeFailure();
	}

	public void sendError(ServiceMessage sm) {
		cat.warn("A file callback does not record errors");
	}

	public ServiceDescriptor getServiceDescriptor() {
		return receiver == null ? null : receiver.getServiceDescriptor();
	}

	public void notifyException(Exception e) {
		if (receiver == null)
			return;
		String code = e instanceof YFCException ? ((YFCException) e).getLastErrorCode() : null;
		receiver.acknowledgeFailure(YFCCommon.isVoid(code) ? e.getClass().getName() : code,
				String.valueOf(e.getMessage()).replace('\n', ' '));
	}
}
