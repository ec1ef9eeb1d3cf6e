package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.List;

import javax.jms.JMSException;

/**
 * Hands messages received by JMS consumers to the client, routes messages sent without a producer
 * to the registered producer of their service id, and reconnects consumers through the context.
 */
public class JMSContextMediator extends ServiceContextMediatorBase {
	private static YFCLogCategory cat = YFCLogCategory.instance(JMSContextMediator.class);
	private final JMSContext context;

	public JMSContextMediator(JMSContext context) {
		this.context = context;
	}

	@Override
	public void processMessage(Service s, ServiceMessage m) throws ServiceException {
		if (!(s instanceof JMSConsumer)) {
			cat.error(G11N.getString("resources/afc", " A non-consumer shouldnt be calling the mediator"));
			throw new ServiceException("JMSContextMediator");
		}
		JMSConsumer consumer = (JMSConsumer) s;
		try {
			ac.onMessage(consumer.getTransportProperties().getSubFlowName(),
					new JMSCallback(null, consumer, this, (JMSServiceMessage) m), m);
		} catch (ClientException e) {
			cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
		}
	}

	/** Sends the message through the first producer registered under its service id. */
	@Override
	public ServiceMessage dispatchMessage(ServiceMessage m, YFSEnvironment env) throws ServiceException {
		List services = (List) servicesByDescriptor.get(m.getServiceId());
		if (services != null) {
			for (Object o : services) {
				if (o instanceof JMSProducer) {
					return ((JMSProducer) o).send(m, env);
				}
			}
		}
		cat.fatal(G11N.getString("resources/afc", "No producer for service {1}",
				new String[] { m.getServiceId() }));
		throw new MessagingException("JMSContextMediator");
	}

	/** Restarts the consumers of these properties on the backup server. */
	public void connectToBackup(JMSTransportProperties props) {
		context.configureService(props, true);
	}

	/** A fresh JNDI context and connection for the main or backup server: {context, connection}. */
	public Object[] reconnectContext(JMSTransportProperties props, boolean isBackup) throws JMSException {
		return context.reconnect(props, isBackup);
	}
}
