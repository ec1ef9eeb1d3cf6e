package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.MediatedServiceContext;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Service context of the file transport. configure creates a sender for each sender node and, for
 * each receiver node, one receiver per thread through createReceiver; each registers itself with
 * the mediator, which initServices initializes and startServices starts, as for the other
 * transports.
 */
class FFContext extends MediatedServiceContext<FFContextMediator> {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FFContext.class);

	private final FFConfigurationDescriptor cfg;

	FFContext(FFConfigurationDescriptor cfg) {
		super("FFContext");
		this.cfg = cfg;
	}

	public void configure() throws ServiceConfigurationException {
		cat.debug("Configuring File Context");
		mediate(new FFContextMediator());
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

	public ServiceCallback createCallback() {
		return new FFCallback(mediator);
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = cfg.getReceiverConfigs().iterator(); i.hasNext();) {
			FFConfigurationDescriptor.ReceiverConfig rc = (FFConfigurationDescriptor.ReceiverConfig) i.next();
			if (rc.getSubFlowName().equals(serviceName)) {
				startMore(threadsToIncrease, () -> createReceiver(rc));
				return;
			}
		}
	}
}
