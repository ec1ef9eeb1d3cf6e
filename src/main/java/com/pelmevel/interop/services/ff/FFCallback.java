package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.ExceptionNotificationCallback;
import com.pelmevel.interop.services.MediatorCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Callback of the file transport: messages sent through it go to the file sender of their
 * transport properties. The callback of a receiver also takes the acknowledgements of the
 * documents the receiver read: a failure keeps the work file from the completion directory, and
 * the exception the flow failed with is written to the file's error file.
 */
class FFCallback extends MediatorCallback implements ExceptionNotificationCallback {

	private final FFReceiver receiver;

	FFCallback(FFContextMediator mediator) {
		this(null, mediator);
	}

	FFCallback(FFReceiver receiver, FFContextMediator mediator) {
		super(mediator);
		this.receiver = receiver;
	}

	public ServiceMessage createMessage() {
		return new FFServiceMessage();
	}

	public void acknowledgeMessage(int ackType) {
		if (receiver == null)
			return;
		if (ackType == ACKNOWLEDGE_SUCCESS)
			receiver.acknowledgeSuccess();
		else
			receiver.acknowledgeFailure();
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
