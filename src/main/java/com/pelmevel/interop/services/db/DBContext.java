/*
 * Builds the DB transport's running services from a DBConfigurationDescriptor. configure must run
 * first: it installs a fresh DBContextMediator, then creates readers and producers for every
 * transport entry. increaseThreadCount later adds readers to one receiver, and createCallback
 * gives a callback bound to no reader.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MediatedServiceContext;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Service context of the DB transport: a reader (DBConsumer) per thread of each receiver node, and
 * a DBProducer for each sender node and for each receiver that answers (synchronous or agent).
 */
class DBContext extends MediatedServiceContext<DBContextMediator> {

	private static final YFCLogCategory cat = YFCLogCategory.instance(DBContext.class);

	private final DBConfigurationDescriptor cfg;

	DBContext(DBConfigurationDescriptor cfg) {
		super("DBContext");
		this.cfg = cfg;
	}

	public void configure() throws ServiceConfigurationException {
		cat.debug("Configuring DB Context");
		// The mediator must be set before the loop, because each DBConsumer registers itself with
		// it in its constructor.
		mediate(new DBContextMediator());
		for (Iterator i = cfg.getTransportProperties().iterator(); i.hasNext();) {
			DBTransportProperties p = (DBTransportProperties) i.next();
			if (p.getIsReceiver()) {
				// Example: Threads=3 gives three readers sharing one properties object; zero or a
				// negative count gives none.
				for (int t = 0; t < p.getNumThreads(); t++)
					new DBConsumer(p, mediator);
				if (p.getSynchronous() || p.getIsAgentApi())
					new DBProducer(p, mediator);
			} else {
				new DBProducer(p, mediator);
			}
		}
	}

	public ServiceCallback createCallback() {
		// With no reader, this callback's acknowledgeMessage does nothing and its
		// getServiceDescriptor returns null.
		return new DBCallback(null, mediator);
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = cfg.getTransportProperties().iterator(); i.hasNext();) {
			DBTransportProperties p = (DBTransportProperties) i.next();
			if (p.getIsReceiver() && p.getSubFlowName().equals(serviceName)) {
				// Only the first receiver whose sub flow matches gets the extra readers; an
				// unknown name changes nothing.
				startMore(threadsToIncrease, () -> new DBConsumer(p, mediator));
				return;
			}
		}
	}
}
