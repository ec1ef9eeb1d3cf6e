package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MediatorCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;

/**
 * Callback of the DB transport: messages sent through it go to the producer of their transport
 * properties; an acknowledgement goes to the reader the message came from.
 */
class DBCallback extends MediatorCallback {

	private final DBConsumer consumer;

	DBCallback(DBConsumer consumer, DBContextMediator mediator) {
		super(mediator);
		this.consumer = consumer;
	}

	public ServiceMessage createMessage() {
		return new DBServiceMessage();
	}

	public void acknowledgeMessage(int ackType) {
		if (consumer != null)
			consumer.acknowledge(ackType);
	}

	public ServiceDescriptor getServiceDescriptor() {
		return consumer == null ? null : consumer.getServiceDescriptor();
	}
}
