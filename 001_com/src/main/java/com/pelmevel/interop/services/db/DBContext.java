package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Service context of the DB transport: a reader (DBConsumer) per thread of each receiver node, and
 * a DBProducer for each sender node and for each receiver that answers (synchronous or agent).
 */
class DBContext extends ServiceContextBase {

	private static final YFCLogCategory cat = YFCLogCategory.instance(DBContext.class);

	private final DBConfigurationDescriptor cfg;
	private DBContextMediator mediator;
	private ServiceContextAccess ac;

	DBContext(DBConfigurationDescriptor cfg) {
		this.cfg = cfg;
	}

	public void configure() throws ServiceConfigurationException {
		cat.debug("Configuring DB Context");
		mediator = new DBContextMediator();
		super.setContextMediator(mediator);
		for (Iterator i = cfg.getTransportProperties().iterator(); i.hasNext();) {
			DBTransportProperties p = (DBTransportProperties) i.next();
			if (p.getIsReceiver()) {
				for (int t = 0; t < p.getNumThreads(); t++)
					new DBConsumer(p, mediator);
				if (p.getSynchronous() || p.getIsAgentApi())
					new DBProducer(p, mediator);
			} else {
				new DBProducer(p, mediator);
			}
		}
	}

	public void registerAccess(ServiceContextAccess access) throws AccessRegistrationException {
		if (null != this.ac)
			throw new AccessRegistrationException("DBContext");
		this.ac = access;
		mediator.setServiceContextAccess(access);
	}

	public void initServices() throws ServiceException {
		if (null == ac)
			throw new ServiceException("DBContext");
		mediator.startMediation();
	}

	public ServiceCallback createCallback() {
		return new DBCallback(null, mediator);
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = cfg.getTransportProperties().iterator(); i.hasNext();) {
			DBTransportProperties p = (DBTransportProperties) i.next();
			if (p.getIsReceiver() && p.toString().equals(serviceName)) {
				for (int t = 0; t < threadsToIncrease; t++) {
					DBConsumer c = new DBConsumer(p, mediator);
					c.initialize();
					c.startService();
				}
				return;
			}
		}
	}

	public void suspendService(ServiceDescriptor sd) throws ServiceException {
		mediator.suspendService(sd);
	}

	public void resumeService(ServiceDescriptor sd) throws ServiceException {
		mediator.resumeService(sd);
	}

	public boolean isIdle(long monitorWaitTime) {
		return mediator.validateAndShutdown(monitorWaitTime);
	}
}
