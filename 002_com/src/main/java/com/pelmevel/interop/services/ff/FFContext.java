package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Service context of the file transport. configure creates a sender for each sender node and, for
 * each receiver node, one receiver per thread through createReceiver; each registers itself with
 * the mediator, which initServices initializes and startServices starts, as for the other
 * transports.
 */
class FFContext extends ServiceContextBase {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FFContext.class);

	private final FFConfigurationDescriptor cfg;
	private FFContextMediator mediator;
	private ServiceContextAccess ac;

	FFContext(FFConfigurationDescriptor cfg) {
		this.cfg = cfg;
	}

	public void configure() throws ServiceConfigurationException {
		cat.debug("Configuring File Context");
		mediator = new FFContextMediator();
		super.setContextMediator(mediator);
		for (Iterator i = cfg.getSenderConfigs().iterator(); i.hasNext();) {
			new FFSender((FFConfigurationDescriptor.SenderConfig) i.next(), mediator);
		}
		for (Iterator i = cfg.getReceiverConfigs().iterator(); i.hasNext();) {
			FFConfigurationDescriptor.ReceiverConfig rc = (FFConfigurationDescriptor.ReceiverConfig) i.next();
			for (int t = 0; t < rc.getNumThreads(); t++) {
				createReceiver(rc);
			}
		}
	}

	/**
	 * The receiver of one thread of a receiver node, for its file format (0 XML, 1 flat file). It
	 * registers itself with the mediator in its constructor, as FFSender does.
	 */
	Service createReceiver(FFConfigurationDescriptor.ReceiverConfig rc) {
		if (rc.getFileFormat() != 0)
			throw new ServiceConfigurationException("No flat file receiver in this build for " + rc);
		return new XMLFileReceiver(rc, mediator, true);
	}

	public void registerAccess(ServiceContextAccess access) throws AccessRegistrationException {
		if (null != this.ac)
			throw new AccessRegistrationException("FFContext");
		this.ac = access;
		mediator.setServiceContextAccess(access);
	}

	public void initServices() throws ServiceException {
		if (null == ac)
			throw new ServiceException("FFContext");
		mediator.startMediation();
	}

	public ServiceCallback createCallback() {
		return new FFCallback(mediator);
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = cfg.getReceiverConfigs().iterator(); i.hasNext();) {
			FFConfigurationDescriptor.ReceiverConfig rc = (FFConfigurationDescriptor.ReceiverConfig) i.next();
			if (rc.getSubFlowName().equals(serviceName)) {
				for (int t = 0; t < threadsToIncrease; t++) {
					Service s = createReceiver(rc);
					s.initialize();
					s.startService();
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
