package com.pelmevel.interop.services.db;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Collection;
import java.util.Iterator;

/**
 * Mediator of the DB transport: hands the messages a reader picked up to the client, keyed by the
 * reader's sub flow and with a callback that acknowledges to the reader, and
 * sends outgoing messages through the producer of their sub flow.
 */
public class DBContextMediator extends ServiceContextMediatorBase {

	private static YFCLogCategory cat = YFCLogCategory.instance(DBContextMediator.class);

	public void processMessage(Service s, ServiceMessage m) throws ServiceException {
		DBConsumer consumer = (DBConsumer) s;
		try {
			ac.onMessage(consumer.getTransportProperties().getSubFlowName(), new DBCallback(consumer, this), m);
		} catch (ClientException e) {
			cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
			consumer.acknowledge(ServiceCallback.ACKNOWLEDGE_ERROR);
		}
	}

	/**
	 * Sends the message through a producer registered for its sub flow.
	 */
	public ServiceMessage dispatchMessage(ServiceMessage m, YFSEnvironment env) throws ServiceException {
		Collection producers = (Collection) servicesByDescriptor.get(m.getServiceId());
		if (producers != null) {
			for (Iterator i = producers.iterator(); i.hasNext();) {
				Object s = i.next();
				if (s instanceof DBProducer) {
					((DBProducer) s).send(m, env);
					return null;
				}
			}
		}
		cat.fatal(G11N.getString("resources/afc", "No producer for service {1}", new String[] { m.getServiceId() }));
		throw new MessagingException("DBContextMediator");
	}
}
